/*
 * Overlay panel that filters comics by sort order (hot or latest), label, serial status and price.
 * setupViews inflates the layout into this view, wires each option to onClick, and builds one
 * label chip per CategoryTabs.categoryNames entry, tagged with that entry's key. onClick sends
 * views with an Integer tag to label handling and the rest by view id. In each group, picking a
 * new option deselects the previous one, stores the new id, hides the panel and reports that id to
 * the FilterListener. Tapping the panel background also hides it.
 */
package com.solmetec.mkzhd.business.category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.common.utils.CategoryTabs;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.common.views.MkzHorizontalScrollView;

public class FilterView extends RelativeLayout implements View.OnClickListener {

    /**
     * The current choice in each group, null until a choice is made there; used to clear the old
     * highlight and to ignore re-taps.
     */
    private View selectedCategory;
    private View selectedLabel;
    private View selectedStatus;
    private View selectedPrice;

    private FilterListener listener;

    /**
     * Starts as "1", the value onCategorySelected assigns for the hot option; the numeric ids
     * start at 0, the value their "all" options map to.
     */
    private String categoryId = "1";
    private int labelId = 0;
    private int statusId = 0;
    private int priceId = 0;

    /**
     * Every constructor ends in setupViews, so the views and chips exist however the panel is
     * created.
     */
    public FilterView(Context context) {
        super(context);
        setupViews(context);
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupViews(context);
    }

    public FilterView( Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupViews(context);
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    private void setupViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the returned view is this FilterView and the lookups below
        // search its own children.
        View view = inflater.inflate(R.layout.mkz_layout_filter_view, this, true);
        view.findViewById(R.id.category_hot).setOnClickListener(this);
        view.findViewById(R.id.category_latest).setOnClickListener(this);
        view.findViewById(R.id.price_all).setOnClickListener(this);
        view.findViewById(R.id.price_free).setOnClickListener(this);
        view.findViewById(R.id.price_fee).setOnClickListener(this);
        view.findViewById(R.id.price_vip).setOnClickListener(this);
        view.findViewById(R.id.status_all).setOnClickListener(this);
        view.findViewById(R.id.status_serialize).setOnClickListener(this);
        view.findViewById(R.id.status_end).setOnClickListener(this);
        // Taps on the dimmed area hide the panel; option views have their own listeners, so their
        // taps go to onClick instead.
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
        populateLabels();
    }

    private void populateLabels() {
        LinearLayout labelLayout = (LinearLayout) findViewById(R.id.label_layout);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.leftMargin = DensityUtils.dpToPx(getContext(), 2.5f);
        // Chips follow the key order of categoryNames; the text comes from get(key) and the key
        // becomes the tag.
        int size = CategoryTabs.categoryNames.size();
        for (int i = 0; i < size; i++) {
            TextView labelTextView = (TextView) inflater.inflate(R.layout.mkz_layout_category_label_item, labelLayout, false);
            labelTextView.setText(CategoryTabs.categoryNames.get(CategoryTabs.categoryNames.keyAt(i)));
            labelTextView.setTag(CategoryTabs.categoryNames.keyAt(i));
            labelTextView.setOnClickListener(this);
            // The first chip keeps its default parameters; every later chip uses lp, which adds a
            // 2.5dp left margin between chips.
            if (i != 0) {
                labelLayout.addView(labelTextView, lp);
            } else {
                labelLayout.addView(labelTextView);
            }
        }
    }

    public void onClick(View v) {
        // Only label chips carry an Integer tag. A re-tapped current label fails the second test
        // and falls through to the id switch below.
        if (v.getTag() instanceof Integer && selectedLabel != v) {
            if (selectedLabel != null) {
                selectedLabel.setSelected(false);
            }
            v.setSelected(true);
            selectedLabel = v;
            labelId = (int) v.getTag();
            setVisibility(GONE);
            if (listener != null) {
                // The label row's current horizontal scroll offset is reported together with the
                // label id.
                MkzHorizontalScrollView scrollView = (MkzHorizontalScrollView) findViewById(R.id.label_scroll);
                listener.onLabelChanged(scrollView.getCurrentScrollX(), labelId);
            }
        } else {
            switch (v.getId()) {
                case R.id.status_all:
                case R.id.status_serialize:
                case R.id.status_end:
                    onStatusSelected(v);
                    break;
                case R.id.price_all:
                case R.id.price_free:
                case R.id.price_fee:
                case R.id.price_vip:
                    onPriceSelected(v);
                    break;
                case R.id.category_hot:
                case R.id.category_latest:
                    onCategorySelected(v);
                    break;
            }
        }
    }

    private void onCategorySelected(View v) {
        if (v != selectedCategory) {
            if (selectedCategory != null) {
                selectedCategory.setSelected(false);
            }
            v.setSelected(true);
            selectedCategory = v;
            // Hot maps to "1" and every other view routed here, the latest option, to "2".
            if (v.getId() == R.id.category_hot) {
                categoryId = "1";
            } else {
                categoryId = "2";
            }
            setVisibility(GONE);
            if (listener != null) {
                listener.onCategoryChanged(categoryId);
            }
        }
    }

    private void onStatusSelected(View v) {
        if (v != selectedStatus) {
            if (selectedStatus != null) {
                selectedStatus.setSelected(false);
            }
            v.setSelected(true);
            selectedStatus = v;
            // All maps to 0, serializing to 1, and anything else, the ended option, to 2.
            if (v.getId() == R.id.status_all) {
                statusId = 0;
            } else if (v.getId() == R.id.status_serialize) {
                statusId = 1;
            } else {
                statusId = 2;
            }
            setVisibility(GONE);
            if (listener != null) {
                listener.onStatusChanged(statusId);
            }
        }
    }

    private void onPriceSelected(View v) {
        if (v != selectedPrice) {
            if (selectedPrice != null) {
                selectedPrice.setSelected(false);
            }
            v.setSelected(true);
            selectedPrice = v;
            // All 0, free 1, fee 2, and any other routed view, the VIP option, 3.
            if (v.getId() == R.id.price_all) {
                priceId = 0;
            } else if (v.getId() == R.id.price_free) {
                priceId = 1;
            } else if (v.getId() == R.id.price_fee) {
                priceId = 2;
            } else {
                priceId = 3;
            }
            setVisibility(GONE);
            if (listener != null) {
                listener.onPriceChanged(priceId);
            }
        }
    }

    /**
     * Each callback fires only when its group's choice actually changes, and only after the panel
     * has been hidden.
     */
    public interface FilterListener {
        void onCategoryChanged(String categoryId);

        void onStatusChanged(int statusId);

        void onLabelChanged(int currentScrollX, int labelId);

        void onPriceChanged(int priceId);
    }
}
