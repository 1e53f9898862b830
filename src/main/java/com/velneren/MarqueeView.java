/*
 * One horizontal lane that shows a single talk at a time as a row of avatar and text inside an
 * inflated container. setMarquee loads a non-empty list and builds the row from the first talk.
 * The caller then invokes scrollStep repeatedly, and each call moves the container a few pixels
 * from -screenWidth toward contentWidth. When a pass ends, the same row views are rebound to the
 * next talk and the container rewinds off the right edge. Touch events are refused, so the lane
 * never reacts to drags.
 */
package com.velneren;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.umzid.cache.DebugLog;
import com.umeng.umzid.cache.PageImageLoader;
import com.umeng.umzid.cache.PreferenceKeys;
import com.umeng.umzid.cache.ScreenUtils;
import com.solmetec.library.base.BaseApplication;
import com.solmetec.library.base.BaseTalkInfo;

import java.util.LinkedList;
import java.util.List;

public class MarqueeView extends HorizontalScrollView {

    /**
     * Next container scroll x; -screenWidth places the row just off the right edge and
     * contentWidth just past the left.
     */
    private int scrollX;
    /**
     * avatarView and textView point at the row built by the latest addTalk call; bindTalk writes
     * only into that row.
     */
    private ImageView avatarView;

    /**
     * 1 makes resetPosition start at contentWidth; any other value starts at -screenWidth.
     */
    private int scrollDirection = 2;
    private LinkedList<BaseTalkInfo> talks = new LinkedList<>();
    private LinearLayout.LayoutParams itemLayoutParams;//用于设置每个跑道的属性
    private LinearLayout container;//使用LinearLayout充满控件
    private TextView textView;
    private int talkIndex;
    /**
     * Derived in addTalk and reused in scrollStep both for step size and to estimate the width of
     * later talks.
     */
    private int charWidth;//文字宽度
    private Context context;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Start delay read and set to zero by the parent view in pixels of accumulated scroll.
     */
    public int offset;// scroll offset
    private int viewMargin = 20;// default margin = 20
    private int contentWidth;// recording the width of barrage
    private int screenWidth;//屏幕宽
    /**
     * 头像大小
     */
    private int avatarSize = ScreenUtils.dp2px(getContext(), 25.0f);
    /**
     * setMarquee sets this to true, which makes talkIndex cycle instead of consuming the list.
     */
    private boolean looping = false;

    /**
     * 初始化
     */
    private void init() {
        // Runs once from the constructor; screenWidth comes from the default display width, in
        // pixels.
        if (screenWidth == 0) {
            setFillViewport(true);//设置HorizontalScrollView的子控件能否被拉伸到全屏
            if (screenWidth == 0) {//计算跑道宽度
                screenWidth = ((WindowManager) getContext().getSystemService(
                        Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                itemLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            //容纳每个跑道的容器
            container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.scroll_content, null);
        }
        addView(container);//将LinearLayout加入到HorizontalScrollView
        // A negative scroll x shifts the content right, so the row begins off screen.
        container.scrollTo(-screenWidth, 0);//设置滚动位置往回滚动一屏
    }

    /**
     * 设置跑马灯
     *
     * @param list 一条列的BaseTalkInfo
     */
    public void setMarquee(List<? extends BaseTalkInfo> list) {
        // The list must hold at least one talk, as get(0) throws on an empty list; earlier rows
        // and width are cleared first.
        looping = true;
        talks.clear();
        container.removeAllViews();
        contentWidth = 0;
        talks.addAll(list);
        addTalk(talks.get(0));
    }

    /**
     * 添加TalkInfo
     *
     * @param info
     */
    private void addTalk(BaseTalkInfo info) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        // 头像
        avatarView = new ImageView(getContext());
        // The avatar is a square of avatarSize pixels, which also counts toward contentWidth.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarSize, avatarSize);
        linearLayout.addView(avatarView, params);
        // 文字
        textView = new TextView(getContext());
        textView.setSingleLine();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setShadowLayer(5, 1, 1, getContext().getResources().getColor(R.color.mkz_black5));
        textView.setTextColor(getContext().getResources().getColor(R.color.white));
        textView.setPadding(ScreenUtils.dp2px(getContext(), 8), 0, ScreenUtils.dp2px(getContext(), 15), 0);
        //获取跑道长度
        bindTalk(info);
        textView.measure(0, 0);
        // contentWidth accumulates, so each added talk grows the scroll distance. charWidth is the
        // average pixels per character, used later to size other talks. Empty text counts as one
        // character.
        contentWidth += textView.getMeasuredWidth() + viewMargin + avatarSize;
        // Example: text 300px, margin 150px, avatar 75px gives contentWidth 525; with 10
        // characters charWidth is 52.
        charWidth = contentWidth / Math.max(1, textView.getText().toString().length());
        linearLayout.addView(textView);

        container.addView(linearLayout, itemLayoutParams);
        resetPosition();
    }

    /**
     * reset the position of barrage
     */
    public void resetPosition() {
        // Example: with the default direction 2 on a 1080px screen the start is -1080.
        scrollX = scrollDirection == 1 ? contentWidth : -screenWidth;
    }

    public void scrollStep() {
        // The shared flag pauses every lane; the parent view's start() clears it.
        if (BaseApplication.isDebug) {
            return;
        }
        try {
            if (talks == null || talks.isEmpty()) {
                return;
            }
            container.scrollTo(scrollX, 0);//一段一段滚动

            // Long talks move slower: step is 5 minus min(len, 2). Example: 525 / (6 × 52) = 1, so
            // each call adds 4; len 2 or more gives 3, and len 0 gives 5.
            int len = contentWidth / (6 * charWidth);
            scrollX += 5 - (len <= 2 ? len : 2);//滚动步伐

            // Reaching contentWidth means the current talk has fully left the left edge.
            if (scrollX >= contentWidth) {
                talkIndex++;
                BaseTalkInfo info = null;
                if (!looping) {
                    talks.removeFirst();
                    if (!talks.isEmpty()) {
                        info = talks.getFirst();
                    }
                } else {
                    if (talkIndex >= talks.size()) {
                        talkIndex = 0;
                    }
                    info = talks.get(talkIndex);
                }
                // The context must be an Activity; otherwise the cast throws and the catch below
                // logs it.
                Activity activity = (Activity) getContext();
                // isDestroyed exists only from API 17, so older devices skip that check.
                if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1
                        || !activity.isDestroyed()) && info != null) {//activity不能已经被销毁
                    bindTalk(info);
                    // The width is estimated rather than measured. Example: charWidth 52 × 8
                    // characters + 75 = 491.
                    contentWidth = charWidth * info.getContent().length() + avatarSize;
                }


                container.scrollTo(-screenWidth, 0);
                scrollX = -screenWidth;
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so the caller's repeated calls keep running.
            DebugLog.logError(e.getStackTrace());
        }
    }

    /**
     * TalkInfo 到 TextView的映射
     *
     * @param info 发言
     */
    private void bindTalk(BaseTalkInfo info) {
        // The default image is set first so a talk without an avatar URL does not keep the
        // previous talk's picture.
        avatarView.setImageResource(R.drawable.mkz_default_avatar);
        DebugLog.logDebug("内容：" + info.getContent() + "   图片地址：" + info.getAvatar());
        if (info.isVip()) {
            textView.setTextColor(getContext().getResources().getColor(R.color.mkz_danmaku_vip));
        } else {
            textView.setTextColor(getContext().getResources().getColor(R.color.white));
        }
        // The highlighted background applies only when the talk's uid equals the stored value;
        // alpha 127 of 255 makes it about half transparent.
        if (PreferenceKeys.firstText != null && PreferenceKeys.firstText.equals(info.getUid())) {
            textView.setBackgroundResource(R.drawable.shape_bg_danmaku_user);
            textView.getBackground().setAlpha(127);
        } else {
            textView.setBackgroundResource(0);
        }
        textView.setText(info.getContent());
        if (!TextUtils.isEmpty(info.getAvatar())) {
            PageImageLoader.load(getContext(),
                    PageImageLoader.appendSuffixForUrl(info.getAvatar(), "!avatar-100"),
                    avatarView, 0, R.drawable.mkz_default_avatar);
        }

    }

    /**
     * set the margin between text and text in the same barrage
     *
     * @param margin the distance between text and text
     */
    public void setViewMargin(int margin) {
        // Only affects contentWidth of rows added afterwards, so it must be called before
        // setMarquee.
        viewMargin = margin;
    }

    public void clearViews() {
        // Removes the container itself, so scrollStep's later scrollTo calls no longer show
        // anything.
        removeAllViews();
    }

    public void setScrollDirection(int direction) {
        scrollDirection = direction;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false lets touches pass to views behind the lane.
        return false;
    }

}
