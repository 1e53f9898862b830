/*
 * Coordinates a custom emotion panel with the soft keyboard around one EditText, showing one of
 * the two at a time. Callers create it with newInstance and chain the bind methods. contentView,
 * editText and emotionButton must be bound before any tap, and topBar and bottomBar must also be
 * bound whenever a focusArea is. A swap pins the content or focus area at its current pixel height
 * with restoreLayoutHeights, toggles panel and keyboard, then sets the layout weight back 200 ms
 * later. The panel takes the measured keyboard height, which is saved in SharedPreferences for
 * reuse when the keyboard is closed.
 */
package com.solmetec.mkzhd.emtion;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.umzid.cache.DebugLog;
import com.umeng.umzid.cache.ScreenUtils;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.common.utils.DensityUtils;

/**
 * <pre>
 * keyboard.dismissEmotionPanel() 关闭表情
 * keyboard.hideKeyboard()    只关闭键盘
 * </pre>
 */

public class EmotionKeyboard {
    private Activity activity;
    private InputMethodManager    inputMethodManager;
    private SharedPreferences     preferences;
    private PanelHiddenListener   panelListener;
    private EditText              editText;
    private View                  focusArea;
    public  View                  contentView;//Emotion layout
    private View                  contentArea;
    private View                  topBar;
    private View                  bottomBar;
    /**
     * Package-private; its view id picks which pair of icons gets swapped.
     */
    ImageView emotionButton;

    private EmotionKeyboard() {
    }

    public static EmotionKeyboard newInstance(Activity activity) {
        EmotionKeyboard emotionInputDetector = new EmotionKeyboard();
        emotionInputDetector.activity=activity;
        emotionInputDetector.inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Holds the last positive keyboard height measured, under soft_input_height.
        emotionInputDetector.preferences = activity.getSharedPreferences("EmotionKeyboard", Context.MODE_PRIVATE);
        return emotionInputDetector;
    }

    /**绑定内容区域*/
    public EmotionKeyboard bindContentArea(View contentArea){
        this.contentArea = contentArea;
        return this;
    }

    public EmotionKeyboard bindTopBar(View topBar){
        this.topBar = topBar;
        return this;
    }

    public EmotionKeyboard bindBottomBar(View bottomBar){
        this.bottomBar = bottomBar;
        return this;
    }

    /**绑定输入焦点区域*/
    public EmotionKeyboard bindFocusArea(View focusArea){
        this.focusArea = focusArea;
        return this;
    }

    public EmotionKeyboard bindEditText(EditText editText) {
        this.editText = editText;
        // Focus changes act only when a focusArea is bound. Gaining focus shows that area and
        // hides both bars; losing focus closes the panel without raising the keyboard and brings
        // the bars back.
        this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(focusArea != null){
                    if (hasFocus) {
                        focusArea.setVisibility(View.VISIBLE);
                        topBar.setVisibility(View.GONE);//标题栏隐藏
                        bottomBar.setVisibility(View.GONE);
                    }else{
                        hideEmotionPanel(false);//隐藏表情面板
                        focusArea.setVisibility(View.GONE);
                        topBar.setVisibility(View.VISIBLE);//标题栏显示
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        //手动打开键盘
        this.editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On finger-up while the panel shows, the tap switches to the keyboard. It pins
                // heights, hides the panel and shows the keyboard, resets the emotion icon, and
                // then restores weights after a further 200 ms.
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    if (contentView.isShown()) {
                        restoreLayoutHeights();//恢复布局
                        hideEmotionPanel(true);//隐藏表情布局

                        //根据按钮恢复表情图标
                        if (emotionButton.getId() == R.id.emotion_button) {
                            emotionButton.setImageResource(R.drawable.mkz_ic_add_comment_emoj);
                        }
                        if (emotionButton.getId() == R.id.emotion_button_left) {
                            emotionButton.setImageResource(R.drawable.ic_emotion);
                        }

                        editText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                restoreLayoutWeights();
                            }
                        }, 200L);
                    }
                }
                // Returning false leaves the touch unconsumed, so the EditText still handles it.
                return false;
            }
        });
        return this;
    }

    /**绑定表情按钮*/
    public EmotionKeyboard bindEmotionButton(View emotionButton) {
        this.emotionButton = (ImageView) emotionButton;
        this.emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Panel showing: switches back to the keyboard by pinning heights, swapping, then
                // restoring weights. The restore itself is delayed 200 ms inside
                // restoreLayoutWeights.
                if (contentView.isShown()) {//表情面板显示
                    //两种表情按钮分别更新图标
                    if (EmotionKeyboard.this.emotionButton.getId() == R.id.emotion_button) {
                        EmotionKeyboard.this.emotionButton.setImageResource(R.drawable.mkz_ic_add_comment_emoj);
                    }
                    if (EmotionKeyboard.this.emotionButton.getId() == R.id.emotion_button_left) {
                        EmotionKeyboard.this.emotionButton.setImageResource(R.drawable.ic_emotion);
                    }
                    restoreLayoutHeights();
                    hideEmotionPanel(true);//隐藏表情，显示键盘
                    restoreLayoutWeights();
                } else {//表情面板隐藏
                    if (EmotionKeyboard.this.emotionButton.getId() == R.id.emotion_button) {
                        EmotionKeyboard.this.emotionButton.setImageResource(R.drawable.mkz_ic_add_comment_keyboard);
                    }
                    if (EmotionKeyboard.this.emotionButton.getId() == R.id.emotion_button_left) {
                        EmotionKeyboard.this.emotionButton.setImageResource(R.drawable.mkz_ic_emotiom_selected);
                    }

                    // Panel hidden: if the keyboard is up, its height is measured and saved, and
                    // the area is pinned before the panel replaces the keyboard. If not, the panel
                    // opens with the saved or default height.
                    if (isKeyboardShown()) {
                        restoreLayoutHeights();
                        restoreLayoutWeights();
                        showEmotionPanel();
                    } else {
                        showEmotionPanel();
                    }
                }
            }
        });
        return this;
    }
    /**
     * Resets only the left-hand button to its normal emotion icon.
     */
    public void updateEmotionButtonIcon(){
        if (emotionButton.getId() == R.id.emotion_button_left) {
            emotionButton.setImageResource(R.drawable.ic_emotion);
        }
    }



    public EmotionKeyboard bindContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public EmotionKeyboard setAdjustResizeMode() {
        // Adjust-resize lets the window shrink for the keyboard, and the always-hidden state keeps
        // it closed at start; it is also dismissed right away.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        hideKeyboard();
        return this;
    }

    /**
     * Returns true only if the panel was showing. In that case the panel is hidden without the
     * keyboard, and the listener, if set, is told.
     */
    public boolean dismissEmotionPanel() {
        boolean need = false;
        if (contentView.isShown()) {
            hideEmotionPanel(false);//隐藏表情，不弹出键盘
            if (panelListener != null) {
                panelListener.onPanelHidden();
            }
            need = true;
        }
        return need;
    }

    private void showEmotionPanel() {
        // A result of 0 means the keyboard is closed, so the saved or default height is used
        // instead.
        int softInputHeight = computeSoftInputHeight();
        DebugLog.logDebug("softInputHeight****** = " + softInputHeight);
        if (softInputHeight == 0) {
            softInputHeight = getDefaultSoftInputHeight();
        }
        hideKeyboard();

        final int panelHeight = softInputHeight;
        // The panel is sized and made visible 200 ms after the keyboard is asked to hide.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = contentView.getLayoutParams();
                params.height = panelHeight;
                contentView.setVisibility(View.VISIBLE);
            }
        }, 200L);
    }


    public void hideEmotionPanel(boolean showKeyboard) {
        // isShown is false when the panel or any ancestor is not visible; then nothing happens and
        // no keyboard is shown.
        if (contentView.isShown()) {
            contentView.setVisibility(View.GONE);
            if (showKeyboard) {
                showKeyboard();
            }
        }
    }

    public void restoreLayoutHeights(){
        // Without a focusArea, the content area is pinned to its current pixel height with weight
        // 0, so it keeps its size while panel and keyboard swap. With one, the focus area's height
        // is pinned instead.
        if(focusArea == null){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentArea.getLayoutParams();
            params.height = contentArea.getHeight();
            params.weight = 0;
        }else{
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) focusArea.getLayoutParams();
            params.height = focusArea.getHeight();
            params.weight = 1.0F;
        }
    }
    /**
     * Sets weight 1 again after 200 ms, once the swap has had that long to take effect.
     */
    public void restoreLayoutWeights(){
        if(focusArea == null){
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout.LayoutParams) contentArea.getLayoutParams()).weight = 1.0F;
                }
            }, 200L);
        }else{
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout.LayoutParams) focusArea.getLayoutParams()).weight = 1.0F;
                }
            }, 200L);
        }
    }


    private void showKeyboard() {
        // Focus is requested first, and showSoftInput is posted so it runs after the current pass
        // of the message queue.
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
               inputMethodManager.showSoftInput(editText, 0);
            }
        });
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 判断键盘是否显示
     */
    private boolean isKeyboardShown() {
        return computeSoftInputHeight() != 0;
    }

    /** 计算软键盘高度 */
    private int computeSoftInputHeight() {
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
        int screenWidth  = activity.getWindow().getDecorView().getRootView().getWidth();
        // Keyboard height is the part of the root view below the visible frame: a 2340-pixel root
        // with a frame ending at 1520 gives 820.
        int softInputHeight = screenHeight - r.bottom;


        DebugLog.logDebug("r.bottom = "+r.bottom+",screenHeight = "+screenHeight+",screenWidth = "+screenWidth+"r.top= "+r.top);

        // From API 20 on, the navigation bar height is subtracted; with no bar, the example stays
        // 820.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            softInputHeight = softInputHeight - getNavigationBarHeight();
        }

        // The two ints are divided before the compare, so 2340 by 1080 gives 2 and takes this
        // branch, while 1920 by 1080 gives 1 and does not.
        if(( screenHeight/screenWidth) > 1.86 && softInputHeight > 0){//全面屏
            // On taller screens, while the keyboard is open, the status bar offset is added back:
            // with r.top = 60 the example becomes 880.
            softInputHeight = softInputHeight + r.top;
        }
        // Negative results clamp to 0, which callers read as keyboard closed.
        if (softInputHeight < 0) {
            softInputHeight = 0;
            DebugLog.logDebug("EmotionKeyboard--Warning: value of softInputHeight is below zero!");
        }
        // Only positive heights are saved, so a measurement with the keyboard closed never
        // overwrites the last real one.
        if (softInputHeight > 0) {
            preferences.edit().putInt("soft_input_height", softInputHeight).apply();
        }
        DebugLog.logDebug("softInputHeight = " + softInputHeight);
        return softInputHeight;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getNavigationBarHeight() {
        int visibleHeight = ScreenUtils.getDisplayHeight(activity);
        int realHeight = ScreenUtils.getRealDisplayHeight(activity);
        // Real height minus usable display height: 2400 and 2280 give 120, and the result is 0
        // when the real height is not larger.
        return realHeight > visibleHeight ? (realHeight - visibleHeight) : 0;
    }

    public int getDefaultSoftInputHeight() {
        // 读取保存的软键盘高度，若无则使用默认高度
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
        int screenWidth  = activity.getWindow().getDecorView().getRootView().getWidth();
        int softInputHeight;
        // A saved height always wins. Without one, the default is 276dp, plus 120 pixels on
        // screens that pass the same integer ratio test as computeSoftInputHeight.
        if(( screenHeight/screenWidth) > 1.86){//全面屏
            softInputHeight = preferences.getInt("soft_input_height", DensityUtils.dpToPx(activity, 276) +110+10);
        }else {
            softInputHeight = preferences.getInt("soft_input_height", DensityUtils.dpToPx(activity, 276));
        }

        return softInputHeight;
    }

    /**
     * Told when dismissEmotionPanel closes a visible panel.
     */
    public interface PanelHiddenListener {
        void onPanelHidden();
    }

}
