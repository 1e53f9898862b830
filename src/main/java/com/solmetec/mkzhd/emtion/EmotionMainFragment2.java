/*
 * Runs the comment bar beneath an article: an emoji keyboard, a like button and a comment counter.
 * onCreateView reads the arguments, binds the views, wires an EmotionKeyboard helper to the
 * layout, and builds the emoji pages and tab strip. It then fetches the like status and the like
 * count. Sending a comment checks login, length and the time since the last send, then posts it.
 * On success it hands a locally built comment to the CommentActionListener and bumps the counter.
 * The listener must be set before users can tap, since most handlers call it without a null check.
 */
package com.solmetec.mkzhd.emtion;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.fragment.BaseRxFragment;
import com.solmetec.library.utils.AnimUtils;
import com.umeng.umzid.cache.DialogUtils;
import com.umeng.umzid.cache.Prefs;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.Bean;
import com.solmetec.mkzhd.bean.find.FindCommentBean;
import com.solmetec.mkzhd.bean.find.FindCommentSuccessBean;
import com.solmetec.mkzhd.bean.find.LikeBean;
import com.solmetec.mkzhd.bean.find.LikeCountBean;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.retrofit.ApiClient;
import com.solmetec.mkzhd.common.utils.FaceUtils;
import com.solmetec.mkzhd.common.views.EditTextWithClearButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情页
 */
public class EmotionMainFragment2 extends BaseRxFragment {

    /**
     * Assigned only at the end of the keyboard wiring in onCreateView; the touch and send handlers
     * read this field.
     */
    private EmotionKeyboard keyboardHelper;
    private NoHorizontalScrollerViewPager emotionPager;
    private RecyclerView emotionRecyclerView;
    private LinearLayout inputBarLayout;
    private LinearLayout hiddenBarLayout;
    private ImageView deleteButton;
    private EmotionTabAdapter emotionAdapter;
    private EditTextWithClearButton commentInput;
    protected Bundle arguments;
    /**
     * Shown as the input hint once a logged-in user presses the field; until then the hint is the
     * shorter prompt set in onCreateView.
     */
    public String commentHint = "是时候来发骚评论了~";
    /**
     * Index of the highlighted tab, which equals the visible emoji page; it is mirrored in the
     * CURRENT_POSITION_FLAG preference.
     */
    private int selectedPosition = 0;
    /**
     * Read from the bind_to_edittext argument. When true, the keyboard helper and
     * EmotionInputHelper target commentInput and the ct_panel; otherwise they target
     * fallbackEditText and the hidden_panel.
     */
    private boolean bindToEditText = true;
    /**
     * Read from an argument; bindViews uses it to show either the input bar or the hidden bar.
     */
    private boolean hideInputBar = false;
    /**
     * Cast to EditText wherever bindToEditText is false, so in that mode it must hold an EditText.
     */
    private View fallbackEditText;
    private TextView sendButton;
    /**
     * Emoji grid pages in tab order, so entry i belongs to tab i.
     */
    List<Fragment> fragments = new ArrayList<Fragment>();
    private TextView likeButton;
    private TextView commentCountView;
    CommentActionListener listener;
    /**
     * Current like state. The like button passes it to toggleLike to choose between liking and
     * unliking.
     */
    private boolean liked = false;
    /**
     * Wall-clock milliseconds of the last accepted send. It starts at 0, so the first send always
     * passes the 2500 ms interval check.
     */
    private long lastSubmitTime = 0;
    /**
     * Raw article_id argument, which may be a path; getArticleId reduces it to the bare id used in
     * every request.
     */
    private String articleId;

    /**
     * Takes the last '/'-separated segment and strips ".html". For example, "a/b/12345.html"
     * becomes "12345". A null or empty id, or one made only of slashes (split then yields no
     * elements), gives "".
     */
    private String getArticleId() {
        if (TextUtils.isEmpty(articleId)) return "";
        String[] ids = articleId.split("/");
        if (ids.length == 0) return "";
        return ids[ids.length - 1].replace(".html", "");
    }

    /**
     * Fetches the article's like count on the io scheduler and applies it on the main thread,
     * bound to the fragment lifecycle. Errors are ignored, so the label keeps its previous text.
     */
    private void loadLikeCount() {
        ApiClient.getInstance(getContext()).getLikeCount(getArticleId()).compose(this.<LikeCountBean>bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LikeCountBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(LikeCountBean likeCountBean) {
                        setLikeCount(likeCountBean.getLike_count());
                    }
                });
    }

    /**
     * Builds one page per face group plus a leading default page. Page 0 gets type 1; page p ≥ 1
     * gets type 2 with location p, so it belongs to group p-1. With 3 groups this makes 4 pages.
     * The list is cleared first, so calling this again does not duplicate pages.
     */
    private void initEmotionPages() {
        fragments.clear();
        for (int position = 0; position < FaceUtils.getInstance().getGroups().size() + 1; position++) {
            Bundle bundle = new Bundle();
            if (position == 0) {
                bundle.putInt("EMOTION_MAP_TYPE", 1);
            } else {
                bundle.putInt("EMOTION_MAP_TYPE", 2);
                bundle.putInt("EMOTION_MAP_TLOCATION", position);
            }

            EmotionGridFragment fragment = (EmotionGridFragment) BaseRxFragment.newFragment(
                    EmotionGridFragment.class, bundle);
            fragments.add(fragment);
        }
        EmotionFragmentAdapter emotionPagerAdapter = new EmotionFragmentAdapter(getChildFragmentManager(),
                fragments);

        emotionPager.setAdapter(emotionPagerAdapter);
    }

    /**
     * Treats an empty label as 0, because setCommentCount shows zero as blank. So "" becomes "1"
     * and "9" becomes "10". The label must otherwise hold a plain integer, or parseInt throws.
     */
    public void incrementCommentCount() {
        String s = commentCountView.getText().toString();
        if (TextUtils.isEmpty(s)) s = "0";
        int count = Integer.parseInt(s);
        commentCountView.setText((count + 1) + "");
    }

    /**
     * Does nothing without a logged-in uid. Otherwise it loads the user's liked articles and marks
     * this article liked on the first id match. It only ever sets liked to true, never back to
     * false.
     */
    public void checkLikeStatus() {
        final UserManager userManager = UserManager.getInstance();
        if (TextUtils.isEmpty(userManager.getUid())) return;

        ApiClient.getInstance(getContext()).getLikedArticles(userManager.getUid(), userManager.getSign())
                .compose(this.<List<LikeBean>>bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<LikeBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<LikeBean> likeBeen) {
                        for (LikeBean bean : likeBeen) {
                            if (bean.getArticle_id().equals(getArticleId())) {
                                setLiked(true);
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Builds one tab per page, so this method runs initEmotionPages first. It then installs the
     * single-row horizontal tab strip and starts the like status and like count requests.
     */
    protected void initEmotionGrid() {
        initEmotionPages();
        List<EmotionTab> datas = new ArrayList<>();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == 0) {
                EmotionTab emotion = new EmotionTab();
                emotion.iconId = getResources().getDrawable(R.drawable.biaoqing_mao);
                emotion.selected = true;
                datas.add(emotion);
            } else {
                EmotionTab emotion = new EmotionTab();
                // Tab i shows the cover of group i-1, matching the page offset. The local drawable
                // is set alongside it.
                emotion.iconUrl = FaceUtils.getInstance().getGroups().get(i - 1).cover;
                emotion.iconId = getResources().getDrawable(R.drawable.view_back_btn_shift);

                int index = i;
                String desc = "公司表情" + index;
                emotion.selected = false;
                datas.add(emotion);
            }
        }

        // Resets the stored position to tab 0 so that the first tab click clears the correct
        // highlight.
        selectedPosition = 0;
        Prefs.getPreferences(getActivity(), "CURRENT_POSITION_FLAG")
                .edit().putInt("CURRENT_POSITION_FLAG", selectedPosition).commit();
        emotionAdapter = new EmotionTabAdapter(getActivity(), datas);
        emotionRecyclerView.setHasFixedSize(true);
        emotionRecyclerView.setAdapter(emotionAdapter);
        emotionRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),
                1, RecyclerView.HORIZONTAL, false));
        emotionAdapter.setOnTabClickListener(new EmotionTabAdapter.OnEmotionTabClickListener() {
            @Override
            public void onItemClick(View v, int position, List<EmotionTab> datas) {
                // The previous tab is read back from preferences rather than from
                // selectedPosition. For example, with tab 0 highlighted, a click on tab 2
                // unhighlights 0, highlights 2 and stores 2. Both rows are redrawn, and the pager
                // jumps to page 2 without animation.
                int oldPosition = Prefs.getPreferences(getActivity(), "CURRENT_POSITION_FLAG")
                        .getInt("CURRENT_POSITION_FLAG", 0);
                datas.get(oldPosition).selected = false;
                selectedPosition = position;
                datas.get(selectedPosition).selected = true;

                Prefs.getPreferences(getActivity(), "CURRENT_POSITION_FLAG")
                        .edit().putInt("CURRENT_POSITION_FLAG", selectedPosition).commit();
                emotionAdapter.notifyItemChanged(oldPosition);
                emotionAdapter.notifyItemChanged(selectedPosition);
                emotionPager.setCurrentItem(position, false);
            }

            @Override
            public void onItemLongClick(View v, int position, List<EmotionTab> datas) {

            }
        });

        checkLikeStatus();
        loadLikeCount();
    }

    /**
     * Empty hook, called after the keyboard helper is set up and before the emoji grid is built.
     */
    protected void initViews() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.emotion_keyboard_main, container, false);
        // Arguments are required here; a fragment created without them fails on the next line.
        arguments = getArguments();
        hideInputBar = arguments.getBoolean("hide bar's editText and btn");
        bindToEditText = arguments.getBoolean("bind_to_edittext");
        articleId = arguments.getString("article_id");
        // Must run after hideInputBar is read, because bindViews uses it to pick which bar is
        // visible.
        bindViews(rootView);
        // This local shadows the field until it is copied into it a few lines below.
        EmotionKeyboard keyboardHelper = EmotionKeyboard.newInstance(getActivity());
        keyboardHelper.bindContentArea(rootView.findViewById(R.id.content));
        keyboardHelper.bindFocusArea(rootView.findViewById(R.id.rl_comment_bar));
        keyboardHelper.bindTopBar((View) rootView.findViewById(R.id.like_count));
        keyboardHelper.bindBottomBar(rootView.findViewById(R.id.comment_count));
        keyboardHelper.bindEditText(bindToEditText ? commentInput : (EditText) fallbackEditText);
        keyboardHelper.bindEditText(bindToEditText ? commentInput : (EditText) fallbackEditText);
        // The emoji panel chosen here must match the input chosen by bindToEditText.
        keyboardHelper.bindContentView(rootView.findViewById(bindToEditText ? R.id.ct_panel : R.id.hidden_panel));
        keyboardHelper.setAdjustResizeMode();
        this.keyboardHelper = keyboardHelper;
        initViews();
        initEmotionGrid();
        // The emoji input helper gets the same target input as the keyboard helper, so emojis land
        // in the same field that the keyboard edits.
        EmotionInputHelper editTextBinder = EmotionInputHelper.getInstance(getActivity());
        if (bindToEditText) {
            editTextBinder.setEditText(commentInput);
        } else {
            editTextBinder.setEditText((EditText) fallbackEditText);
            keyboardHelper.bindEditText((EditText) fallbackEditText);
        }
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The send button is enabled only while the input has text; its colour switches
                // between grey and dark to match.
                if (TextUtils.isEmpty(charSequence)) {
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(getResources().getColor(R.color.c_d8d8d8));
                } else {
                    sendButton.setEnabled(true);
                    sendButton.setTextColor(getResources().getColor(R.color.c_202020));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        commentInput.setHint("来一发评论...");
        commentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A logged-out press asks the listener to log in. Returning true consumes the
                    // event, so the field never gains focus or opens the keyboard.
                    if (UserManager.getInstance().isLoggedOut()) {
                        if (listener != null) listener.onLoginRequired();
                        return true;
                    } else {
                        commentInput.setHint(commentHint);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // If the emoji panel is open when the finger lifts, the layout heights are
                    // restored and the panel is hidden. The weights are restored 200 ms later
                    // rather than at once.
                    if (keyboardHelper.contentView.isShown()) {
                        keyboardHelper.restoreLayoutHeights();
                        keyboardHelper.hideEmotionPanel(true);

                        commentInput.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                keyboardHelper.restoreLayoutWeights();
                            }
                        }, 200L);
                    }
                }
                // touch on the clear icon at the right edge empties the input
                if (event.getX() > commentInput.getWidth()
                        - commentInput.getPaddingRight()
                        - commentInput.clearDrawable.getIntrinsicWidth()) {
                    // For example, with a width of 600, right padding of 20 and an icon 40 wide,
                    // any touch with x > 540 clears the text. Returning false afterwards still
                    // lets the EditText handle the touch normally.
                    commentInput.setText("");
                    commentInput.hideClearDrawable();
                }
                return false;
            }
        });

        // Starts disabled; the text watcher enables it once the input is non-empty.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final UserManager userManager = UserManager.getInstance();
                if (TextUtils.isEmpty(userManager.getUid())) {
                    listener.onLoginRequired();
                    return;
                }

                // 判断评论内容长度
                String content = commentInput.getText().toString();
                // Length is measured by String.length, which counts UTF-16 units. "abc" is
                // rejected, as is anything over 200.
                if (TextUtils.isEmpty(content) || content.length() < 4 || content.length() > 200) {
                    DialogUtils.showToast(getContext(), "评论内容必须在4-200个字符之间", false);
                    return;
                }

                // 评论发布间隔判断
                long time = System.currentTimeMillis();
                // Taps within 2500 ms of the last accepted send are silently ignored.
                // lastSubmitTime is updated when the request is issued, not when it succeeds.
                if (time - lastSubmitTime > 2500) {
                    // The two trailing arguments, an empty string and "201", are passed to
                    // postComment unchanged.
                    ApiClient.getInstance(getContext()).postComment(userManager.getUid(), userManager.getSign(),
                            getArticleId(), commentInput.getText().toString(), "", "201")
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<FindCommentSuccessBean>() {
                                @Override
                                public void onCompleted() {
                                    // Runs after onNext, which has already read the input text.
                                    // Clearing it here therefore does not empty the comment handed
                                    // to the listener. The comment bar is then replaced by the
                                    // like and count views.
                                    keyboardHelper.hideEmotionPanel(false);
                                    keyboardHelper.hideKeyboard();
                                    commentInput.setText("");
                                    commentInput.clearFocus();
                                    rootView.findViewById(R.id.rl_comment_bar).setVisibility(View.GONE);
                                    rootView.findViewById(R.id.like_count).setVisibility(View.VISIBLE);
                                    rootView.findViewById(R.id.comment_count).setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(FindCommentSuccessBean findCommentSuccessBean) {
                                    // Builds the list entry locally from the returned comment id
                                    // and the current user, rather than fetching it again.
                                    FindCommentBean.ListBean comment = new FindCommentBean.ListBean();
                                    comment.setComment_id(findCommentSuccessBean.getComment_id());
                                    comment.setAvatar(userManager.getUserInfo().getAvatar());
                                    comment.setUsername(userManager.getUserInfo().getUsername());
                                    // The creation time is in seconds, not milliseconds.
                                    comment.setCreate_time((System.currentTimeMillis() / 1000) + "");
                                    comment.setLike_count("0");
                                    comment.setContent(commentInput.getText().toString());
                                    listener.onCommentPosted(comment);
                                    incrementCommentCount();
                                }
                            });
                    lastSubmitTime = time;
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a DEL key-down to each input that exists, so the emoji panel's delete key
                // removes the character before the cursor in whichever field is in use.
                if (fallbackEditText != null)
                    fallbackEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                commentInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        });
        return rootView;
    }

    /**
     * The parameter is the current state. false sends a like request; true sends an unlike
     * request. On success the listener receives the new state. This method itself changes neither
     * liked nor the like label.
     */
    private void toggleLike(boolean liked) {
        final UserManager userManager = UserManager.getInstance();
        if (TextUtils.isEmpty(userManager.getUid())) {
            listener.onLoginRequired();
            return;
        }

        if (liked == false) {
            ApiClient.getInstance(getContext()).likeArticle(userManager.getUid(), userManager.getSign(),
                    getArticleId())
                    .compose(this.<Bean>bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Bean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Bean bean) {
                            listener.onLikeChanged(true);
                        }
                    });
        } else {
            ApiClient.getInstance(getContext()).unlikeArticle(userManager.getUid(), userManager.getSign(),
                    getArticleId())
                    .compose(this.<Bean>bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Bean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Bean bean) {
                            listener.onLikeChanged(false);
                        }
                    });
        }
    }

    /**
     * An empty string or "0" shows a blank label; incrementCommentCount reads a blank as zero.
     */
    public void setCommentCount(String commentCount) {
        if (TextUtils.isEmpty(commentCount) || commentCount.equals("0")) {
            commentCountView.setText("");
        } else {
            commentCountView.setText(commentCount);
        }
    }

    /**
     * Looks up every view the other methods use. It must run before them, since they dereference
     * these fields.
     */
    protected void bindViews(View rootView) {
        emotionPager = (NoHorizontalScrollerViewPager) rootView.findViewById(R.id.emotion_pager);
        emotionRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_emotion_group);
        inputBarLayout = ((LinearLayout) rootView.findViewById(R.id.ll_inputbar));
        hiddenBarLayout = ((LinearLayout) rootView.findViewById(R.id.hidden_bar));
        commentInput = ((EditTextWithClearButton) rootView.findViewById(R.id.et_comment));
        deleteButton = ((ImageView) rootView.findViewById(R.id.iv_del));
        sendButton = ((TextView) rootView.findViewById(R.id.btn_send_comment));
        likeButton = ((TextView) rootView.findViewById(R.id.like_count));
        commentCountView = ((TextView) rootView.findViewById(R.id.comment_count));
        if (hideInputBar) {
            inputBarLayout.setVisibility(View.GONE);
            hiddenBarLayout.setVisibility(View.VISIBLE);
        } else {
            hiddenBarLayout.setVisibility(View.GONE);
            inputBarLayout.setVisibility(View.VISIBLE);
        }

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current state; toggleLike derives the opposite action from it.
                toggleLike(liked);
                AnimUtils.animate(likeButton);
            }
        });

        commentCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards counter taps to the listener.
                listener.onCountClick();
            }
        });
    }

    /**
     * setCompoundDrawables does not size drawables itself, so bounds are set to each icon's
     * minimum size first. Only the left drawable is replaced.
     */
    public void setLiked(boolean status) {
        if (status) {
            liked = true;
            Drawable like = getResources().getDrawable(R.drawable.ic_thumb_up);
            like.setBounds(0, 0, like.getMinimumWidth(), like.getMinimumHeight());
            likeButton.setCompoundDrawables(like, null, null, null);
        } else {
            liked = false;
            Drawable unlike = getResources().getDrawable(R.drawable.ic_unlike);
            unlike.setBounds(0, 0, unlike.getMinimumWidth(), unlike.getMinimumHeight());
            likeButton.setCompoundDrawables(unlike, null, null, null);
        }
    }

    /**
     * An empty label counts as 0. "5" becomes "6" when adding one, and "" becomes "-1" when
     * subtracting. The result is always written as a number, so "1" minus one shows "0" rather
     * than the blank that setLikeCount would give.
     */
    public void updateLikeCount(boolean plus) {
        String s = likeButton.getText().toString();
        if (TextUtils.isEmpty(s)) s = "0";
        int count = Integer.parseInt(s);
        if (plus) {
            likeButton.setText((count + 1) + "");
        } else {
            likeButton.setText((count - 1) + "");
        }
    }

    /**
     * Set this before the user can interact, because the send, like and counter handlers call it
     * directly.
     */
    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    /**
     * An empty string or "0" shows a blank label; updateLikeCount reads a blank as zero.
     */
    public void setLikeCount(String likeCount) {
        if (TextUtils.isEmpty(likeCount) || likeCount.equals("0")) {
            likeButton.setText("");
        } else {
            likeButton.setText(likeCount);
        }
    }

    /**
     * Callbacks to the host: a login is needed, a comment was posted (with the locally built
     * entry), the counter was tapped, and a like or unlike request succeeded.
     */
    public interface CommentActionListener {
        void onLoginRequired();

        void onCommentPosted(FindCommentBean.ListBean comment);

        void onCountClick();

        void onLikeChanged(boolean status);
    }
}
