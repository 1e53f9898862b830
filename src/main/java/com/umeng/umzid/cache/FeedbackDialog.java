/*
 * Shows a centred dialog with two tabs backed by a ViewPager: a SubmitFeedbackFragment built from
 * the source, source detail and feedback type, and a MyFeedbackFragment. newInstance packs the
 * size and the strings into the arguments, onCreate reads the strings back, and onViewCreated
 * builds the tabs from them, so creation must go through newInstance before the dialog is shown.
 * The dialog closes from its close button or when the submit fragment reports a submission.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.SubmitFeedbackFragment;
import com.solmetec.mkzhd.business.MyFeedbackFragment;
import com.solmetec.mkzhd.common.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈弹窗
 */
public class FeedbackDialog extends LifecycleDialogFragment implements View.OnClickListener {

    private ImageView closeButton;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private SubmitFeedbackFragment feedbackListFragment;
    private MyFeedbackFragment feedbackFormFragment;
    /**
     * 来源
     */
    private String source;
    /**
     * 来源详情
     */
    private String sourceDetail;
    private String feedbackType;

    private List<String> tabTitles;
    private List<Fragment> fragments;

    /**
     * Passes an empty feedback type, so the submit page gets "" rather than null.
     */
    public static FeedbackDialog newInstance(Context context, String source, String sourceDetail) {
        return newInstance(context, source, sourceDetail, "");
    }

    public static FeedbackDialog newInstance(Context context, String source, String sourceDetail, String feedbackType) {
        FeedbackDialog feedbackDialog = new FeedbackDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("gravity", Gravity.CENTER);
        // Width is the screen width less 50dp; on a 1080px-wide screen at density 3 that is 1080 -
        // 150 = 930px, with height fixed at 409dp.
        bundle.putInt("width", DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 50));
        bundle.putInt("height", DensityUtils.dp2px(context, 409));
        bundle.putString("from", source);
        bundle.putString("from_detail", sourceDetail);
        bundle.putString("feedback", feedbackType);
        feedbackDialog.setArguments(bundle);
        return feedbackDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the three strings stay null and are passed to SubmitFeedbackFragment
        // as null.
        if (bundle != null) {
            source = bundle.getString("from");
            sourceDetail = bundle.getString("from_detail");
            feedbackType = bundle.getString("feedback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mkz_dialog_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        closeButton = (ImageView) view.findViewById(R.id.close_iv);
        closeButton.setOnClickListener(this);
        tabLayout = (SmartTabLayout) view.findViewById(R.id.smart_tab_layot);
        viewPager = (ViewPager) view.findViewById(R.id.pager);

        // Runs after onCreate has filled source, sourceDetail and feedbackType, which setupTabs
        // passes to the submit page.
        setupTabs();
    }

    private void setupTabs() {
        tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.mkz_feedback_title));
        tabTitles.add(getString(R.string.mkz_my_feedback));

        // The tab provider looks titles up by page position, so tabTitles must stay in the same
        // order as fragments: index 0 is the submit page and index 1 is the user's feedback list.
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, android.support.v4.view.PagerAdapter adapter) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.mkz_layout_dialog_feeaback_tab, container, false);
                TextView titleTv = (TextView) view.findViewById(R.id.tab_tv);
                titleTv.setText(tabTitles.get(position));
                return view;
            }
        });

        fragments = new ArrayList<>();
        feedbackListFragment = SubmitFeedbackFragment.newInstance(source, sourceDetail, feedbackType);
        feedbackFormFragment = new MyFeedbackFragment();
        // The listener is registered through a static method of SubmitFeedbackFragment and
        // dismisses this dialog once feedback is submitted.
        SubmitFeedbackFragment.setFeedbackListener(new SubmitFeedbackFragment.FeedbackListener() {
            @Override
            public void onFeedbackSubmitted() {
                dismiss();
            }
        });
        fragments.add(feedbackListFragment);
        fragments.add(feedbackFormFragment);

        // The child fragment manager keeps both pages owned by this dialog rather than by the host
        // activity.
        viewPager.setAdapter(new FeedbackPagerAdapter(getChildFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
        // Called last so that the custom tab view and the pager adapter are already in place when
        // the tab strip builds its tabs from the pager.
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                dismiss();
                break;
        }
    }

    private class FeedbackPagerAdapter extends TaggedFragmentPagerAdapter {
        private List<Fragment> fragments;

        FeedbackPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int index) {
            // When ListUtils.isNotEmpty rejects the list, getCount reports 0 and getItem yields
            // null.
            return ListUtils.isNotEmpty(fragments) ? fragments.get(index) : null;
        }

        @Override
        public int getCount() {
            return ListUtils.isNotEmpty(fragments) ? fragments.size() : 0;
        }

        /**
         * The empty body means the base class's destroyItem is not called for pages leaving the
         * pager's window.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
