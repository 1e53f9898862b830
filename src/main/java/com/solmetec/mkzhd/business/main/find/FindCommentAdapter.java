/*
 * Shows the comments of one discover article in a RecyclerView, followed by an optional footer
 * row. The list passed in is kept and edited in place by the add and clear methods, and each one
 * redraws the whole list. Two flags decide the footer: it appears only when there are comments,
 * and it says "loading" when loadMoreVisible is set, otherwise "no more". setArticleId must be
 * called before liking works, because the like requests send that id.
 */
package com.solmetec.mkzhd.business.main.find;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.Bean;
import com.solmetec.mkzhd.bean.find.FindCommentBean;
import com.solmetec.mkzhd.business.detail.comment.face.FaceImageGetter;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.FaceUtils;
import com.solmetec.mkzhd.emtion.EmotionFragment2;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.CalendarUtils;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The comments under a discover article, newest last as the pages arrive, with a like per comment
 * and a footer that says whether more are loading or none are left. Liking needs a login; without
 * one the host is asked to log in.
 */
public class FindCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_COMMENT = 0;
    private static final int TYPE_FOOTER = 1;

    private final RequestManager requestManager;
    /**
     * The constructor stores the caller's list itself, so addComment, addComments and clear also
     * change that list.
     */
    private final List<FindCommentBean.ListBean> comments;
    private final EmotionFragment2.CommentActionListener listener;
    private String articleId;
    private boolean loadMoreVisible;
    private boolean noMoreData;

    public FindCommentAdapter(RequestManager requestManager, List<FindCommentBean.ListBean> comments,
            EmotionFragment2.CommentActionListener listener) {
        this.requestManager = requestManager;
        this.comments = comments;
        this.listener = listener;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    /** A comment just posted goes first. */
    public void addComment(FindCommentBean.ListBean comment) {
        // Inserting at index 0 needs a list that allows adds; a fixed-size or read-only list would
        // throw here.
        comments.add(0, comment);
        notifyDataSetChanged();
    }

    /** The next page goes after the ones shown. */
    public void addComments(List<FindCommentBean.ListBean> page) {
        // A null page adds nothing, but the list is still redrawn.
        if (page != null) {
            comments.addAll(page);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        comments.clear();
        notifyDataSetChanged();
    }

    public void setLoadMoreVisible(boolean visible) {
        loadMoreVisible = visible;
        notifyDataSetChanged();
    }

    public void setNoMoreData(boolean noMore) {
        noMoreData = noMore;
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        // With no comments there is never a footer, so an empty article shows a blank list rather
        // than "no more".
        return !comments.isEmpty() && (loadMoreVisible || noMoreData);
    }

    @Override
    public int getItemCount() {
        return comments.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position past the last comment is the footer; there is at most one, as
        // getItemCount adds no more than one.
        return position < comments.size() ? TYPE_COMMENT : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.mkz_item_find_comment_footer, parent, false)) {
            };
        }
        return new CommentHolder(inflater.inflate(R.layout.mkz_item_find_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof CommentHolder)) {
            ((TextView) holder.itemView).setText(loadMoreVisible ? R.string.find_comment_loading : R.string.find_comment_no_more);
            return;
        }
        final CommentHolder h = (CommentHolder) holder;
        final FindCommentBean.ListBean comment = comments.get(position);
        requestManager.load(comment.getAvatar()).into(h.avatar);
        h.name.setText(comment.getUsername());
        h.time.setText(formatTime(comment.getCreate_time()));
        // A new getter is made on each bind, tied to this row's content view, so face images load
        // into the row that asked for them.
        FaceImageGetter getter = new FaceImageGetter(requestManager, h.content);
        h.content.setText(Html.fromHtml(FaceUtils.getInstance().replaceFaceTags(comment.getContent()), getter, null));
        // An empty like count is shown as "0".
        h.like.setText(TextUtils.isEmpty(comment.getLike_count()) ? "0" : comment.getLike_count());
        h.like.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                comment.isLike() ? R.drawable.mkz_ic_comment_like_on : R.drawable.mkz_ic_comment_like_off, 0);
        h.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click captures the comment object itself, not its position, so the like
                // applies to the right comment even if rows shift.
                toggleLike(h.like, comment);
            }
        });
    }

    private static String formatTime(String seconds) {
        try {
            // The server time is in seconds and is multiplied by 1000 to get milliseconds. A null
            // or non-numeric value throws NumberFormatException, which yields an empty string.
            return CalendarUtils.getDateFormat("yyyy-MM-dd HH:mm").format(Long.parseLong(seconds) * 1000L);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private void toggleLike(final View likeView, final FindCommentBean.ListBean comment) {
        UserManager user = UserManager.getInstance();
        // Without a uid, no request is sent; the listener's onQualityChanged is called instead.
        if (TextUtils.isEmpty(user.getUid())) {
            listener.onQualityChanged();
            return;
        }
        // The new state is the opposite of the current one; it is stored only after the server
        // reports success.
        final boolean like = !comment.isLike();
        ApiManager api = ApiManager.getInstance(likeView.getContext());
        (like ? api.addCommentLikeBean(user.getUid(), user.getSign(), articleId, comment.getComment_id(), "201")
                : api.cancelCommentLikeBean(user.getUid(), user.getSign(), articleId, comment.getComment_id(), "201"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bean>() {
                    @Override
                    public void call(Bean bean) {
                        if (bean.isSuccess()) {
                            // For example, a count of "5" becomes "6" on like and "4" on unlike;
                            // an empty count counts as 0.
                            int count = TextUtils.isEmpty(comment.getLike_count()) ? 0 : Integer.parseInt(comment.getLike_count());
                            comment.setLike(like);
                            comment.setLike_count(String.valueOf(count + (like ? 1 : -1)));
                            notifyDataSetChanged();
                        }
                    }
                }, new Action1<Throwable>() {
                    // Failures are ignored, so the row keeps its old like state and count.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView time;
        final TextView content;
        final TextView like;

        /**
         * Looks the views up once per holder, so binding does not search the row again.
         */
        CommentHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.find_comment_avatar);
            name = (TextView) itemView.findViewById(R.id.find_comment_name);
            time = (TextView) itemView.findViewById(R.id.find_comment_time);
            content = (TextView) itemView.findViewById(R.id.find_comment_content);
            like = (TextView) itemView.findViewById(R.id.find_comment_like);
        }
    }
}
