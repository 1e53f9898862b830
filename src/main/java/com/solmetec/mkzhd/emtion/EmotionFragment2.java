/*
 * Bottom bar for an article page that combines a comment input with an emoji keyboard and collect
 * and comment-count buttons. onCreateView reads the arguments, finds the views, wires an
 * EmotionKeyboard, builds the emoji tab strip and pager, and then attaches the touch, send and
 * delete handlers; initEmotionTabs also starts the collect-state and like-count requests. Network
 * calls go through ApiManager on the io scheduler, and their results are observed on the main
 * thread. Outcomes reach the host through CommentActionListener, which must be set with
 * setCallback before the user can tap send, collect or comment. The selected tab index is kept
 * both in currentPosition and in a shared preference.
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

import com.solmetec.library.base.fragment.BaseRxFragment;
import com.umeng.umzid.cache.Prefs;
import com.solmetec.library.utils.AnimUtils;
import com.umeng.umzid.cache.ApiManager;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.Bean;
import com.solmetec.mkzhd.bean.find.FindCommentBean;
import com.solmetec.mkzhd.bean.find.FindCommentSuccessBean;
import com.solmetec.mkzhd.bean.find.LikeBean;
import com.solmetec.mkzhd.bean.find.LikeCountBean;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.solmetec.mkzhd.common.utils.FaceUtils;
import com.solmetec.mkzhd.common.views.EditTextWithClearButton;

import java.util.ArrayList;
import java.util.List;

public class EmotionFragment2 extends BaseRxFragment {

    private LinearLayout editBarBackground;
    private ImageView deleteButton;
    private TextView sendButton;
    /**
     * getArguments() must be non-null by onCreateView, which reads the hide-bar flag, the bind
     * flag and the article id from it.
     */
    protected Bundle arguments;
    private RecyclerView recyclerView;
    /**
     * Exactly one of inputLayout and editBarBackground is visible; initViews chooses which one
     * from hideEditBar.
     */
    private LinearLayout inputLayout;
    private NoHorizontalScrollerViewPager emotionPager;
    private EmotionTabAdapter tabAdapter;
    private EditTextWithClearButton editText;
    private EmotionKeyboard keyboard;
    /**
     * Raw "article_id" argument, which may be a path. getArticleId derives the id sent to the
     * server from it.
     */
    private String articleId;
    /**
     * When bindToEditText is false, this view replaces editText as the keyboard's content area and
     * edit target and as the helper's target. It is cast to EditText, so in that mode it must be
     * one.
     */
    private View contentView;

    /**
     * Pages for the emoji pager. Index 0 is the system set, and index i ≥ 1 is FaceUtils group
     * i-1. initEmotionTabs builds one tab per entry, so tab and page indices line up.
     */
    List<Fragment> fragments = new ArrayList<>();

    /**
     * Public so the host can change it. It replaces the default hint on the first touch by a
     * logged-in user.
     */
    public String commentHint = "是时候来发骚评论了~";

    /**
     * Selected tab index, mirrored in the CURRENT_POSITION_FLAG preference. The tab click handler
     * reads that preference back as the previous selection.
     */
    private int currentPosition = 0;
    private boolean bindToEditText = true;
    private boolean hideEditBar = false;

    /**
     * Changed only by setCollected. The collect button passes it to toggleCollect to choose
     * between add and cancel.
     */
    private boolean collected = false;
    private TextView collectCountView;
    private TextView commentCountView;

    CommentActionListener callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_emotion2, container, false);
        arguments = getArguments();
        // A missing key reads as false, which overrides the true default of bindToEditText. With
        // no arguments set, the edit bar shows and the keyboard binds to contentView.
        hideEditBar = arguments.getBoolean("hide bar's editText and btn");
        bindToEditText = arguments.getBoolean("bind_to_edittext");
        articleId = arguments.getString("article_id");
        initViews(view);
        // initViews must run first because the builder takes editText. bindToEditText picks either
        // editText with the left emoji button, or contentView with the other emoji button.
        keyboard = EmotionKeyboard
                .newInstance(getActivity())
                .bindContentView(view.findViewById(R.id.ll_emotion_layout))
                .bindFocusArea(view.findViewById(R.id.rl_content))
                .bindTopBar(view.findViewById(R.id.iv_collect))
                .bindBottomBar(view.findViewById(R.id.iv_comment))
                .bindContentArea(bindToEditText ? editText : contentView)
                .bindEditText(bindToEditText ? editText : (EditText) contentView)
                .bindEmotionButton(bindToEditText ? view.findViewById(R.id.emotion_button_left) : view.findViewById(R.id.emotion_button))
                .setAdjustResizeMode();
        initHook();
        initEmotionTabs();
        // The helper is a singleton that keeps only the last EditText given to it, so this field
        // receives every emoji tap until another caller replaces it.
        EmotionInputHelper helper = EmotionInputHelper.getInstance(getActivity());
        if (bindToEditText) {
            helper.setEditText(editText);
        } else {
            helper.setEditText((EditText) contentView);
            keyboard.bindEditText((EditText) contentView);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is enabled only while the field is non-empty. The 4–200 length rule is
                // checked later, in the click handler.
                if (TextUtils.isEmpty(s)) {
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(getResources().getColor(R.color.mkz_gray4));
                } else {
                    sendButton.setEnabled(true);
                    sendButton.setTextColor(getResources().getColor(R.color.mkz_red));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editText.setHint("来一发评论...");

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch-down, a logged-out user is sent to the host through onQualityChanged
                // and the event is consumed. Because the EditText never sees the touch, it does
                // not take focus.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (UserManager.getInstance().isLoggedOut()) {
                        if (callback != null) {
                            callback.onQualityChanged();
                        }
                        return true;
                    } else {
                        editText.setHint(commentHint);
                    }
                }
                // Touching the field while the emoji panel is shown switches back to the soft
                // keyboard. Heights are restored first, then the panel is hidden, and the weights
                // are restored 200 ms later.
                if (event.getAction() == MotionEvent.ACTION_UP && keyboard.contentView.isShown()) {
                    keyboard.restoreLayoutHeights();
                    keyboard.hideEmotionPanel(true);
                    editText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            keyboard.restoreLayoutWeights();
                        }
                    }, 200);
                }

                // 点击右侧清除按钮区域时清空输入
                if (event.getX() > editText.getWidth() - editText.getPaddingRight() - editText.clearDrawable
                        .getIntrinsicWidth()) {
                    // Hit test for the clear icon: with width 600, right padding 20 and a 40 px
                    // drawable, any x above 540 empties the field. This check runs for every
                    // action, and the method still returns false, so the EditText also handles the
                    // touch.
                    editText.setText("");
                    editText.updateClearButton();
                }
                return false;
            }
        });
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager userManager = UserManager.getInstance();
                // An empty uid sends the user to the host's onQualityChanged instead of posting
                // the comment.
                if (TextUtils.isEmpty(userManager.getUid())) {
                    callback.onQualityChanged();
                } else {
                    String content = editText.getText().toString();
                    // Length is String.length() in UTF-16 units. For example, 3 is rejected, 4 and
                    // 200 pass, and 201 is rejected.
                    if (TextUtils.isEmpty(content) || content.length() < 4 || content.length() > 200) {
                        DialogUtils.showToast(getContext(), "评论内容必须在4-200个字符之间", false);
                        return;
                    }
                    long currentTime = System.currentTimeMillis();
                    // A send within 2500 ms of the last accepted send is dropped without a
                    // message. lastSendTime starts at 0, so the first send passes, and it is
                    // updated when the request starts rather than when it succeeds.
                    if (currentTime - lastSendTime > 2500) {
                        ApiManager.getInstance(getContext()).addFindComment(userManager.getUid(), userManager
                                .getSign(), getArticleId(), editText.getText().toString(), "", "201")
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<FindCommentSuccessBean>() {

                                    // onCompleted runs on completion and resets the bar: it closes both the
                                    // emoji panel and the soft keyboard, then puts the collect and
                                    // comment icons back.
                                    @Override
                                    public void onCompleted() {
                                        keyboard.hideEmotionPanel(false);
                                        keyboard.hideKeyboard();
                                        editText.setText("");
                                        editText.clearFocus();
                                        view.findViewById(R.id.rl_content).setVisibility(View.GONE);
                                        view.findViewById(R.id.iv_collect).setVisibility(View.VISIBLE);
                                        view.findViewById(R.id.iv_comment).setVisibility(View.VISIBLE);
                                    }

                                    // A failed post leaves the text and the bar as they were.
                                    // Under RxJava's contract, onCompleted is not called after
                                    // onError.
                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    // The local entry is built from the current text, so this has
                                    // to run before onCompleted clears the field; the create time is in
                                    // seconds, to match the server's format.
                                    @Override
                                    public void onNext(FindCommentSuccessBean commentSuccessBean) {
                                        FindCommentBean.ListBean listBean = new FindCommentBean.ListBean();
                                        listBean.setComment_id(commentSuccessBean.getComment_id());
                                        listBean.setAvatar(userManager.getUserInfo().getAvatar());
                                        listBean.setUsername(userManager.getUserInfo().getUsername());
                                        listBean.setCreate_time(System.currentTimeMillis() / 1000 + "");
                                        listBean.setLike_count("0");
                                        listBean.setContent(editText.getText().toString());
                                        callback.onCommentPosted(listBean);
                                        // The comment badge is raised locally from its shown text
                                        // rather than fetched again.
                                        increaseCommentCount();
                                    }
                                });
                        lastSendTime = currentTime;
                    }
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each dispatch is a DEL key-down, which an EditText handles like a backspace and
                // deletes one character before the cursor. contentView gets it only when present;
                // editText always gets it.
                if (contentView != null) {
                    contentView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }
                editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        });

        return view;
    }

    /**
     * Only looks up views and attaches click handlers. It must run after hideEditBar is read,
     * because that flag chooses which bar is shown.
     */
    protected void initViews(View view) {
        emotionPager = view.findViewById(R.id.vp_emotionview_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_horizontal);
        inputLayout = view.findViewById(R.id.input_layout_ll);
        editBarBackground = view.findViewById(R.id.rl_editbar_bg);
        editText = (EditTextWithClearButton) view.findViewById(R.id.edit);
        deleteButton = (ImageView) view.findViewById(R.id.emotion_del);
        sendButton = (TextView) view.findViewById(R.id.send);
        collectCountView = view.findViewById(R.id.iv_collect);
        commentCountView = view.findViewById(R.id.iv_comment);
        if (hideEditBar) {
            inputLayout.setVisibility(View.GONE);
            editBarBackground.setVisibility(View.VISIBLE);
        } else {
            editBarBackground.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
        }
        collectCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //执行收藏或者取消收藏
                toggleCollect(collected);
                // The icon animates at once, before the server answers.
                AnimUtils.animate(collectCountView);
            }
        });

        commentCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCommentClicked();
            }
        });
    }

    protected void initHook() {
    }

    protected void initEmotionTabs() {

        // Must run first, because the tab count below comes from fragments.size().
        initEmotionPager();
        List<EmotionTab> list = new ArrayList<>();

        for (int i = 0; i < fragments.size(); i++) {
            if (i == 0) {
                EmotionTab gridTab1 = new EmotionTab();
                gridTab1.iconId = getResources().getDrawable(R.drawable.ic_emotion);
                gridTab1.groupName = "系统表情";
                gridTab1.selected = true;
                list.add(gridTab1);
            } else {
                EmotionTab tab = new EmotionTab();
                // Tab i takes its cover from FaceUtils group i-1, the same group as the pager page
                // at index i.
                tab.iconUrl = ((FaceUtils.Group) FaceUtils.getInstance().getGroups().get(i - 1)).cover;
                tab.iconId = getResources().getDrawable(R.drawable.mkz_ic_emoji);
                tab.groupName = "公司表情" + i;
                tab.selected = false;
                list.add(tab);
            }
        }
        // The selection is reset to tab 0 and saved, so the first click's lookup of the previous
        // selection clears tab 0.
        currentPosition = 0;
        Prefs.getPreferences(getActivity(), "CURRENT_POSITION_FLAG").edit().putInt("CURRENT_POSITION_FLAG", currentPosition).commit();

        tabAdapter = new EmotionTabAdapter(getActivity(), list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(tabAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL,
                false));
        tabAdapter.setOnTabClickListener(new EmotionTabAdapter.OnEmotionTabClickListener() {

            @Override
            public void onItemClick(View view, int position, List<EmotionTab> data) {
                // The previous tab is read from the preference, not from currentPosition. For
                // example, if the saved value is 0 and the user clicks 2: tab 0 is cleared, tab 2
                // is set, the preference becomes 2, both rows are redrawn, and the pager jumps to
                // page 2 without animation.
                int lastPosition = Prefs.getPreferences(getActivity(), "CURRENT_POSITION_FLAG").getInt("CURRENT_POSITION_FLAG", 0);
                data.get(lastPosition).selected = false;
                currentPosition = position;
                data.get(currentPosition).selected = true;
                Prefs.getPreferences(getActivity(), "CURRENT_POSITION_FLAG").edit().putInt("CURRENT_POSITION_FLAG", currentPosition)
                        .commit();
                tabAdapter.notifyTabChanged(lastPosition);
                tabAdapter.notifyTabChanged(currentPosition);
                emotionPager.setCurrentItem(position, false);
            }

            @Override
            public void onItemLongClick(View view, int position, List<EmotionTab> data) {
            }

        });
        // Both requests start here, so each run of initEmotionTabs refreshes the collect state and
        // the count.
        loadCollectState();
        loadLikeCount();
    }

    /**
     * Builds one page more than there are groups. With 3 FaceUtils groups, page 0 gets
     * EMOTION_MAP_TYPE 1, and pages 1–3 get type 2 with EMOTION_MAP_TLOCATION 1–3. clear() keeps
     * repeated calls from adding pages.
     */
    private void initEmotionPager() {
        fragments.clear();
        for (int i = 0; i < FaceUtils.getInstance().getGroups().size() + 1; i++) {
            Bundle bundle = new Bundle();
            if (i == 0) {
                bundle.putInt("EMOTION_MAP_TYPE", 1);
                EmotionGridFragment fragment = (EmotionGridFragment) EmotionGridFragment.newFragment(EmotionGridFragment.class, bundle);
                fragments.add(fragment);
            } else {
                bundle.putInt("EMOTION_MAP_TYPE", 2);
                bundle.putInt("EMOTION_MAP_TLOCATION", i);
                EmotionGridFragment fragment = (EmotionGridFragment) EmotionGridFragment.newFragment(EmotionGridFragment.class, bundle);
                fragments.add(fragment);
            }
        }
        // getChildFragmentManager ties the page fragments to this fragment's lifecycle.
        EmotionFragmentAdapter adapter = new EmotionFragmentAdapter(getChildFragmentManager(),
                fragments);
        emotionPager.setAdapter(adapter);
    }


    public void setCallback(CommentActionListener callback) {
        this.callback = callback;
    }

    /**
     * Takes the last "/" segment and removes ".html". For example, "a/b/123.html" gives "123",
     * "123" stays "123", and null or empty gives "". split drops trailing empty parts, so "/"
     * yields an empty array (hence the length check), and "a/b/" yields "b".
     */
    private String getArticleId() {
        if (TextUtils.isEmpty(articleId)) {
            return "";
        } else {
            String[] info = articleId.split("/");
            if (info.length == 0) {
                return "";
            } else {
                String id = info[info.length - 1].replace(".html", "");
                return id;
            }
        }
    }

    /**
     * collect is the current state: false sends addArticleLike and true sends cancelArticleLike.
     * On success, the host gets onCollectChanged with the new state, while the collected field and
     * the icon wait for setCollected. bindToLifecycle ends each request with the fragment's
     * lifecycle.
     */
    private void toggleCollect(boolean collect) {
        UserManager userManager = UserManager.getInstance();
        if (TextUtils.isEmpty(userManager.getUid())) {
            callback.onQualityChanged();
        } else {
            if (!collect) {
                ApiManager.getInstance(getContext()).addArticleLike(userManager.getUid(),
                        userManager.getSign(), getArticleId())
                        .compose(this.<Bean>bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Bean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Bean bean) {
                                callback.onCollectChanged(true);
                            }
                        });
            } else {
                ApiManager.getInstance(getContext()).cancelArticleLike(userManager.getUid(),
                        userManager.getSign(), getArticleId())
                        .compose(this.<Bean>bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Bean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Bean bean) {
                                callback.onCollectChanged(false);
                            }
                        });
            }
        }
    }

    /**
     * Logged-out users skip the request, so collected keeps its previous value. The user's full
     * like list is scanned; a matching article id sets collected, and no match leaves the state
     * unchanged rather than clearing it.
     */
    public void loadCollectState() {
        UserManager userManager = UserManager.getInstance();
        if (!TextUtils.isEmpty(userManager.getUid())) {
            ApiManager.getInstance(getContext()).getLikes(userManager.getUid(), userManager.getSign())
                    .compose(this.<List<LikeBean>>bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<LikeBean>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(List<LikeBean> likeBeans) {
                            for (LikeBean likeBean : likeBeans) {
                                if (likeBean.getArticle_id().equals(getArticleId())) {
                                    setCollected(true);
                                    break;
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Requested whatever the login state; the result goes to setCollectCount.
     */
    private void loadLikeCount() {
        ApiManager.getInstance(getContext()).getLikeCount(getArticleId())
                .compose(this.<LikeCountBean>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LikeCountBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(LikeCountBean likeCountBean) {
                        setCollectCount(likeCountBean.getLike_count());
                    }
                });
    }

    public void setCollected(boolean collect) {
        if (collect) {
            collected = true;
            Drawable drawable = getResources().getDrawable(R.drawable.mkz_icon_find_collected);
            // setCompoundDrawables uses the bounds set on the drawable, so it is sized to its
            // minimum width and height first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            collectCountView.setCompoundDrawables(drawable, null, null, null);
        } else {
            collected = false;
            Drawable drawable = getResources().getDrawable(R.drawable.mkz_icon_find_uncollect);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            collectCountView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Empty or "0" shows no text, leaving only the icon. The counters below read that blank label
     * back as 0.
     */
    public void setCollectCount(String str) {
        if (TextUtils.isEmpty(str) || str.equals("0")) {
            collectCountView.setText("");
        } else {
            collectCountView.setText(str);
        }
    }

    /**
     * Works from the shown label, which must hold only digits. A blank label counts as 0, so
     * increasing it shows "1" and increasing "5" shows "6".
     */
    public void changeCollectCount(boolean increase) {
        String countText = collectCountView.getText().toString();
        int countNumber = Integer.parseInt(TextUtils.isEmpty(countText) ? "0" : countText);
        if (increase) {
            collectCountView.setText(countNumber + 1 + "");
        } else {
            collectCountView.setText(countNumber - 1 + "");
        }
    }

    public void setCommentCount(String str) {
        if (TextUtils.isEmpty(str) || str.equals("0")) {
            commentCountView.setText("");
        } else {
            commentCountView.setText(str);
        }
    }

    /**
     * Example: a blank label becomes "1", and "12" becomes "13".
     */
    public void increaseCommentCount() {
        String countText = commentCountView.getText().toString();
        int countNumber = Integer.parseInt(TextUtils.isEmpty(countText) ? "0" : countText);
        commentCountView.setText(countNumber + 1 + "");
    }

    /**
     * Time of the last accepted send, in ms. The initial 0 lets the first send through.
     */
    private long lastSendTime = 0;

    /**
     * onQualityChanged is raised when no user is logged in, whether they try to type (checked with
     * isLoggedOut) or to send or collect (checked by an empty uid). onCommentPosted gets a locally
     * built entry for the new comment.
     */
    public interface CommentActionListener {
        //执行收藏或者取消收藏
        void onCollectChanged(boolean collected);

        void onCommentPosted(FindCommentBean.ListBean bean);

        //发评论时未登录;
        void onQualityChanged();

        void onCommentClicked();

    }
}
