/*
 * Abstract paging list of comments whose pages a subclass supplies through requestPage, while the
 * base list fragment drives paging at 15 items per page. Each page request runs on the IO
 * scheduler, is bound to the fragment lifecycle and delivers on the main thread. Liking, unliking
 * and replying call the API with the current user's uid and sign plus the shared sourceId, then
 * report back through the abstract onLikeResult and onReplyResult hooks. Scroll, recycle and
 * destroy events play, pause or release the animated face images inside each row's content view
 * through FaceImageGetter.
 */
package com.solmetec.mkzhd.business.detail.comment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.BaseListFragment;
import rx.Observable;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.CountedDataList;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.CommentAddResult;
import com.solmetec.mkzhd.bean.CommentBean;
import com.solmetec.mkzhd.business.detail.comment.face.FaceImageGetter;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DialogUtils;

/**
 * 说明:评论分页列表
 */
public abstract class BaseCommentListFragment<T extends CountedDataList<CommentBean>> extends BaseListFragment<CommentBean, T, T> {
    public String emptyHint="是时候来发骚评论了~";
    /**
     * Identifier sent with every like, unlike and reply request; it is not assigned in this class,
     * so a subclass has to set it before toggleLike or replyComment run.
     */
    protected String sourceId;
    /**
     * Glide manager created in onCreate from the fragment's context, so it exists only after
     * onCreate has run.
     */
    protected RequestManager requestManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestManager = Glide.with(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDividerHeight(1);
        getListView().setSelector(R.color.mkz_divider1);
        getListView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        // When a row view moves to the scrap heap for reuse, its face images are released (state
        // 1), so a recycled view does not keep animating the old content.
        getListView().setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                applyLikeStateToView(view, 1);
            }
        });
        // Face animations pause while the list flings and play otherwise, so animated images don't
        // run during fast scrolling.
        setOnScrollListener(new AbsListView.OnScrollListener() {
            // Rewritten on every scroll state change; true only while the list is in the fling
            // state, and read by onScroll.
            boolean flinging;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                flinging = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
                // Once scrolling stops, animations restart on the attached rows.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    updateVisibleLikeState(3);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires repeatedly during any scroll, so this re-applies pause or play
                // each time the visible window moves.
                if (flinging) {
                    updateVisibleLikeState(2);
                } else {
                    updateVisibleLikeState(3);
                }
            }
        });
        //评论列表禁用上下拉
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }
    @Override
    protected boolean isListEmpty() {
        // Counting through CommentListAdapter includes comments added locally with addComment
        // ahead of the loaded pages, so a list holding only a freshly posted comment is not
        // reported empty.
        if (getAdapter() instanceof CommentListAdapter) {
            return ((CommentListAdapter) getAdapter()).getCount() == 0;
        }
        return super.isListEmpty();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the face images of the rows still attached when the fragment is destroyed.
        updateVisibleLikeState(1);
    }

    protected abstract void refreshData();

    protected abstract void onLikeResult(Throwable error, boolean toLike);

    protected abstract void onReplyResult(Throwable error, CommentAddResult result, String replyContent);

    @Override
    protected void handleError(Throwable error, boolean isRefresh, boolean isNoData) {
        super.handleError(error, isRefresh, isNoData);
    }

    @Override
    protected void handleData(T data, boolean isRefresh) {
        super.handleData(data, isRefresh);
    }

    @Override
    protected int getPageSize() {
        // Fifteen comments per page; the base list fragment passes this as pageSize to
        // createRequest.
        return 15;
    }

    @Override
    protected Observable<T> createRequest(boolean isRefresh, int page, int pageSize) {
        // Wraps the subclass request: bindToLifecycle ties the subscription to the fragment
        // lifecycle, the network call runs on the IO scheduler and the result arrives on the main
        // thread.
        return requestPage(page, pageSize).compose(this.<T>bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected T parseResponse(T t) {
        // Pages need no conversion, so the response is used as the list data unchanged.
        return t;
    }

    /**
     * Supplies one page of comments for the given page number and page size; reached through
     * createRequest.
     */
    protected abstract Observable<T> requestPage(int page, int pageSize);

    /**
     * 点赞 或 取消点赞
     *
     * @param isLiked   点赞状态，true表示点赞状态，反之为取消点赞状态
     * @param commentId 评论id(or回复id)
     */
    protected void toggleLike(boolean isLiked, final String commentId) {
        // isLiked is the current state, so true sends a cancel request and false sends a like
        // request, both with the user's uid and sign.
        UserManager um = UserManager.getInstance();
        if (isLiked) {
            ApiManager.getInstance(getContext()).cancelCommentLike(um.getUid(), um.getSign(), sourceId, commentId)
                    .compose(BaseCommentListFragment.this.<BaseResult>bindToLifecycle())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BaseResult>() {
                        @Override
                        public void call(BaseResult result) {
                            //取消点赞操作
                            if (result.isSuccess()) {
                                // Reached only when the server reports success; a non-success
                                // result calls neither onLikeResult nor shows a toast.
                                BaseCommentListFragment.this.onLikeResult(null, false);

                                DialogUtils.showToast(getContext(), result.getMessage(), false);
                            }
                        }
                    }, new Action1<Throwable>() {
                        // Network or parsing failures still call onLikeResult, passing the error
                        // with the same toLike flag (false here), then show a fixed failure
                        // message.
                        @Override
                        public void call(Throwable error) {
                            //取消点赞操作
                            BaseCommentListFragment.this.onLikeResult(error, false);

                            DialogUtils.showToast(getContext(), R.string.mkz_comment_cancel_like_failure, false);
                        }
                    });

        } else {
            ApiManager.getInstance(getContext()).addCommentLike(um.getUid(), um.getSign(), sourceId, commentId)
                    .compose(BaseCommentListFragment.this.<BaseResult>bindToLifecycle())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BaseResult>() {
                        @Override
                        public void call(BaseResult result) {
                            //提交点赞操作
                            if (result.isSuccess() || "199".equals(result.getCode())) {
                                // A response code of "199" is handled exactly like success, so the
                                // like is reported as applied (toLike true) and the server message
                                // is shown.
                                BaseCommentListFragment.this.onLikeResult(null, true);

                                DialogUtils.showToast(getContext(), result.getMessage(), false);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable error) {
                            //提交点赞操作
                            BaseCommentListFragment.this.onLikeResult(error, true);

                            DialogUtils.showToast(getContext(), R.string.mkz_comment_submit_like_failure, false);

                        }
                    });
        }
    }

    protected void replyComment(String commentId, final String replyContent) {
        UserManager um = UserManager.getInstance();
        // Every received result goes to onReplyResult with a null error and no success check here;
        // the subclass inspects the result.
        ApiManager.getInstance(getContext()).addCommentReply(um.getUid(), um.getSign(), sourceId, commentId, replyContent)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentAddResult>() {
                    @Override
                    public void call(CommentAddResult result) {
                        BaseCommentListFragment.this.onReplyResult(null, result, replyContent);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // On failure the subclass gets the error, a null result and the original
                        // text, so the typed content is still available, then a fixed failure
                        // toast appears.
                        BaseCommentListFragment.this.onReplyResult(error, null, replyContent);
                        DialogUtils.showToast(getContext(), R.string.mkz_comment_reply_failure, false);
                    }
                });
    }

    /**
     * Loops from 0 to the adapter's item count but reads ListView children, which are only the
     * attached rows; indexes past the last attached child return null and are skipped by
     * applyLikeStateToView. Does nothing unless the adapter is a CommentListAdapter.
     */
    private void updateVisibleLikeState(int state) {
        if (getAdapter() instanceof CommentListAdapter) {
            for (int i = 0; i < getAdapter().getCount(); i++) {
                applyLikeStateToView(getListView().getChildAt(i), state);
            }
        }
    }

    // state: 1 释放, 2 暂停动画, 3 播放动画
    private void applyLikeStateToView(View child, int state) {
        if (child != null) {
            Object tag = child.getTag();
            // Row views carry their CommentListAdapter.ViewHolder as tag from getView; any other
            // tag leaves the view untouched, as does a state other than 1, 2 or 3.
            if (tag instanceof CommentListAdapter.ViewHolder) {
                TextView contentView = ((CommentListAdapter.ViewHolder) tag).contentView;
                if (contentView != null) {
                    if (state == 1) {
                        FaceImageGetter.release(contentView);
                    } else if (state == 3) {
                        FaceImageGetter.startAnimations(contentView);
                    } else if (state == 2) {
                        FaceImageGetter.stopAnimations(contentView);
                    }
                }
            }
        }
    }

}
