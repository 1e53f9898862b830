/*
 * Shows the replies to one comment: a header with the top comment, a paged list of replies below
 * it, and an input bar with an emotion panel for posting a reply. onCreate reads the comment,
 * source id and scroll flag from the arguments. onViewCreated builds the header and the input bar,
 * and requestPage supplies pages to the base class, which answers with handleData or handleError.
 * For page one with a logged-in user, the server replies are zipped with locally cached replies. A
 * like tap stores its view in likeView, so onLikeResult can tell whether to update the header or a
 * list row; a reply goes from refreshData to onReplyResult, which updates the counts, the adapter,
 * the listener and the cache.
 */
package com.solmetec.mkzhd.business.detail.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.PageImageLoader;
import com.umeng.umzid.cache.CalendarUtils;
import com.umeng.umzid.cache.FastClickUtils;
import com.umeng.umzid.cache.ApiManager;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.addpic.ViewPicActivity;
import com.solmetec.mkzhd.bean.CommentAddResult;
import com.solmetec.mkzhd.bean.CommentBean;
import com.solmetec.mkzhd.bean.CommentListResult;
import com.solmetec.mkzhd.business.detail.comment.db.CommentCacheHelper;
import com.solmetec.mkzhd.business.detail.comment.face.FaceImageGetter;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.solmetec.mkzhd.common.utils.FaceUtils;
import com.solmetec.mkzhd.common.views.EditTextWithClearButton;
import com.solmetec.mkzhd.emtion.EmotionFragment;

import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The type argument CommentListResult is the page type that requestPage emits and handleData
 * receives. The fragment is also the click listener for the header, its image and its like and
 * reply counts.
 */
public class CommentListFragment2 extends BaseCommentListFragment<CommentListResult> implements View.OnClickListener {

    /**
     * The top comment whose replies are listed. It comes from the arguments, and its reply count
     * is raised in place after each successful reply.
     */
    private CommentBean comment;
    private TextView likeCountView;
    /**
     * Header like state, seeded from the comment in onCreate and changed only in onLikeResult
     * after a successful header like. liked decides whether the next header tap adds or cancels a
     * like.
     */
    private boolean liked;
    private int likeCount;
    /**
     * The top of this label is used both as the scroll distance in scrollToHeader and as the
     * vertical offset of the empty-list tip.
     */
    private TextView headerReplyCountView;
    protected EditTextWithClearButton commentEdit;
    private TextView sendButton;
    private View editLayout;
    private TextView replyCountView;
    ImageView commentImage;
    /**
     * Set only when the host context implements ReplyCountListener and cleared in onDetach, so
     * every use checks it for null.
     */
    private ReplyCountListener listener;
    private boolean scrollToSub = false;
    public EmotionFragment emotionFragment;
    /**
     * likeView and position are written by each like tap before its request starts, and
     * onLikeResult reads them. A second tap made before the first result arrives overwrites them.
     */
    private View likeView;
    private int position;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the interface simply get no reply count updates.
        if (context instanceof ReplyCountListener)
            listener = (ReplyCountListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wraps the base content in a vertical layout so the input bar sits below the list. Height
        // 0 with weight 1 lets the list take all the space the bar leaves free.
        LinearLayout parent = new LinearLayout(getContext());
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout.LayoutParams contentViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        parent.addView(contentView, contentViewParams);

        editLayout = inflater.inflate(R.layout.mkz_layout_comment_edit, container, false);
        LinearLayout.LayoutParams editLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.addView(editLayout, editLayoutParams);
        // The emotion panel is bound to the base content view, not to the wrapper returned here.
        initEmotion(contentView);

        return parent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a serialized comment under extra_comment. If it is missing,
        // comment is null and the isMyLike call below throws.
        sourceId = getArguments().getString("extra_comic_id");
        comment = (CommentBean) getArguments().getSerializable("extra_comment");
        scrollToSub = getArguments().getBoolean("extra_scroll_sub");
        liked = comment.isMyLike();
        likeCount = comment.getLikeCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles a return from the login screen that the header like tap started with request
        // 101. When the result code is 32, the header like is sent through the base class toggle
        // and the adapter reloads, so the rows show the new user's like state.
        if (requestCode == 101 && resultCode == 32) {
            super.toggleLike(liked, comment.getCommentId());
            if (getAdapter() instanceof CommentListAdapter)
                ((CommentListAdapter) getAdapter()).reload();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header is inflated against the list but not attached, then added as a list header.
        // Clicks on it and on its image go to onClick.
        View header = inflater.inflate(R.layout.mkz_layout_comment_reply_list_header, getListView(), false);
        header.setTag(comment);
        header.setOnClickListener(this);
        commentImage = header.findViewById(R.id.comment_image);
        commentImage.setOnClickListener(this);
        bindHeader(header);
        getListView().addHeaderView(header);
        getListView().setFooterDividersEnabled(true);
        getListView().setHeaderDividersEnabled(false);

        commentEdit = editLayout.findViewById(R.id.edit);
        commentEdit.setHint(emptyHint);
        // On touch-down, a logged-out user gets the login screen, and returning true consumes the
        // touch so the edit does not take it. A logged-in user gets the default hint back, which
        // replaces any reply hint set by the emotion panel, and the event passes on.
        commentEdit.setMtOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (UserManager.getInstance().isLoggedOut()) {
                        hideKeyboard();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        return true;
                    } else
                        commentEdit.setHint(emptyHint);
                }
                return false;
            }
        });
        // The send button's enabled state and colour follow whether the text is empty, so a blank
        // reply cannot be sent from the button.
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (TextUtils.isEmpty(charSequence)) {
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(getResources().getColor(R.color.mkz_gray4));
                } else {
                    sendButton.setEnabled(true);
                    sendButton.setTextColor(getResources().getColor(R.color.mkz_red));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        sendButton = (TextView) editLayout.findViewById(R.id.send);
        // Starts disabled because the edit is empty; the watcher enables it once text is entered.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // refreshData is overridden here to post the typed reply, not to reload the list.
                refreshData();
            }
        });

        // Posted to the main thread queue, so focus is requested only after this setup has
        // returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                commentEdit.setFocusable(true);
                commentEdit.setFocusableInTouchMode(true);
                commentEdit.requestFocus();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The input bar stays hidden until a page arrives: handleData shows it and handleError
        // hides it again.
        editLayout.setVisibility(View.GONE);
    }

    @Override
    protected void handleError(Throwable error, boolean refresh, boolean empty) {
        editLayout.setVisibility(View.GONE);
        super.handleError(error, refresh, empty);
    }

    @Override
    protected void handleData(CommentListResult result, boolean refresh) {
        super.handleData(result, refresh);
        editLayout.setVisibility(View.VISIBLE);

        // An empty first page swaps in a fresh empty adapter and state 1, then shows a tip below
        // the header. The tip is placed in a posted runnable so the header has been laid out and
        // getTop returns its real offset.
        List<CommentBean> list = extractList(result, pageIndex);
        if (refresh && ListUtils.isEmpty(list)) {
            ArrayListAdapter<CommentBean> adapter = createAdapter();
            adapter.setItems(new ArrayList<CommentBean>());
            setAdapter(adapter);
            showState(1);
            getListView().post(new Runnable() {
                @Override
                public void run() {
                    int y = headerReplyCountView.getTop();
                    updateVisibleLikeState(y);
                }
            });
        } else if (refresh && scrollToSub && headerReplyCountView != null) {
            // When opened with extra_scroll_sub, each refreshed first page scrolls so the replies
            // section is in view. This also waits for layout through post.
            getListView().post(new Runnable() {
                @Override
                public void run() {
                    scrollToHeader();
                }
            });
        }
    }

    /**
     * Scrolls the list by the label's top offset within its parent. For example, a top of 300 px
     * scrolls the content up 300 px, which brings the label to the top of the list.
     */
    private void scrollToHeader() {
        int y = headerReplyCountView.getTop();
        getListView().scrollBy(0, y);
    }

    @Override
    protected void showEmptyState() {
    }

    private TextView tipView;
    private final int highlightColor = Color.parseColor("#FF5700");

    /**
     * The tip is built and added to stateContainer on the first call only. Its top margin is 70 dp
     * plus y, so y = 120 px at density 2 gives 140 + 120 = 260 px. Later calls only make it
     * visible again and keep the first margin.
     */
    private void updateVisibleLikeState(int y) {
        if (tipView == null) {
            Context context = getContext();
            tipView = new TextView(context);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tipView.setTextColor(ContextCompat.getColor(context, R.color.mkz_black1));
            String content = "此时此刻，来一发骚评论可好？";
            SpannableString ss = new SpannableString(content);
            int color = ContextCompat.getColor(context, R.color.mkz_red);
            // The characters from index 5 to the end are drawn in red; the first five keep the
            // black text colour.
            ss.setSpan(new ForegroundColorSpan(color), 5, content.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tipView.setText(ss);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.topMargin = DensityUtils.dpToPx(context, 70) + y;
            stateContainer.addView(tipView, layoutParams);
        } else {
            tipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference stops reply count callbacks after the fragment leaves its
        // activity.
        listener = null;
    }

    /**
     * Any exception is swallowed, for example when getActivity returns null because the fragment
     * is detached. hideKeyboard is then a no-op.
     */
    protected void hideKeyboard() {
        try {
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(commentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    private void showKeyboard() {
        try {
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(commentEdit, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
        }
    }

    /**
     * Fills the header views from the top comment. It also stores likeCountView, replyCountView
     * and headerReplyCountView, which later code reads, so it must run before any like or reply
     * result.
     */
    private void bindHeader(View view) {
        ImageView avatarView = view.findViewById(R.id.user_avatar);
        TextView nameView = view.findViewById(R.id.user_name);
        ImageView flagView = view.findViewById(R.id.user_flag);
        // This local shadows the field but finds the same view by the same id.
        ImageView commentImage = view.findViewById(R.id.comment_image);
        TextView commentTxt = view.findViewById(R.id.comment_txt);
        likeCountView = view.findViewById(R.id.like_count);
        TextView time = view.findViewById(R.id.comment_time);
        TextView commentContentView = view.findViewById(R.id.comment_content);
        View divider = view.findViewById(R.id.divider);

        PageImageLoader.load(getContext(),PageImageLoader.appendSuffixForUrl(comment.getAvatar(), "!avatar-100"), avatarView,
                DensityUtils.dpToPx(getContext(), 28));
        nameView.setText(comment.getUserName());
        ((ImageView)view.findViewById(R.id.user_v)).setVisibility(View.GONE);
        // Badges are checked in order: author first, then official, then VIP, and only the first
        // match shows. Only VIP changes the name colour.
        if (comment.isIdentify())  {
            flagView.setImageResource(R.drawable.mkz_ic_comment_list_author);
            flagView.setVisibility(View.VISIBLE);
            nameView.setTextColor(getResources().getColor(R.color.mkz_gray8));
        } else if (comment.isOfficial()) {
            flagView.setImageResource(R.drawable.mkz_ic_comment_list_official);
            flagView.setVisibility(View.VISIBLE);
            nameView.setTextColor(getResources().getColor(R.color.mkz_gray8));
        } else if (comment.isVip()) {
            flagView.setImageResource(R.drawable.mkz_svg_ic_my_name_vip);
            flagView.setVisibility(View.VISIBLE);
            nameView.setTextColor(getResources().getColor(R.color.mkz_color_ff5e50));
        } else {
            flagView.setVisibility(View.GONE);
            nameView.setTextColor(getResources().getColor(R.color.mkz_gray8));
        }

        if (comment.isMyLike()) {
            likeCountView.setTextColor(getResources().getColor(R.color.mkz_red));
            likeCountView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_comment_like_on, 0);
        } else {
            likeCountView.setTextColor(getResources().getColor(R.color.mkz_gray8));
            likeCountView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_comment_like_off, 0);
        }
        likeCountView.setVisibility(View.VISIBLE);
        likeCountView.setOnClickListener(this);
        likeCountView.setText(String.valueOf(comment.getLikeCount()));
        replyCountView = view.findViewById(R.id.reply_count);
        replyCountView.setText(String.valueOf(comment.getReplyCount()));
        replyCountView.setOnClickListener(this);
        // The reply count view is hidden, yet onReplyResult still updates its text.
        replyCountView.setVisibility(View.GONE);

        if (TextUtils.isEmpty(comment.getImage())) {
            commentImage.setVisibility(View.GONE);
        } else {
            commentImage.setVisibility(View.VISIBLE);
            // When the image URL gives both dimensions, the image is 150 dp wide and its height
            // keeps the aspect ratio. For 600 × 400 at density 3 the width is 450 px and the
            // height is 400 / 600 × 450 = 300 px. With a zero dimension, the layout size is left
            // as it is.
            int[] wh = PageImageLoader.parseSizeFromUrl(comment.getImage());
            if (wh[0] != 0 && wh[1] != 0) {
                float width = DensityUtils.dpToPx(getActivity(), 150);
                float height = (float) wh[1] / (float) wh[0] * width;
                ViewGroup.LayoutParams layoutParams = commentImage.getLayoutParams();
                layoutParams.width = (int) width;
                layoutParams.height = (int) height;
                commentImage.setLayoutParams(layoutParams);
            }
            // The extra text view is shown only for GIF images.
            if (comment.getImage().endsWith(".gif")) {
                commentTxt.setVisibility(View.VISIBLE);
            } else {
                commentTxt.setVisibility(View.GONE);
            }
            PageImageLoader.load(getActivity(), PageImageLoader.appendSuffixForUrl(comment.getImage(), "!cover-400-x"), R.drawable.default_comment_bg,
                    commentImage);
        }
        Format format = CalendarUtils.getDateFormat("yyyy-MM-dd HH:mm");
        // The creation time is multiplied by 1000 to get milliseconds for the formatter. The L
        // suffix keeps the product in long arithmetic, so it cannot overflow an int.
        time.setText(format.format(comment.getCreateTime() * 1000L));
        FaceImageGetter getter = new FaceImageGetter(requestManager, commentContentView);
        Spanned spanned;
        // Face tags are turned into HTML first; the getter then loads each face image into the
        // content view as the HTML is parsed.
        spanned = Html.fromHtml(FaceUtils.getInstance().replaceFaceTags(comment.getContent()), getter, null);
        commentContentView.setText(spanned);

        headerReplyCountView = view.findViewById(R.id.header_reply_count);
        headerReplyCountView.setText(String.format("全部评论 (%d)", comment.getReplyCount()));
        divider.setVisibility(View.GONE);
    }

    @Override
    protected Observable<CommentListResult> requestPage(final int page, int pageSize) {
        Map<String, String> map = new HashMap<>();
        map.put("comic_id", sourceId);
        map.put("comment_id", comment.getCommentId());
        // An empty result with count 0. When the top comment has no replies, it takes the place of
        // the server call in the zip below.
        Observable<CommentListResult> emptyObservable = Observable.fromCallable(new Callable<CommentListResult>() {
            @Override
            public CommentListResult call() throws Exception {
                ArrayList<CommentBean> list = new ArrayList<>();
                CommentListResult commentListResult = new CommentListResult(list,0);
                return commentListResult;
            }
        });
        Observable<CommentListResult> dataObservable = ApiManager.getInstance(getContext()).getCommentReplies(page, pageSize, map);
        // The cache is merged only into page one, and only for a logged-in user, because the cache
        // is keyed by user id. Later pages and logged-out users get the plain server observable.
        if (page <= 1 && !UserManager.getInstance().isLoggedOut()) {
            Observable<List<CommentBean>> cacheObservable = Observable.fromCallable(new Callable<List<CommentBean>>() {
                @Override
                public List<CommentBean> call() throws Exception {
                    return CommentCacheHelper.loadReplies(UserManager.getInstance().getUid(), sourceId, comment.getCommentId());
                }
            });
            // 有回复时合并服务器数据和本地缓存，否则只合并本地缓存
            if (comment.getReplyCount() > 0) {
                // zip waits for both the server page and the cache load, and an error from either
                // fails the whole page. Cached replies missing from the server page go first. For
                // example, cache [A, B] and server [B, C] give [A, B, C], with the server's count
                // kept.
                dataObservable = Observable.zip(dataObservable, cacheObservable, new Func2<CommentListResult, List<CommentBean>, CommentListResult>() {
                    @Override
                    public CommentListResult call(CommentListResult commentListResult, List<CommentBean> commentBeans) {
                        if (!ListUtils.isEmpty(commentBeans)) {
                            List<CommentBean> dataList = commentListResult.getDataList(page);
                            if(ListUtils.isEmpty(dataList)){
                                // If the server page is empty, the cached replies become the page,
                                // with their size as the count.
                                commentListResult = new CommentListResult(commentBeans,commentBeans.size());
                            }else{
                                List<CommentBean> cacheList = new ArrayList<CommentBean>();
                                for (CommentBean commentBean : commentBeans) {
                                    boolean exist = false;
                                    for (CommentBean bean : dataList) {
                                        // Duplicates are matched by reply id through
                                        // TextUtils.equals, so two null ids also count as a match.
                                        // The check is a nested loop, so its cost is cache size
                                        // times page size.
                                        if (TextUtils.equals(commentBean.getCommentReplyId(), bean.getCommentReplyId())) {
                                            exist = true;
                                            break;
                                        }
                                    }
                                    if (!exist)
                                        cacheList.add(commentBean);
                                }
                                cacheList.addAll(dataList);
                                commentListResult = new CommentListResult(cacheList,commentListResult.getCount());
                            }
                        }
                        return commentListResult;
                    }
                });
            }else{
                // Pairs the empty result with the cache. When the first source has no items, the
                // cached replies become the page with their size as the count; an empty cache
                // leaves the empty result.
                dataObservable = Observable.zip(emptyObservable, cacheObservable, new Func2<CommentListResult, List<CommentBean>, CommentListResult>() {
                    @Override
                    public CommentListResult call(CommentListResult commentListResult, List<CommentBean> commentBeans) {
                        if (!ListUtils.isEmpty(commentBeans)) {
                            List<CommentBean> dataList = commentListResult.getDataList(page);
                            if(ListUtils.isEmpty(dataList)){
                                commentListResult = new CommentListResult(commentBeans,commentBeans.size());
                            }else{
                                List<CommentBean> cacheList = new ArrayList<CommentBean>();
                                for (CommentBean commentBean : commentBeans) {
                                    boolean exist = false;
                                    for (CommentBean bean : dataList) {
                                        // Unlike the branch above, this merge matches entries by
                                        // comment id, not reply id.
                                        if (TextUtils.equals(commentBean.getCommentId(), bean.getCommentId())) {
                                            exist = true;
                                            break;
                                        }
                                    }
                                    if (!exist)
                                        cacheList.add(commentBean);
                                }
                                cacheList.addAll(dataList);
                                commentListResult = new CommentListResult(cacheList,commentListResult.getCount());
                            }
                            return commentListResult;
                        }
                        return commentListResult;
                    }
                });
            }
        }
        return dataObservable;
    }

    @Override
    protected void refreshData() {
        // Repeated taps within the fast-click window are dropped, so a double tap does not post
        // the reply twice.
        if (FastClickUtils.isFastClick())
            return;
        // Sends the current text as a reply to the top comment; the outcome arrives in
        // onReplyResult.
        replyComment(comment.getCommentId(), commentEdit.getText().toString());
        if (tipView != null) {
            // INVISIBLE keeps the tip's space in the layout while hiding it.
            tipView.setVisibility(View.INVISIBLE);
        }
    }



    @Override
    protected void onLikeResult(Throwable throwable, boolean like) {
        // likeView holds the view of the last like tap. If it is the header's like count, the top
        // comment's own count and icon are updated. Otherwise the row at the saved position is
        // updated, but only when there was no error. On an error, the header count is left as it
        // was and only the view is enabled again.
        if (likeCountView == likeView) {
            if (throwable != null) {
                likeView.setEnabled(true);
                return;
            }
            liked = like;
            if (like) {
                likeCount++;
                likeCountView.setText(String.valueOf(likeCount));
                likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_comment_like_on, 0, 0, 0);
            } else {
                likeCount--;
                likeCountView.setText(String.valueOf(likeCount));
                likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_comment_like_off, 0, 0, 0);
            }
            likeView.setEnabled(true);
        } else {
            if (likeView != null)
                likeView.setEnabled(true);
            if (throwable == null && getAdapter() instanceof CommentListAdapter) {
                ((CommentListAdapter) getAdapter()).setLiked(position, like);
            }
        }
    }

    @Override
    protected void onReplyResult(Throwable throwable, CommentAddResult result, String content) {
        // A thrown error produces nothing here. A returned result always shows its message, and
        // only a success clears the edit and adds the reply.
        if (throwable == null) {
            if (result.isSuccess()) {
                DialogUtils.showToast(getContext(), result.getMessage(), false);
                commentEdit.setText("");
                UserManager userManager = UserManager.getInstance();
                CommentBean data = result.getData();
                data.setUid(userManager.getUid());
                // Ties the new reply to the top comment, the same id used as the cache lookup key
                // in requestPage.
                data.setCommentId(comment.getCommentId());
                // 用当前用户信息补全回复
                String nickname = userManager.getUserInfo().getNickname();
                if (TextUtils.isEmpty(nickname))
                    nickname = userManager.getUserInfo().getUsername();
                data.setUsername(nickname);

                data.setAvatar(userManager.getUserInfo().getAvatar());
                data.setContent(content);
                data.setIsVip(userManager.isVip());
                // The count is raised locally, with no reload from the server.
                comment.setReplyCount(comment.getReplyCount() + 1);
                if (replyCountView != null)
                    replyCountView.setText(String.valueOf(comment.getReplyCount()));
                // The host is told about the new count only when the adapter is a
                // CommentListAdapter, so the row and the count stay in step.
                if (getAdapter() instanceof CommentListAdapter) {
                    ((CommentListAdapter) getAdapter()).addComment(data);
                    if (listener != null)
                        listener.onReplyCountChanged(comment.getReplyCount());
                }
                // Saving the reply lets the page-one merge show it even if the server reply list
                // does not include it yet.
                CommentCacheHelper.saveCommentAsync(userManager.getUid(), sourceId, data);
            } else
                DialogUtils.showToast(getContext(), result.getMessage(), false);
        }
    }

    public int getLikeCount() {
        return likeCount;
    }

    public List<CommentBean> getCommentList() {
        // Returns null when no CommentListAdapter is set, so callers must handle null.
        return getAdapter() instanceof CommentListAdapter ? ((CommentListAdapter) getAdapter()).getComments() : null;
    }

    @Override
    protected ArrayListAdapter<CommentBean> createAdapter() {
        final CommentListAdapter adapter = new CommentListAdapter(getContext(), requestManager, sourceId, true);
        adapter.setOnLikeClickListener(new CommentListAdapter.OnLikeClickListener() {
            @Override
            public void onLikeClick(View view, int position, CommentBean comment) {
                // The row position and view are saved before the request so onLikeResult can
                // update that row.
                CommentListFragment2.this.position = position;
                likeView = view;
                if (UserManager.getInstance().isLoggedIn()) {
                    CommentBean bean = adapter.getComment(position);
                    // The unqualified call goes to this class's override, which likes or unlikes
                    // the reply by its reply id.
                    toggleLike(bean.isMyLike(), bean.getCommentReplyId());
                } else {
                    // Here the login screen is started from the activity, unlike the header tap,
                    // which starts it from this fragment.
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 101);
                }
            }
        });
        return adapter;
    }

    @Override
    protected void onListScrollStateChanged(AbsListView view, int scrollState) {
        super.onListScrollStateChanged(view, scrollState);
        // Any scroll state change hides the keyboard.
        hideKeyboard();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.comment_image) {
            Intent intent = new Intent(getActivity(), ViewPicActivity.class);
            intent.putExtra("url", comment.getImage());
            // The viewer opens with a scale-up animation that starts from the centre of the tapped
            // image.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(v, v.getWidth() / 2, v.getHeight() / 2, 0, 0);
            ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
        } else if (v.getTag() instanceof CommentBean) {
        }

        // This check is separate from the image check above, so it runs for every click.
        if (v.getId() == R.id.like_count) {
            likeView = v;
            if (UserManager.getInstance().isLoggedIn()) {
                // The header like calls the base class version directly, not the reply-like
                // override below.
                super.toggleLike(liked, comment.getCommentId());
            } else {
                startActivityForResult(new Intent(getContext(), LoginActivity.class), 101);
            }
        } else if (v.getId() == R.id.reply_count) {
            showKeyboard();
        }
    }

    @Override
    protected void toggleLike(boolean liked, final String sourceId) {
        UserManager userManager = UserManager.getInstance();
        // liked true cancels the like and false adds one. The result is delivered on the main
        // thread and tied to the fragment's lifecycle.
        if (liked) {
            ApiManager.getInstance(getContext()).cancelCommentReplyLike(userManager.getUid(), userManager.getSign(), this.sourceId, comment.getCommentId(), sourceId)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            handleSuccess((BaseResult) o);
                        }

                        public void handleSuccess( BaseResult result) {
                            // A non-success result calls neither onLikeResult nor the toast.
                            if (result.isSuccess()) {
                                onLikeResult(null,false);
                                DialogUtils.showToast(getContext(), result.getMessage(), false);
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            handleError((Throwable) o);
                        }

                        public void handleError(Throwable throwable) {
                            // On an error, onLikeResult only re-enables the tapped view; the like
                            // state and counts stay as they were.
                            onLikeResult(throwable,false);
                            DialogUtils.showToast(getContext(), R.string.mkz_comment_cancel_like_failure, false);
                        }
                    });
        } else {
            ApiManager.getInstance(getContext()).addCommentReplyLike(userManager.getUid(), userManager.getSign(), this.sourceId, comment.getCommentId(), sourceId)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            handleSuccess((BaseResult) o);
                        }

                        public void handleSuccess( BaseResult result) {
                            // 返回码199也按点赞成功处理
                            if (result.isSuccess() || "199".equals(result.getCode())) {
                                // A success marks the like as added, which raises the header count
                                // or updates the row.
                                onLikeResult(null,true);
                                DialogUtils.showToast(getContext(), result.getMessage(), false);
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            handleError((Throwable) o);
                        }

                        public void handleError(Throwable throwable) {
                            onLikeResult(throwable, true);
                            DialogUtils.showToast(getContext(), R.string.mkz_comment_submit_like_failure, false);
                        }
                    });
        }
    }

    /**
     * Implemented by the host activity to receive the new reply count after each successful reply.
     */
    public interface ReplyCountListener {
        void onReplyCountChanged(int count);
    }

    /**
     * Puts a new emotion panel into fl_emotionview_main through getFragmentManager and adds it to
     * the back stack, so Back first removes the panel. The panel's callbacks drive commentEdit and
     * the send path.
     */
    public void initEmotion(View contentView){
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("bind_to_edittext", true);
        mBundle.putBoolean("hide bar's editText and btn", false);
        emotionFragment = (EmotionFragment) EmotionFragment.newFragment(EmotionFragment.class,
                mBundle);
        emotionFragment.setBindView(contentView);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_emotionview_main, emotionFragment);
        transaction.addToBackStack(null);
        transaction.commit();

        // callback
        emotionFragment.setListener(new EmotionFragment.EmotionCallback() {

            @Override
            public void onTextChanged2(String text) {
                // Text from the panel replaces the edit's whole content.
                commentEdit.setText(text);
            }

            @Override
            public void onHintChanged(String text) {
                commentEdit.setHint(text);
            }

            @Override
            public void onSendClick() {
                // Sending from the panel goes through the same guarded reply path as the send
                // button.
                refreshData();
            }

            @Override
            public void onInputTouched() {
                // A touch on the panel's input hides the keyboard and opens the login screen, with
                // no check of the login state here.
                hideKeyboard();
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
    }
}
