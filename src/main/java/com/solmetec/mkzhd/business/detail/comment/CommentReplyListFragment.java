/*
 * Shows one comment with its replies: a header built from the comment passed in the arguments, a
 * paged reply list from the base class, and an input bar under the list for posting a reply.
 * onCreate reads sourceId and commentBean from the arguments, and the view callbacks all rely on
 * them, so it must run first. requestPage serves the pages; for a logged-in user the first page
 * also merges in replies cached on the device. Header likes go through the base toggleLike and
 * reply-row likes through the overridden toggleLike. Both report back to onLikeResult, which
 * compares the stored clickedView with likeButton to tell the two apart. Sending goes through
 * refreshData to replyComment, and onReplyResult adds the new reply, bumps the count, tells the
 * host and caches it.
 */
package com.solmetec.mkzhd.business.detail.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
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

import rx.functions.Func2;
import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.ArrayListAdapter;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.fragment.BaseRxFragment;
import com.umeng.umzid.cache.FastClickUtils;
import com.umeng.umzid.cache.ListUtils;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.umeng.umzid.cache.DialogUtils;
import com.solmetec.library.utils.ImageQualityUtil;
import com.umeng.umzid.cache.CalendarUtils;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.addpic.ViewPicActivity;
import com.solmetec.mkzhd.bean.CommentAddResult;
import com.solmetec.mkzhd.bean.CommentBean;
import com.solmetec.mkzhd.bean.CommentListResult;
import com.solmetec.mkzhd.business.detail.comment.db.CommentCacheHelper;
import com.solmetec.mkzhd.business.detail.comment.face.FaceImageGetter;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.retrofit.ApiClient;
import com.solmetec.mkzhd.common.utils.FaceUtils;
import com.solmetec.mkzhd.common.views.EditTextWithClearButton;
import com.solmetec.mkzhd.emtion.EmotionFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * 评论回复列表
 */
public class CommentReplyListFragment extends BaseCommentListFragment<CommentListResult> implements View.OnClickListener {

    /**
     * Comes from the extra_scroll_sub argument. When true, a refresh that returns replies scrolls
     * the list so the header's count title moves up.
     */
    private boolean scrollToReply = false;

    /**
     * The parent comment, read once in onCreate. Its comment id keys every request, and its reply
     * count is raised locally after each successful post.
     */
    private CommentBean commentBean;
    /**
     * Header like count and state, seeded from commentBean in onCreate and changed only by the
     * header path of onLikeResult. liked is also passed as the delete flag, so true means the next
     * header tap unlikes.
     */
    private int likeCount;
    private boolean liked;
    /**
     * The like view and row tapped last, kept so onLikeResult can re-enable that view and update
     * that adapter row. A newer tap overwrites them, so just one pending like is tracked.
     */
    private View clickedView;
    private int clickedPosition;
    /**
     * The header's "全部评论 (n)" title. Its top offset drives both scrollToCommentTitle and the
     * placement of the empty-list hint.
     */
    private TextView commentCountView;
    private TextView replyCountView;
    protected EditTextWithClearButton inputEditText;//回复输入框
    private TextView sendButton;//发送按钮
    /**
     * Stays hidden from onActivityCreated until showData runs, and is hidden again by handleError.
     */
    private View inputBar;
    /**
     * Created lazily by updateVisibleItems when the first page is empty, and hidden again by
     * refreshData once a reply is sent.
     */
    private TextView hintView;
    /**
     * Set only when the attached context implements the interface, and cleared in onDetach so no
     * callback reaches a detached host.
     */
    private ReplyCountListener replyCountListener;
    
    //表情输入框
    public EmotionFragment emotionFragment;
    /**
     * The header's like button, compared by reference with clickedView in onLikeResult to detect a
     * header like.
     */
    private TextView likeButton;

    /**
     * Called with the parent comment's new reply count after a successful post, and only when the
     * adapter is a CommentListAdapter.
     */
    public interface ReplyCountListener {
        void onReplyCountChanged(int count);
    }

    public CommentReplyListFragment() {
        Color.parseColor("#FF5700");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base list gets height 0 with weight 1, so it fills whatever space is left above the
        // input bar, which keeps its content height.
        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
        contentLayout.addView(contentView, params);

        // Inflated with the container only for layout params. It is attached to contentLayout by
        // hand below.
        inputBar = inflater.inflate(R.layout.frag_comment_reply_input, container, false);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(inputBar, params);
        
        //显示表情面板
        showEmotionPanel(contentView);
        return contentLayout;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // getArguments must hold extra_comment. Without it commentBean is null and the isMyLike
        // call below throws.
        super.onCreate(savedInstanceState);
        sourceId = getArguments().getString("extra_comic_id");
        commentBean = (CommentBean) getArguments().getSerializable("extra_comment");
        scrollToReply = getArguments().getBoolean("extra_scroll_sub");
        liked = commentBean.isMyLike();
        likeCount = commentBean.getLikeCount();
    }

    @Override
    protected ArrayListAdapter<CommentBean> createAdapter() {
        // Builds the reply-row adapter and routes its like taps through the login check into the
        // overridden toggleLike.
        final CommentListAdapter adapter = new CommentListAdapter(getContext(), requestManager, sourceId, true);
        adapter.setOnLikeClickListener(new CommentListAdapter.OnLikeClickListener() {
            @Override
            public void onLikeClick(View v, int position, CommentBean item) {
                // Position and view are stored before the login check so onLikeResult can find
                // the row once the request returns.
                clickedPosition = position;
                clickedView = v;
                if (!UserManager.getInstance().isLoggedIn()) {
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 101);
                } else {
                    // The row's current like state becomes the delete flag, and its reply id is
                    // used as the sub id.
                    final CommentBean bean = adapter.getComment(position);
                    toggleLike(bean.isMyLike(), bean.getCommentReplyId());
                }
            }
        });
        return adapter;
    }

    @Override
    protected void toggleLike(boolean delete, String subId) {
        final UserManager userManager = UserManager.getInstance();
        if (delete) {
            ApiClient.getInstance(getContext()).unlikeCommentReply(userManager.getUid(), userManager.getSign(), sourceId, commentBean.getCommentId(), subId)
                    .compose(this.<BaseResult>bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BaseResult>() {
                        @Override
                        public void call(BaseResult result) {
                            if (result.isSuccess()) {
                                onLikeResult(null, false);
                                DialogUtils.showToast(getContext(), result.getMessage(), false);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onLikeResult(throwable, false);
                            DialogUtils.showToast(getContext(), R.string.mkz_comment_cancel_like_failure, false);
                        }
                    });
        } else {
            ApiClient.getInstance(getContext()).likeCommentReply(userManager.getUid(), userManager.getSign(), sourceId, commentBean.getCommentId(), subId)
                    .compose(this.<BaseResult>bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BaseResult>() {
                        @Override
                        public void call(BaseResult result) {
                            // Code "199" is handled the same as success, so the row is marked
                            // liked.
                            if (result.isSuccess() || "199".equals(result.getCode())) {
                                onLikeResult(null, true);
                                DialogUtils.showToast(getContext(), result.getMessage(), false);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On error the flag passed is the action tried. onLikeResult only
                            // checks the error for reply rows; for the header button it still
                            // flips the state.
                            onLikeResult(throwable, true);
                            DialogUtils.showToast(getContext(), R.string.mkz_comment_submit_like_failure, false);
                        }
                    });
        }

    }

    @Override
    protected Observable<CommentListResult> requestPage(final int pn, int rn) {
        Map<String, String> params = new HashMap<>();
        params.put("comic_id", sourceId);
        params.put("comment_id", commentBean.getCommentId());
        // Emits a result with no items and a count of 0. It stands in for the network when no
        // request should be made.
        Observable<CommentListResult> empty = Observable.fromCallable(new Callable<CommentListResult>() {
            @Override
            public CommentListResult call() throws Exception {
                ArrayList<CommentBean> commentList = new ArrayList<>();
                return new CommentListResult(commentList, 0);
            }
        });

        Observable<CommentListResult> networkResult = ApiClient.getInstance(getContext()).getCommentReplyList(pn, rn, params);
        if (pn > 1) {
            return networkResult;
        }

        // isLoggedOut is checked here, not isLoggedIn. Cached replies are looked up by the current
        // uid, source id and parent comment id.
        if(!UserManager.getInstance().isLoggedOut()){

            //拉取数据库中刚评论的消息，与网络进行合并
            Observable<List<CommentBean>> localrResult = Observable.fromCallable(new Callable<List<CommentBean>>() {
                @Override
                public List<CommentBean> call() throws Exception {
                    String userId = UserManager.getInstance().getUid();
                    return CommentCacheHelper.loadReplies(userId, sourceId, commentBean.getCommentId());
                }
            });
        
            // A reply count of 0 skips the network request and relies on the cache alone.
            if (commentBean.getReplyCount() > 0) {
                return Observable.zip(networkResult, localrResult,new Func2<CommentListResult, List<CommentBean>, CommentListResult>() {
                    @Override
                    public CommentListResult call(CommentListResult data, List<CommentBean> localData) {
                        // With nothing cached, the network result passes through unchanged.
                        if (ListUtils.isEmpty(localData)) {
                            return data;
                        }

                        //合并
                        List<CommentBean> commentBeans = data.getDataList(pn);
                        if (ListUtils.isEmpty(commentBeans)) {
                            // An empty network page is replaced by the cached list, and the count
                            // becomes the cache size.
                            return new CommentListResult(localData, localData.size());
                        } else {
                            List<CommentBean> result = new ArrayList<>();
                            for (CommentBean bean : localData) {
                                boolean exist = false;
                                for (CommentBean bean1 : commentBeans) {
                                    if (TextUtils.equals(bean.getCommentId(), bean1.getCommentId())) {
                                        exist = true;
                                        break;
                                    }
                                }
                                if (!exist) {
                                    result.add(bean);
                                }
                            }
                            // Cached replies not already in the page come first, then the whole
                            // network page.
                            result.addAll(commentBeans);
                            // The total stays the network count and does not include the cached
                            // extras added above.
                            return new CommentListResult(result, data.getCount());
                        }
                    }
                });
            }
            // The same merge as above, but against the empty result, so no network request is
            // made.
            return Observable.zip(empty, localrResult, new Func2<CommentListResult, List<CommentBean>, CommentListResult>() {
                @Override
                public CommentListResult call(CommentListResult data, List<CommentBean> localData) {
                    if (ListUtils.isEmpty(localData)) {
                        return data;
                    }

                    //合并
                    List<CommentBean> commentBeans = data.getDataList(pn);
                    if (ListUtils.isEmpty(commentBeans)) {
                        return new CommentListResult(localData, localData.size());
                    } else {
                        List<CommentBean> result = new ArrayList<>();
                        for (CommentBean bean : localData) {
                            boolean exist = false;
                            for (CommentBean bean1 : commentBeans) {
                                if (TextUtils.equals(bean.getCommentId(), bean1.getCommentId())) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                result.add(bean);
                            }
                        }
                        result.addAll(commentBeans);
                        return new CommentListResult(result, data.getCount());
                    }
                }
            });
        }else{
            return  networkResult;
        }
    }

    @Override
    protected void handleError(Throwable error, boolean clear, boolean resetState) {
        // Hidden before the base class shows its error state, so no input is offered without
        // loaded data.
        inputBar.setVisibility(View.GONE);
        super.handleError(error,clear,resetState);
    }

    @Override
    protected void showData(CommentListResult result, boolean isRefresh) {
        // The base class applies the data first. The input bar then appears for any successful
        // load, empty or not.
        super.showData(result, isRefresh);
        inputBar.setVisibility(View.VISIBLE);
        List<CommentBean> dataList = extractList(result, pageIndex);
        // An empty first page swaps in a new adapter with no items and shows the hint under the
        // header. The hint's offset is read from a runnable posted to the list's queue, so it runs
        // after the pending layout.
        if (isRefresh && ListUtils.isEmpty(dataList)) {
            ArrayListAdapter<CommentBean> adapter = createAdapter();
            adapter.setItems(new ArrayList<CommentBean>());
            setAdapter(adapter);
            showState(1);
            getListView().post(new Runnable() {
                @Override
                public void run() {
                    int top = commentCountView.getTop();
                    updateVisibleItems(top);
                }
            });
            return;
        }
        
        // The scroll is posted for the same reason, so the title's top is read after layout. It
        // happens only on a refresh.
        if (isRefresh && scrollToReply) {
            if(commentCountView!=null){
                getListView().post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToCommentTitle();
                    }
                });
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Opens the attached image full size, with a scale-up animation that starts from the
        // centre of the tapped view at 0×0 size.
        if(v.getId() == R.id.comic_img){//点击图片大图查看
            Intent intent = new Intent(getActivity(), ViewPicActivity.class);
            intent.putExtra("url", commentBean.getImage());
            ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeScaleUpAnimation(v, v.getWidth() / 2, v.getHeight() / 2, 0, 0);
            ContextCompat.startActivity(getActivity(), intent, transitionActivityOptions.toBundle());
        }else{
            final Object body = v.getTag();
            if (body instanceof CommentBean) {
            }
        }
        // The header like stores its view as clickedView, so onLikeResult takes the header path.
        // liked is the delete flag and the parent's own comment id is the target.
        if (v.getId() == R.id.comment_like_img) {//点赞
            clickedView = v;
            if (UserManager.getInstance().isLoggedIn()) {
                super.toggleLike(liked, commentBean.getCommentId());
            } else {
                startActivityForResult(new Intent(getContext(), LoginActivity.class), 101);
            }
        } else if (v.getId() == R.id.comment_reply_num) {//回复框
            showSoftInput2();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the input bar until the first successful showData.
        inputBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 101 is the code both like paths use to start login. The adapter is reloaded
        // after the retried like.
        super.onActivityResult(requestCode, resultCode, data);
        //登录成功后继续点赞
        if (requestCode == 101 && resultCode == 32) {
            // Likes the parent comment by its own id through the base class, as onClick does.
            super.toggleLike(liked, commentBean.getCommentId());
            if (getAdapter() instanceof CommentListAdapter) {
                ((CommentListAdapter) getAdapter()).reload();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // inflater is inherited from the base class. The header is inflated against the list for
        // layout params but not attached to it.
        View headerView = inflater.inflate(R.layout.frag_comment_reply_header, getListView(), false);
        headerView.setTag(commentBean);
        headerView.setOnClickListener(this);
        coverImage = (ImageView) headerView.findViewById(R.id.comic_img);
        coverImage.setOnClickListener(this);
        bindHeader(headerView);
        getListView().addHeaderView(headerView);
        getListView().setFooterDividersEnabled(true);
        getListView().setHeaderDividersEnabled(false);
        inputEditText = (EditTextWithClearButton) inputBar.findViewById(R.id.comment_input);
        inputEditText.setHint(emptyHint);
        // On a touch down while logged out, the keyboard is hidden, login opens and true is
        // returned, so the touch is reported as handled. Other touches return false.
        inputEditText.setMtOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (UserManager.getInstance().isLoggedOut()) {
                        hideSoftInput();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        return true;
                    } else {
                        inputEditText.setHint(emptyHint);
                    }
                }
                return false;
            }
        });
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is enabled only while the field holds text. Whitespace counts as text here.
                if (TextUtils.isEmpty(s)) {
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(getResources().getColor(R.color.text_down));
                } else {
                    sendButton.setEnabled(true);
                    sendButton.setTextColor(getResources().getColor(R.color.textTitleColor));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        
        sendButton = (TextView) inputBar.findViewById(R.id.send_comment);
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refreshData posts the reply, so the send button and the emotion panel's send use
                // the same path.
                refreshData();
            }
        });
        // The focus request is posted to the main thread's queue, so it runs after view creation
        // has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                inputEditText.setFocusable(true);
                inputEditText.setFocusableInTouchMode(true);
                inputEditText.requestFocus();
            }
        });
    }

    private void bindHeader(View header) {
        // Fills the header from commentBean. The badge follows a fixed order of author, then
        // official, then VIP, and the first match wins.
        ImageView avatar = (ImageView) header.findViewById(R.id.comment_img);
        TextView userName = (TextView) header.findViewById(R.id.comment_user_name);
        ImageView identify = (ImageView) header.findViewById(R.id.comment_identify);
        // This local variable hides the coverImage field. Both refer to the same comic_img view in
        // the header.
        ImageView coverImage = (ImageView) header.findViewById(R.id.comic_img);
        TextView coverGif = (TextView) header.findViewById(R.id.comic_gif);
        likeButton = (TextView) header.findViewById(R.id.comment_like_img);
        TextView timeText = (TextView) header.findViewById(R.id.comment_time);
        TextView contentText = (TextView) header.findViewById(R.id.comment_title);
        View lineView = header.findViewById(R.id.commment_line);

        // The avatar URL gets the "!avatar-100" suffix and is loaded at 28dp.
        ImageQualityUtil.loadImageWithOverride(getContext(), ImageQualityUtil.buildImageUrl(commentBean.getAvatar(), "!avatar-100"), avatar, DensityUtils.dp2px(getContext(), 28));

        userName.setText(commentBean.getUserName());
        ImageView cmtMedialistImg=(ImageView)header.findViewById(R.id.cmt_medailist_img);
        cmtMedialistImg.setVisibility(View.GONE);
        if(commentBean.isIdentify()){
            identify.setImageResource(R.mipmap.ic_cmt_author);
            identify.setVisibility(View.VISIBLE);
            userName.setTextColor(getResources().getColor(R.color.textBlackColor));
        }else if(commentBean.isOfficial()){
            identify.setImageResource(R.mipmap.ic_login_official);
            identify.setVisibility(View.VISIBLE);
            userName.setTextColor(getResources().getColor(R.color.textBlackColor));
        } else if(commentBean.isVip()){
            identify.setImageResource(R.mipmap.ic_vip);
            identify.setVisibility(View.VISIBLE);
            userName.setTextColor(getResources().getColor(R.color.textSelected));
        } else {
            identify.setVisibility(View.GONE);
            userName.setTextColor(getResources().getColor(R.color.textBlackColor));
        }

        // The initial like look comes from commentBean. Later changes go through onLikeResult
        // using liked and likeCount.
        if (commentBean.isMyLike()) {
            likeButton.setTextColor(getResources().getColor(R.color.textTitleColor));
            likeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_liked, 0);
        } else {
            likeButton.setTextColor(getResources().getColor(R.color.textBlackColor));
            likeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_like, 0);
        }
        likeButton.setVisibility(View.VISIBLE);
        likeButton.setOnClickListener(this);
        likeButton.setText(String.valueOf(commentBean.getLikeCount()));
        replyCountView = (TextView) header.findViewById(R.id.comment_reply_num);
        replyCountView.setText(String.valueOf(commentBean.getReplyCount()));
        replyCountView.setOnClickListener(this);
        replyCountView.setVisibility(View.GONE);//不显示评论数
        if (TextUtils.isEmpty(commentBean.getImage())) {
            coverImage.setVisibility(View.GONE);
        } else {
            coverImage.setVisibility(View.VISIBLE);
            // The width is fixed at 150dp and the height follows the aspect ratio. For sizes [600,
            // 900] the height is 900/600 × 150dp = 225dp in pixels. A zero in either size keeps
            // the layout's own params.
            int[] areas = ImageQualityUtil.parseImageSize(commentBean.getImage());
            if (areas[0] != 0 && areas[1] != 0) {
                float maxWidth = DensityUtils.dp2px(getActivity(), 150);
                float maxHeight = (float) areas[1] / areas[0] * maxWidth;
                ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
                layoutParams.width = (int) maxWidth;
                layoutParams.height =(int) maxHeight;
                coverImage.setLayoutParams(layoutParams);
            }
            // The GIF label depends only on the URL ending in ".gif".
            if (commentBean.getImage().endsWith(".gif")) {
                coverGif.setVisibility(View.VISIBLE);
            } else {
                coverGif.setVisibility(View.GONE);
            }
            ImageQualityUtil.loadImageWithFallback(getActivity(), ImageQualityUtil.buildImageUrl(commentBean.getImage(), "!cover-400-x"), R.drawable.pic_loader_empty_square, coverImage);
        }

        // The creation time is in seconds. Multiplying by 1000L gives milliseconds in long
        // arithmetic, so large values cannot overflow an int.
        String timeString = CalendarUtils.getDateFormat("yyyy-MM-dd HH:mm").format(commentBean.getCreateTime() * 1000L);
        timeText.setText(timeString);

        FaceImageGetter faceImageGetter = new FaceImageGetter(requestManager, contentText);
        // Face tags are replaced before HTML parsing, and FaceImageGetter supplies the images for
        // the resulting img tags.
        contentText.setText(Html.fromHtml(FaceUtils.getInstance().replaceFaceTags(commentBean.getContent()), faceImageGetter, null));

        commentCountView = (TextView) header.findViewById(R.id.comment_count_text);
        commentCountView.setText(String.format("全部评论 (%d)", commentBean.getReplyCount()));
        lineView.setVisibility(View.GONE);
    }

    @Override
    protected void onLikeResult(Throwable error, boolean result) {
        // A match means the header like button started the action. Its state is flipped only when
        // there is no error, and the adapter is not touched.
        if (likeButton == clickedView) {
            if (error != null) {
                clickedView.setEnabled(true);
                return;
            }
            liked = result;
            if (result) {
                likeCount++;
                likeButton.setText(String.valueOf(likeCount));
                likeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_liked, 0);
            } else {
                likeCount--;
                likeButton.setText(String.valueOf(likeCount));
                likeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_like, 0);
            }
            clickedView.setEnabled(true); //点击结束，启用按钮
            return;
        }
        // Reply-row path: the tapped view is always re-enabled, but the adapter row changes only
        // when there was no error.
        if (clickedView != null) {
            clickedView.setEnabled(true); //点击结束，启用按钮
        }
        if (error == null) {
            if (getAdapter() instanceof CommentListAdapter) {
                ((CommentListAdapter) getAdapter()).setLiked(clickedPosition, result);
            }
        }
    }

    @Override
    protected void onReplyResult(Throwable error, CommentAddResult result, String content) {
        if (error == null) {
            if (result.isSuccess()) {
                DialogUtils.showToast(getContext(), result.getMessage(), false);
                inputEditText.setText("");
                UserManager user = UserManager.getInstance();
                // This local variable hides the field. this.commentBean below is still the parent
                // comment.
                CommentBean commentBean = result.getData();
                commentBean.setUid(user.getUid());
                String userNickName = user.getUserInfo().getNickname();
                if (TextUtils.isEmpty(userNickName)) {
                    userNickName = user.getUserInfo().getUsername();
                }
                // The reply is stamped with the parent's comment id. That is the id requestPage's
                // merge compares cached and network entries by.
                commentBean.setCommentId(this.commentBean.getCommentId());
                commentBean.setUsername(userNickName);//昵称
                commentBean.setAvatar(user.getUserInfo().getAvatar());
                commentBean.setContent(content);
                commentBean.setIsVip(user.isVip());
                this.commentBean.setReplyCount(this.commentBean.getReplyCount() + 1);
                if (replyCountView != null) {
                    // replyCountView is kept hidden by bindHeader, so this update only keeps its
                    // text current.
                    replyCountView.setText(String.valueOf(this.commentBean.getReplyCount()));
                }
                if (getAdapter() instanceof CommentListAdapter) {
                    ((CommentListAdapter) getAdapter()).addComment(commentBean);
                    if (replyCountListener != null) {
                        replyCountListener.onReplyCountChanged(this.commentBean.getReplyCount());
                    }
                }
                //插入数据库
                CommentCacheHelper.saveCommentAsync(user.getUid(), sourceId, commentBean);
            } else {
                DialogUtils.showToast(getContext(), result.getMessage(), false);
            }
        }
    }

    protected void hideSoftInput() {
        // Any exception is swallowed. For example, after detach getActivity() returns null and the
        // call throws, and nothing happens.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
    }

    private void showSoftInput2() {
        try {
            // SHOW_IMPLICIT asks for the keyboard without forcing it.
            InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {

        }
    }

    @Override
    protected void refreshData() {
        if (FastClickUtils.isFastClick()) {
            return;
        }
        replyComment(commentBean.getCommentId(), inputEditText.getText().toString());
        if (hintView != null) {
            hintView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void showEmptyState() {
    }

    private void scrollToCommentTitle() {
        // Scrolls the list by the title's top offset, which moves it to the top of the list when
        // the list starts unscrolled.
        int top = commentCountView.getTop();
        getListView().scrollBy(0, top);
    }

    private void updateVisibleItems(int top) {
        // The hint is built once and placed in stateContainer 70dp below the given top offset.
        // Later calls only make it visible again.
        if (hintView == null) {
            Context context = getContext();
            hintView = new TextView(context);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            hintView.setTextColor(ContextCompat.getColor(context, R.color.text_content));
            SpannableString hint = new SpannableString("此时此刻，来一发骚评论可好？");
            int hintColor = ContextCompat.getColor(context, R.color.textTitleColor);
            // Colours from index 5 to the end of the 14-character hint string.
            hint.setSpan(new ForegroundColorSpan(hintColor), 5, 14, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            hintView.setText(hint);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.topMargin = top + DensityUtils.dp2px(context, 70);
            stateContainer.addView(hintView, params);
        } else {
            hintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null when the adapter is not a CommentListAdapter.
     */
    public List<CommentBean> getCommentList() {
        if (getAdapter() instanceof CommentListAdapter) {
            return ((CommentListAdapter) getAdapter()).getComments();
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ReplyCountListener) {
            replyCountListener = (ReplyCountListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        replyCountListener = null;
    }

    /**
     * The header like count, including local changes made by onLikeResult.
     */
    public int getLikeCount() {
        return likeCount;
    }

    @Override
    protected void onListScrollStateChanged(AbsListView view, int scrollState) {
        super.onListScrollStateChanged(view, scrollState);
        // Any scroll state change hides the keyboard.
        hideSoftInput();
    }

    /**
     * Set in onViewCreated to the header's comic_img view, which also gets this fragment as its
     * click listener.
     */
    ImageView coverImage;
    
    public void showEmotionPanel(View contentView) {
        // 显示表情面板
        Bundle bundle = new Bundle();
        bundle.putBoolean("bind_to_edittext", true);
        bundle.putBoolean("hide bar's editText and btn", false);
        emotionFragment = (EmotionFragment) BaseRxFragment.newFragment(EmotionFragment.class, bundle);
        emotionFragment.setBindView(contentView);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_emotionview_main,emotionFragment);
        transaction.addToBackStack(null);
        transaction.commit();
        emotionFragment.setListener(new EmotionFragment.EmotionCallback() {
            @Override
            public void onHintChanged(String hint) {
                inputEditText.setHint(hint);
            }

            @Override
            public void onTextChanged2(String text) {
                inputEditText.setText(text);
            }

            @Override
            public void onInputTouched() {
                hideSoftInput();
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }

            @Override
            public void onSendClick() {
                refreshData();
            }
        });


    }

}
