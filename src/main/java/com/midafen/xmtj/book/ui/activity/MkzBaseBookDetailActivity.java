/*
 * Abstract book-list detail screen that swaps the standard toolbar for a custom title bar, which
 * on API 21+ stretches under a translucent status bar. A click on back finishes the activity. A
 * click on more opens a list dialog whose header text, colour and enabled actions come from the
 * presenter's book status, and a confirmation then calls one of the subclass hooks share,
 * cancelShare or onQualityChanged. Scroll callbacks compare a pinned tab strip with the
 * presenter's in-content strip and switch the bar between a solid and a transparent look.
 * Subclasses must assign presenter before any click, scroll or visibility callback fires, because
 * these methods read from it.
 */
package com.midafen.xmtj.book.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midafen.xmtj.book.BookDialogs;
import com.midafen.xmtj.book.R;
import com.umeng.umzid.cache.BookDetailPresenter;
import com.umeng.umzid.cache.ScreenUtils2;
import com.solmetec.library.utils.StatusBarUtil;
import com.solmetec.library.views.pulltorefresh.ScrollViewListener;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.views.pulltorefresh.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

public abstract class MkzBaseBookDetailActivity extends BaseToolBarActivity implements View.OnClickListener, ScrollViewListener, BookDetailPresenter.VisibilityListener {

    /**
     * Bound in onCreate and null before it; public so subclasses and the presenter side can reach
     * them.
     */
    public RelativeLayout titleBar;
    public RelativeLayout headTabParent;
    public ImageView backButton;
    public ImageView moreButton;
    public TextView titleText;
    public TextView countText;
    public ImageView addButton;
    public ImageView batchManageButton;

    /**
     * Set to this in onCreate and used as the context of the confirmation dialog opened from the
     * inner listener.
     */
    private Activity activity;

    /**
     * Never assigned in this class; showMoreMenu and onScrollChanged read the book bean, title,
     * count and content tab strip from it.
     */
    protected BookDetailPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null and fail on the casts' later use.
        setContentView(R.layout.mkz_activity_book_detail);
        setDividerVisible(false);
        getToolbar().setVisibility(View.GONE);

        titleBar = (RelativeLayout) findViewById(R.id.mkz_book_title);
        headTabParent = (RelativeLayout) findViewById(R.id.book_head_tab_parent);
        countText = (TextView) findViewById(R.id.book_count);
        addButton = (ImageView) findViewById(R.id.book_add);
        batchManageButton = (ImageView) findViewById(R.id.book_comic_batch_manage);
        // The pinned tab strip starts hidden; onScrollChanged shows it once the content's own
        // strip scrolls up under the title bar.
        headTabParent.setVisibility(View.INVISIBLE);
        titleText = (TextView) findViewById(R.id.book_title_txt);
        backButton = (ImageView) findViewById(R.id.book_back);
        moreButton = (ImageView) findViewById(R.id.book_more);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        // Title bar and tab strip get a listener only to make them clickable, so touches stop
        // there instead of reaching views beneath; onClick ignores their ids.
        titleBar.setOnClickListener(this);
        headTabParent.setOnClickListener(this);

        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        // On API 21+ the bar grows by the status bar height and pads its top by the same amount,
        // so its content stays below the translucent status bar. Example: 44dp at density 3 is
        // 132px; with a 72px status bar the bar is 204px tall with 72px top padding.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils2.dp2px(this, 44) + statusBarHeight);
            titleBar.setLayoutParams(params);
            titleBar.setPadding(titleBar.getPaddingLeft(), statusBarHeight, titleBar.getPaddingRight(),
                    titleBar.getPaddingBottom());
            StatusBarUtil.setTranslucent(MkzBaseBookDetailActivity.this);
        } else {
            // 用颜色填充状态栏
            StatusBarUtil.setColor(this, getResources().getColor(R.color.mkz_choice_bg));
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.book_back) {
            finish();
        } else if (i == R.id.book_more) {
            // Passing false means the later confirmation leads to share() rather than
            // cancelShare().
            showMoreMenu(false);
        }
    }

    private void showMoreMenu(boolean canShare) {
        // shared keeps the caller's value and picks the confirm prompt and hook; canShare is
        // overwritten by the status checks below and copied into shareable.
        final boolean shared = canShare;
        TextView headerView = null;
        String title = "";
        headerView = (TextView) LayoutInflater.from(this).inflate(R.layout.mkz_layout_dialog_list_item, null);
        headerView.setPadding(0, ScreenUtils2.dp2px(this, 17), 0, ScreenUtils2.dp2px(this, 17));
        // Status 0 or 5 allows sharing with a dark header; 1 or 3, 4, 2 and every other value set
        // a disabled header and canShare false.
        if (presenter.getBookBean().getStatus() == 0 || presenter.getBookBean().getStatus() == 5) {
            title = "公开书单分享出去";
            headerView.setText(title);
            headerView.setTextColor(Color.parseColor("#28292D"));
            canShare = true;
        } else if (presenter.getBookBean().getStatus() == 1 || presenter.getBookBean().getStatus() == 3) {
            headerView.setText("该书单正在等待审核");
            headerView.setTextColor(Color.parseColor("#B4B4B4"));
            canShare = false;
        } else if (presenter.getBookBean().getStatus() == 4) {
            headerView.setText("该书单已公开分享");
            headerView.setTextColor(Color.parseColor("#B4B4B4"));
            canShare = false;
        } else if (presenter.getBookBean().getStatus() == 2) {
            headerView.setText("该书单已取消审核");
            headerView.setTextColor(Color.parseColor("#B4B4B4"));
            canShare = false;
        } else {
            headerView.setText("该书单已下架");
            headerView.setTextColor(Color.parseColor("#B4B4B4"));
            canShare = false;
        }
        // Final copy so the anonymous listener below can read the status result.
        final boolean shareable = canShare;
        String[] list = new String[]{"删除书单"};
        // Index 0 is placed in removeIds when the status is 1 or 4, and the list goes to the
        // dialog with it.
        List<Integer> removeIds = new ArrayList<>();
        if (presenter.getBookBean().getStatus() == 1 || presenter.getBookBean().getStatus() == 4 || presenter.getBookBean().getStatus() == 4) {
            removeIds.add(0);
        }
        BookDialogs.showListDialogWithHeader(MkzBaseBookDetailActivity.this, headerView,
                list, removeIds, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        String message = "";
                        if (which == 0) {
                            if (!shareable) {
                                return;
                            }
                            message = shared ? "是否取消分享这个书单" : "是否分享这个书单";
                        } else if (which == 1) {
                            if (removeIds.contains(0)) {
                                return;
                            }
                            message = "是否删除这个书单";
                        }
                        BookDialogs.showConfirmDialog2(activity, "", message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichChild) {
                                // whichChild is not checked, so the outer index alone picks the
                                // hook, and no second listener is passed.
                                if (which == 0) {
                                    if (shared) {
                                        cancelShare();
                                    } else {
                                        share();
                                    }
                                } else if (which == 1) {
                                    onQualityChanged();
                                }
                            }
                        }, null);
                    }
                });
    }

    /**
     * Scroll offsets are ignored; the decision uses window y positions. Example: pinned strip at
     * y=204 and content strip at y=300 keeps the bar transparent; after scrolling the content
     * strip to y=200, 204 >= 200 turns it solid.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
        int[] location = new int[2];// 0-x 1-y
        int[] location2 = new int[2];
        headTabParent.getLocationInWindow(location2);
        presenter.getHeadTabParent().getLocationInWindow(location);
        if (location2[1] >= location[1]) {
            headTabParent.setVisibility(View.VISIBLE);
            titleBar.setBackgroundColor(Color.parseColor("#FFFFFF"));
            backButton.setImageResource(R.drawable.mkz_ic_nav_back_red1);
            moreButton.setImageResource(R.drawable.ic_bookdetail_more_red);
            titleText.setText(presenter.getTitle());
            // The count text is refreshed only in the solid branch and left as is when the bar
            // goes transparent.
            countText.setText("全部漫画（" + presenter.totalCount + "）");
            StatusBarUtil.setColor(this, getResources().getColor(R.color.mkz_choice_bg));
        } else {
            headTabParent.setVisibility(View.INVISIBLE);
            titleBar.setBackgroundColor(Color.TRANSPARENT);
            backButton.setImageResource(R.drawable.mkz_ic_nav_back_white1);
            moreButton.setImageResource(R.drawable.ic_bookdetail_more);
            titleText.setText("");
            // Matches the translucent setup that onCreate applies on API 21+.
            StatusBarUtil.setTranslucent(this);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the title text does not
            // shift.
            moreButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called after the user confirms on item index 1.
     */
    protected abstract void onQualityChanged();

    /**
     * Called after confirming index 0 when shared is false; cancelShare when it is true.
     */
    protected abstract void share();

    protected abstract void cancelShare();
}
