/*
 * Builds the reader's top title bar with back, share, cache and more buttons, plus a dropdown list
 * holding collect, feedback, detail and home. The more button only shows or hides the dropdown
 * here. Every other button sends an integer code to OnTitleClickListener if one is set. setTitle
 * skips rewriting the text when the name and the chapter position and count are unchanged.
 */
package com.solmetec.mkzhd.business.read.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solmetec.mkzhd.R;

/**
 * Description:阅读页顶部标题栏
 */

public class ReadTitleView extends FrameLayout
        implements View.OnClickListener {
    private OnTitleClickListener clickListener;
    private TextView titleText;
    private TextView shareButton;
    private View backButton;
    private View moreButton;
    private View cacheButton;
    /**
     * The dropdown opened by the more button. hideMenuList lets the host close it from outside.
     */
    private View listMenu;
    /**
     * Both start at -1, so the first setTitle call always writes the text.
     */
    private int chapterIndex = -1;
    private int totalChapters = -1;
    private String titleName;

    public ReadTitleView(Context context) {
        super(context);
        initView(context);
    }

    public ReadTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReadTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mkz_layout_read_title, this, true);
        backButton = findViewById(R.id.top_back);
        shareButton = findViewById(R.id.menu_share);
        titleText = findViewById(R.id.title);
        cacheButton = findViewById(R.id.menu_cache);
        moreButton = findViewById(R.id.menu_more);
        listMenu = findViewById(R.id.menu_list);
        cacheButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        findViewById(R.id.collect).setOnClickListener(this);
        findViewById(R.id.menu_feedback).setOnClickListener(this);
        // menu_share is the same view as shareButton, so only this listener is set on it. It
        // reports code 2.
        findViewById(R.id.menu_share).setOnClickListener(this);
        findViewById(R.id.menu_detail).setOnClickListener(this);
        findViewById(R.id.menu_home).setOnClickListener(this);
    }

    public void setClickListener(OnTitleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The text reads name, two spaces, then position/count, such as "Name  3/20". The stored
     * values are updated on every call, even when the text is not rewritten.
     */
    public void setTitle(String name, int chapterPostion, int count) {
        if (!TextUtils.equals(name, titleName) ||
                chapterIndex != chapterPostion || totalChapters != count) {
            titleText.setText(name + "  " + chapterPostion + "/" + count);
        }
        this.titleName = name;
        this.chapterIndex = chapterPostion;
        this.totalChapters = count;
    }

    public void hideMenuList() {
        listMenu.setVisibility(GONE);
    }

    /**
     * Switches the left drawable of the share button between a filled and an outlined collection
     * icon.
     */
    public void setFavoriteIcon(boolean isFavorite) {
        if (isFavorite) {
            shareButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tab_coll_on, 0, 0, 0);
        } else {
            shareButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_read_collection_off, 0, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Codes sent: back 1, collect and share both 2, feedback 3, home 4, cache 5, detail 7. The
        // more button never reaches the listener.
        if (v.getId() == R.id.top_back) {
            if (clickListener != null) {
                clickListener.onTitleMenuClick(v, 1);
            }
        } else if (v.getId() == R.id.menu_more) {//点击更多按钮
            if (listMenu.getVisibility() == VISIBLE) {
                listMenu.setVisibility(GONE);
            } else {
                listMenu.setVisibility(VISIBLE);
            }
        } else if (v.getId() == R.id.collect) {
            if (clickListener != null) {
                clickListener.onTitleMenuClick(v, 2);
            }
        } else if (v.getId() == R.id.menu_feedback) {//点击反馈按钮
            if (clickListener != null) {
                clickListener.onTitleMenuClick(v, 3);
            }
        } else if (v.getId() == R.id.menu_share) {
            if (clickListener != null) {
                clickListener.onTitleMenuClick(v, 2);
            }
        } else if (v.getId() == R.id.menu_detail) {
            if (clickListener != null) {
                clickListener.onTitleMenuClick(v, 7);
            }
        } else if (v.getId() == R.id.menu_home) {
            if (clickListener != null) {
                clickListener.onTitleMenuClick(v, 4);
            }
        } else if (v.getId() == R.id.menu_cache) {
            if (clickListener != null) {
                clickListener.onTitleMenuClick(v, 5);
            }
        }
    }

    public interface OnTitleClickListener {
        void onTitleMenuClick(View v, int i);
    }
}
