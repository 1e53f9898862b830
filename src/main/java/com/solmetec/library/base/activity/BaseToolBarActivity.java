/*
 * Activity base that wraps every screen in a vertical LinearLayout holding the toolbar layout at
 * index 0, a one-pixel divider at index 1 and page content at index 2. onCreate builds this root,
 * installs the toolbar as the support action bar with a back icon, and later setContentView(int)
 * calls only swap the content slot.
 */
package com.solmetec.library.base.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmetec.library.R;

public abstract class BaseToolBarActivity extends BaseRxActivity {

    protected Toolbar toolbar;
    protected LinearLayout rootLayout;
    private View dividerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate so the window decor is built with it; a
        // subclass returning 0 keeps the manifest theme.
        if (getThemeRes() > 0) {
            setTheme(getThemeRes());
        }
        super.onCreate(savedInstanceState);
        // Passes a View, so the overridden setContentView(int) is bypassed and the whole root
        // becomes the window content.
        setContentView(onQualityChanged());
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            initNavigation();
        }
        getToolbar().setBackgroundColor(getResources().getColor(R.color.mkz_theme_color));
    }

    protected int getThemeRes() {
        return R.style.MkzToolBarStyle;
    }

    private View onQualityChanged() {
        rootLayout = new LinearLayout(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(lp);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        View v = View.inflate(this, R.layout.mkz_layout_base_toolbar, null);
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        // A non-empty blank title keeps the action bar from putting the activity label into the
        // toolbar.
        toolbar.setTitle(" ");
        int layoutRes = getContentLayoutRes();
        // A subclass layout replaces the default toolbar content and its title view; either one is
        // inflated as children of the toolbar itself.
        if (layoutRes != 0 && toolbar != null) {
            View.inflate(this, layoutRes, toolbar);
        } else {
            View.inflate(this, R.layout.mkz_layout_toolbar_content_default, toolbar);
        }
        rootLayout.addView(v);
        dividerView = new View(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        dividerView.setLayoutParams(params);
        dividerView.setBackgroundResource(R.color.mkz_divider1);
        rootLayout.addView(dividerView);
        return rootLayout;
    }

    protected int getContentLayoutRes() {
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandle = false;
        switch (item.getItemId()) {
            // The up arrow goes through onBackPressed, so it gets the same IllegalStateException
            // guard.
            case android.R.id.home:
                isHandle = true;
                onBackPressed();
                break;
        }
        if (!isHandle) {
            isHandle = super.onOptionsItemSelected(item);
        }
        return isHandle;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Index 2 is the slot after toolbar and divider, so a second call replaces the earlier
        // content instead of stacking under it.
        if (rootLayout != null && rootLayout.getChildCount() > 2) {
            rootLayout.removeViewAt(2);
        }
        View.inflate(this, layoutResID, rootLayout);
    }


    public Toolbar getToolbar() {
        return toolbar;
    }

    public void initNavigation() {
        setNavigationIconRes(0);
    }

    public void setNavigationIconRes(int res) {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            // 0 selects the built-in back drawable; nothing changes when no support action bar has
            // been set.
            if (res != 0) {
                toolbar.setNavigationIcon(res);
            } else {
                toolbar.setNavigationIcon(R.drawable.mkz_ic_nav_back_red1);
            }
        }
    }

    /**
     * 设置分割线可见
     */
    public void setDividerVisible(boolean visible) {
        if (visible) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // R.id.title comes from the default content, so with a custom layout this call is ignored;
        // super is not called, so the activity's own title stays unchanged.
        if (toolbar != null && getContentLayoutRes() == 0) {
            TextView tv = (TextView) toolbar.findViewById(R.id.title);
            tv.setText(title);
        }
    }

    @Override
    public void setTitleColor(int color) {
        if (toolbar != null && getContentLayoutRes() == 0) {
            TextView tv = (TextView) toolbar.findViewById(R.id.title);
            tv.setTextColor(getResources().getColor(color));
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getResources().getString(titleId));
    }


}
