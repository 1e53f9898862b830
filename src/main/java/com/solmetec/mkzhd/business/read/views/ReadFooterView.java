/*
 * Builds the footer shown after a chapter's last page. It holds a loading indicator,
 * end-of-chapter tips, a horizontal row of recommended comics, and buttons for vote, reward,
 * share, favorite and comment. The host calls setComicData before any button can be used, because
 * every action reads the stored comic. Only the favorite tap goes back to the host, through
 * OnFooterClickListener with code 1. The other buttons open login, dialogs, the comment list or
 * the share flow themselves, and share also logs an analytics event. Taps on recommended items are
 * handled inside RecommendAdapter, which opens the comic's detail page.
 */
package com.solmetec.mkzhd.business.read.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.cache.HeaderFooterAdapter;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.PageImageLoader;
import com.umeng.umzid.cache.ComicDonateDialog;
import com.umeng.umzid.cache.VoteComicDialog;
import com.solmetec.mkzhd.business.social.share.ShareHelper;
import com.umeng.analytics.MobclickAgent;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.business.detail.comment.CommentListActivity;
import com.solmetec.mkzhd.business.read.ReadActivity;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.CommonUtils;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.solmetec.mkzhd.common.views.MkzLoadingView;

import java.util.HashMap;
import java.util.List;

public class ReadFooterView extends FrameLayout implements View.OnClickListener {
    private ComicBean comic;
    private MkzLoadingView loadingView;
    private TextView endText, statusText, collectionText;
    /**
     * Receives only the favorite tap. onClick calls it without a null check, so it must be set
     * before that button can be tapped.
     */
    private OnFooterClickListener clickListener;
    private InterceptParentRecyclerView recyclerView;
    private Context context;
    private FragmentManager fragmentManager;

    public void setClickListener(OnFooterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ReadFooterView(Context context) {
        super(context);
        initView(context);
    }

    public ReadFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReadFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor runs this once. It inflates the layout into this view, sets up the
     * horizontal recommendation list and wires the five footer buttons to onClick.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.mkz_layout_read_foot_loading, this, true);
        // Full width and wrapping height, so the footer takes only the space its content needs
        // when placed at the end of a page list.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingView = findViewById(R.id.loading_view);
        endText = findViewById(R.id.tv_end);
        statusText = findViewById(R.id.tv_status);
        recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The divider follows the layout manager's horizontal orientation, so the
        // mkz_recycler_h_divider drawable is drawn between items that sit side by side.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.mkz_recycler_h_divider));
        recyclerView.addItemDecoration(itemDecoration);

        findViewById(R.id.footer_month_ticket).setOnClickListener(this);
        findViewById(R.id.footer_reward).setOnClickListener(this);
        findViewById(R.id.footer_share).setOnClickListener(this);
        collectionText = findViewById(R.id.footer_collection);
        collectionText.setOnClickListener(this);
        findViewById(R.id.footer_comment).setOnClickListener(this);
    }

    /**
     * Must be called before any footer button is tapped: openComment, share and both dialogs read
     * fields of this comic directly.
     */
    public void setComicData(ComicBean comic, FragmentManager manager) {
        this.comic = comic;
        this.fragmentManager = manager;
    }

    /**
     * Shows exactly one of the two loading widgets: the plain R.id.loading view in reel mode, and
     * MkzLoadingView otherwise.
     */
    public void setReadModeReel(boolean isReel) {
        if (isReel) {
            findViewById(R.id.loading).setVisibility(VISIBLE);
            loadingView.setVisibility(GONE);
        } else {
            findViewById(R.id.loading).setVisibility(GONE);
            loadingView.setVisibility(VISIBLE);
        }
    }

    public void setFavorite(boolean isFavorite) {
        if (isFavorite) {
            collectionText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mkz_ic_detail_coll_on, 0, 0);
        } else {
            collectionText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mkz_ic_read_collection, 0, 0);
        }
    }

    /**
     * Picks one of two pairs of strings, one for an ended comic and one for a comic still running,
     * and sets both text views together so they always match.
     */
    public void setEndTips(boolean isEnded) {
        if (isEnded) {
            endText.setText(context.getResources().getString(R.string.mkz_read_no_more_tip5));
            statusText.setText(context.getResources().getString(R.string.mkz_read_no_more_tip4));
        } else {
            endText.setText(context.getResources().getString(R.string.mkz_read_no_more_tip3));
            statusText.setText(context.getResources().getString(R.string.mkz_read_no_more_tip2));
        }
    }

    /**
     * Passes the outer scrolling container on to InterceptParentRecyclerView, which holds it for
     * its own touch handling.
     */
    public void setParentRecyclerView(ViewGroup parent) {
        recyclerView.setParent(parent);
    }

    /**
     * An empty list, judged by ListUtils.isEmpty, hides the whole recommendation block instead of showing an
     * empty row.
     */
    public void setRecommendList(List<ComicBean> list) {
        if (ListUtils.isEmpty(list)) {
            findViewById(R.id.recommend_layout).setVisibility(GONE);
        } else {
            findViewById(R.id.recommend_layout).setVisibility(VISIBLE);
            recyclerView.setAdapter(new RecommendAdapter(getContext(), list));
        }
    }

    @Override
    public void onClick(View v) {
        // Of the five buttons, only the favorite button reports to the host (code 1). The others
        // act right here.
        switch (v.getId()) {
            case R.id.footer_month_ticket:
                openMonthTicket();
                break;
            case R.id.footer_collection:
                clickListener.onFooterClick(v, 1);
                break;
            case R.id.footer_reward:
                openReward();
                break;
            case R.id.footer_share:
                share();
                break;
            case R.id.footer_comment:
                openComment();
                break;
        }
    }

    /**
     * A logged-out user is sent to login. Otherwise the vote dialog is shown only when the view's
     * context is a FragmentActivity, and it uses that activity's support fragment manager.
     */
    private void openMonthTicket() {
        if (UserManager.getInstance().isLoggedOut()) {
            goLogin();
        } else {
            Context cp = getContext();
            if (cp instanceof FragmentActivity) {
                FragmentActivity act = (FragmentActivity) cp;
                VoteComicDialog.newInstance(comic, "readEndVote").show(act.getSupportFragmentManager(), "");
            }
        }
    }

    /**
     * A comic status of 0 blocks comments with a toast. Any other status opens the comment list
     * for the comic's id, with 0 as the third argument.
     */
    private void openComment() {
        if (comic.getStatus() == 0) {
            DialogUtils.showToast(context, R.string.mkz_comic_down_frame_tip, false);
        } else {
            Intent intent = CommentListActivity.createIntent(context, comic.getComicId(), 0);
            context.startActivity(intent);
        }
    }

    private void openReward() {
        if (UserManager.getInstance().isLoggedOut()) {
            goLogin();
        } else {
            Context cp = getContext();
            if (cp instanceof FragmentActivity) {
                FragmentActivity act = (FragmentActivity) cp;
                ComicDonateDialog.newInstance(comic, "readEndReward").show(act.getSupportFragmentManager(), "");
            }
        }
    }

    /**
     * The share sheet opens only when the context is an Activity. The analytics map and the
     * readEndShare event are still sent when it is not.
     */
    private void share() {
        Context cp = getContext();
        if (cp instanceof Activity) {
            ShareHelper.shareComic((Activity) cp, comic, "http://a.app.qq.com/o/simple.jsp?pkgname=com.solmetec.mkzhd");
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("comicTitle", comic.getComicName());
        map.put("authorTitle", comic.getAuthorName());
        map.put("themeTitle", CommonUtils.getFirstTagName(comic.getLabel()));
        // When hosted by ReadActivity, the reader's last page id is updated before the share event
        // is logged.
        if (context instanceof ReadActivity) {
            ((ReadActivity) context).updateLastPageId();
        }
        MobclickAgent.onEvent(cp, "readEndShare", map);
    }

    private void goLogin() {
        Context cp = getContext();
        Intent intent = new Intent(cp, LoginActivity.class);
        cp.startActivity(intent);
    }

    /**
     * The int argument is the action code. This view only ever sends 1, for the favorite button.
     */
    public interface OnFooterClickListener {
        void onFooterClick(View v, int i);
    }

    private static class ComicViewHolder extends RecyclerView.ViewHolder {
        TextView comicName;
        ImageView comicImg;

        public ComicViewHolder(View itemView) {
            super(itemView);
            comicName = itemView.findViewById(R.id.comic_name);
            comicImg = itemView.findViewById(R.id.comic_img);
        }
    }

    /**
     * Lists recommended comics through HeaderFooterAdapter, which calls createItemViewHolder and
     * bindItem for each item. One shared click listener serves all rows.
     */
    private static class RecommendAdapter extends HeaderFooterAdapter implements View.OnClickListener {
        private Context context;
        private LayoutInflater inflater;

        public RecommendAdapter(Context context, List<ComicBean> items) {
            super(items);
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int itemViewType) {
            return createComicHolder(parent, itemViewType);
        }

        @Override
        protected void bindItem(RecyclerView.ViewHolder holder, Object item, int position, int itemViewType) {
            bindComic((ComicViewHolder) holder, (ComicBean) item, position, itemViewType);
        }

        protected void bindComic(ComicViewHolder holder, ComicBean comic, int position, int itemViewType) {
            // The "!cover-200-x" suffix passed to PageImageLoader.appendSuffixForUrl asks for a smaller cover; the 3:4 loading
            // drawable is the placeholder.
            PageImageLoader.load(context, PageImageLoader.appendSuffixForUrl(comic.getCover(), "!cover-200-x"),
                    R.drawable.mkz_bg_loading_img_3_4, holder.comicImg);
            holder.comicName.setText(comic.getComicName());
            // The bound comic is stored as the row's tag so the one shared onClick can tell which
            // comic was tapped without keeping positions.
            holder.itemView.setTag(comic);
            holder.itemView.setOnClickListener(this);
        }

        protected ComicViewHolder createComicHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.mkz_layout_detail_recommend_item, parent, false);
            return new ComicViewHolder(view);
        }

        /**
         * Views without a ComicBean tag are ignored. A tapped comic opens its detail screen and
         * then logs readEndRecommend with its title, author and first tag.
         */
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof ComicBean) {
                ComicBean comic = (ComicBean) v.getTag();
                context.startActivity(ComicDetailActivity.newIntent(comic.getComicId()));
                HashMap<String, String> map = new HashMap<>();
                map.put("comicTitle", comic.getComicName());
                map.put("authorTitle", comic.getAuthorName());
                map.put("themeTitle", CommonUtils.getFirstTagName(comic.getLabel()));
                MobclickAgent.onEvent(context, "readEndRecommend", map);
            }
        }
    }
}
