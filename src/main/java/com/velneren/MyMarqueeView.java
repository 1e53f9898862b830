/*
 * Vertical stack of MarqueeView lanes driven by one Runnable posted on this view. setMarquees
 * splits the talks into up to maxLines contiguous slices, gives each lane a staggered start
 * offset, and calls start. Each run tick advances scrolledOffset and calls scrollStep on every
 * lane whose offset has been reached, then reposts itself after scrollInterval ms. paused stops
 * the loop at its next tick, and stop also cancels callbacks and tears the lanes down.
 */
package com.velneren;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

import com.umeng.umzid.cache.DebugLog;
import com.umeng.umzid.cache.ScreenUtils;
import com.solmetec.library.base.BaseApplication;
import com.solmetec.library.base.BaseTalkInfo;

import java.util.ArrayList;
import java.util.List;

public class MyMarqueeView extends LinearLayout implements Runnable {

    private int maxLines = 5;
    private int lineSpace;
    private int scrollSpeed = 10;
    private int totalTalks;
    private List<BaseTalkInfo> talks = new ArrayList<>();
    public boolean stopped = true;
    private boolean paused = false;
    private LinearLayout.LayoutParams itemLayoutParams;
    private int scrollInterval;// 每次滚动的间隔（ms）
    /**
     * Grows by scrollInterval every tick and is compared against each lane's offset.
     */
    private int scrolledOffset;// 已经滚动的间隔
    private SparseArray<MarqueeView> marqueeViews = new SparseArray<>();
    private MarqueeView currentView;

    public MyMarqueeView(Context context) {
        this(context, null);
    }

    public MyMarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyMarqueeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    // 设置跑道并开始滚动
    public synchronized void setMarquees(List<? extends BaseTalkInfo> list) {
        // Old callbacks are cancelled and paused set first, so no tick runs while the lanes are
        // rebuilt.
        removeCallbacks(this);
        paused = true;
        stopped = false;
        totalTalks = list.size();

        removeAllViews();
        marqueeViews.clear();
        talks.clear();
        talks.addAll(list);
        // Example: 12 talks with maxLines 5 gives lineSpace 2, and the lanes get [0,2), [2,4),
        // [4,6), [6,8) and [8,12), the last taking the remainder. With 3 talks lineSpace becomes 1
        // and three lanes get one talk each; an empty list builds no lanes.
        lineSpace = talks.size() / maxLines;//向下取整,设置每条跑道共需播放几条弹幕
        DebugLog.logDebug("totalTalk="+talks.size()+"     lineSpace="+lineSpace+"     当前章节id"+(list.isEmpty() ? "" : list.get(0).pageId));

        itemLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // One params object is shared by all lanes, so each sits 15dp below the previous one.
        itemLayoutParams.setMargins(0, ScreenUtils.dp2px(getContext(), 15f), 0, 0);

        int forNum = maxLines;
        //每条跑道分到的弹幕数为0的时候,即评论少于maxLines条的时候
        if (lineSpace == 0) {
            //确保每条跑道至少被赋值一条弹幕
            lineSpace = 1;
            forNum = talks.size();
        }
        scrolledOffset = 0;
        for (int i = 0; i < forNum; i++) {
            int endSpace = lineSpace * i + lineSpace;
            if (i == forNum-1){
                endSpace = list.size();
            }
            MarqueeView marqueeView = new MarqueeView(getContext());
            marqueeView.setScrollDirection(2);
            marqueeView.setViewMargin(ScreenUtils.dp2px(getContext(), 50f));//设置每条弹幕之间的宽度
            marqueeView.setLayoutParams(itemLayoutParams);//设置跑道的属性
            marqueeView.setMarquee(list.subList(lineSpace * i, endSpace));//给跑道填充数据
            // Offsets for lanes 0 to 4 are 0, 180, 120, 300 and 240, so neighbouring lanes do not
            // start together.
            marqueeView.offset = (i % 2 * 120) + i * 60;//计算跑道开始滚动前的偏移量,到达指定偏移量才开始滚动
            marqueeViews.put(i, marqueeView);//将跑道放小列表中
            addView(marqueeViews.get(i));

        }

        start();
    }

    public void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void start() {
        if (totalTalks == 0) {//没有需要播放的数据
            return;
        }
        // Clears the global flag that would otherwise make both run and every lane's scrollStep
        // return early.
        BaseApplication.isDebug = false;
        paused = false;
        // Integer division: the default speed 10 gives 5ms; speeds above 50 give 0, and 0 throws.
        scrollInterval = 50 / scrollSpeed;//设置滚动间隔
        postDelayed(this, 0);//开始滚动
    }

    public synchronized void stop() {
        paused = true;
        stopped = true;
        removeCallbacks(this);

        currentView = null;
        // Each lane drops its container before the lanes are removed from this view.
        for (int i = 0; i < marqueeViews.size(); i++) {
            marqueeViews.get(i).clearViews();
        }
        removeAllViews();
        marqueeViews.clear();
        talks.clear();
    }

    @Override
    public void run() {
        if (BaseApplication.isDebug || paused) {
            return;
        }
        for (int i = 0; i < marqueeViews.size(); i++) {
            MarqueeView marqueeView = marqueeViews.get(i);
            // Example: at 5ms a tick, lane 1 (offset 180) starts on the 38th tick, when
            // scrolledOffset is 185; lane 0 scrolls from the first tick.
            if (marqueeView.offset < scrolledOffset) {
                marqueeView.offset = 0;//需要出现了
            }
            if (marqueeView.offset <= 0) {
                marqueeView.scrollStep();
            }
        }
        scrolledOffset += scrollInterval;// 累计偏移量
        // postOnAnimationDelayed needs API 16; older devices fall back to a plain delayed post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // 16 新增的方法
            postOnAnimationDelayed(this, scrollInterval);// 在下一动画帧执行的 postDelayed
        } else {
            postDelayed(this, scrollInterval);
        }
    }
}
