/*
 * Builds an emoji input panel: an input bar with edit field, send, delete and add-picture buttons,
 * a horizontal strip of group tabs, and a pager holding one emoji grid fragment per group.
 * onCreateView reads two boolean arguments, inflates the layout and finds the views, then builds
 * an EmotionKeyboard around either the fragment's own edit field or the external view given to
 * setBindView. Tab clicks and resetEmotionPosition keep the selected tab index in a preference
 * entry as well as in currentPosition. Those two, and the panel helpers, use fields that exist
 * only after onCreateView has run. Text changes, touches and send clicks are reported to an
 * optional EmotionCallback.
 */
package com.solmetec.mkzhd.emtion;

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
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.addpic.AddPicView;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.FaceUtils;

import java.util.ArrayList;
import java.util.List;

public class EmotionFragment extends BaseRxFragment {
    protected Bundle arguments;
    private View bindView;
    /**
     * Applied as the hint when the view is created and again on every touch down, so a value set
     * later takes effect on the next touch.
     */
    public String hintText= "是时候来发骚评论了~";
    private EmotionKeyboard keyboard;
    private RecyclerView groupRecycler;

    private EmotionTabAdapter groupAdapter;
    private NoHorizontalScrollerViewPager emotionPager;
    private LinearLayout inputLayout;
    private LinearLayout editBarBg;
    private EditText editText;
    public ImageView deleteButton;
    private TextView sendButton;

    /**
     * Mirrors the tab index stored under the preference key; both are set together wherever the
     * selection changes.
     */
    private int currentPosition = 0;
    /**
     * Both flags are overwritten from the arguments in onCreateView, and a missing key reads as
     * false.
     */
    private boolean bindToEditText = true;
    private boolean hideBar = false;

    public ImageView addPicButton;
    public LinearLayout addPicViewRoot;
    public AddPicView addPicView;

    /**
     * Rebuilt by initFragments: index 0 is the built-in grid and index i shows face group i-1.
     */
    List<Fragment> fragments = new ArrayList<>();
    /**
     * May stay null; every callback site checks it first.
     */
    EmotionCallback listener ;

    /**
     * Must be called before onCreateView, which passes this view to the keyboard as its content
     * area. When bind_to_edittext is false, the view is cast to EditText, so it must be one.
     */
    public void setBindView(View bindView) {
        this.bindView = bindView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_emotion, container, false);
        // Arguments are read without a null check, so the fragment must be created with a Bundle.
        arguments = getArguments();
        // hideBar has to be read before initViews, which chooses which bar to show from it.
        hideBar = arguments.getBoolean("hide bar's editText and btn");
        bindToEditText = arguments.getBoolean("bind_to_edittext");
        // Runs before the keyboard is built, because bindEditText needs editText to be assigned
        // already.
        initViews(root);
        // With bind_to_edittext set, the keyboard drives the panel's own edit field and the left
        // emotion button; otherwise it drives bindView and the other button.
        keyboard = EmotionKeyboard.newInstance(getActivity())
                .bindContentView(root.findViewById(R.id.ll_emotion_layout))
                .bindContentArea(bindView)
                .bindEditText(bindToEditText ? editText : (EditText)bindView)
                .bindEmotionButton(bindToEditText ? root.findViewById(R.id.emotion_button_left):root.findViewById(R.id.emotion_button))
                .setAdjustResizeMode();
        onPrepare();
        initEmotionGroups();
        EmotionInputHelper helper = EmotionInputHelper.getInstance(getActivity());
        // The input helper gets the same target field as the keyboard, so picked emojis go where
        // the keyboard is bound.
        if (bindToEditText){
            helper.setEditText(editText);
        }else {
            helper.setEditText((EditText)bindView);
            keyboard.bindEditText((EditText)bindView);
        }

        addPicViewRoot = (LinearLayout) root.findViewById(R.id.add_pic_view_root);
        addPicView = (AddPicView) root.findViewById(R.id.addpic_view);
        addPicButton = (ImageView)root.findViewById(R.id.emotion_button_addpic);
        addPicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPicView.onAddPicClick();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The listener sees every change, including the clearing done after a send.
                if (listener != null){
                    listener.onTextChanged2(charSequence.toString());
                }
                // Send is enabled only while text is present; the setText("") after a send brings
                // the text back here and turns the button gray and disabled.
                if (TextUtils.isEmpty(charSequence)){
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(getResources().getColor(R.color.mkz_gray4));
                }else {
                    sendButton.setEnabled(true);
                    sendButton.setTextColor(getResources().getColor(R.color.mkz_red));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editText.setHint(hintText);
        if (listener != null) {
            listener.onHintChanged(hintText);
        }
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // While logged out, the down event is consumed by returning true, so the field
                // never takes the touch and the listener is told instead.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (UserManager.getInstance().isLoggedOut()) {
                        if (listener!=null) {
                            listener.onInputTouched();
                        }
                        return true;
                    }
                    editText.setHint(hintText);
                    if (listener != null){
                        listener.onHintChanged(hintText);
                    }
                }
                // If the emotion panel is visible when the finger lifts, heights are restored and
                // the panel hidden at once, while weights are restored 200 ms later.
                if (event.getAction() == MotionEvent.ACTION_UP){
                    if (keyboard.contentView.isShown()){
                        keyboard.restoreLayoutHeights();
                        keyboard.hideEmotionPanel(true);
                        /**
                         * 延迟后执行权重修改操作
                         */
                        editText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                keyboard.restoreLayoutWeights();
                            }
                        },200);
                    }
                }
                // Runs for every event not consumed above, keeping the button icon in step with
                // the panel state.
                keyboard.updateEmotionButtonIcon();
                return false;
            }
        });
        // Starts disabled because the field starts empty; the watcher only reacts to later
        // changes.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a send click does nothing: the text stays and the panel stays
                // open.
                if(listener != null) {
                    listener.onSendClick();
                    keyboard.hideEmotionPanel(false);
                    keyboard.hideKeyboard();
                    editText.setText("");
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete key goes to bindView when one is set and also to the panel's own edit
                // field.
                if (bindView != null)bindView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        });
        return root;
    }

    protected void initViews(View root) {
        emotionPager = (NoHorizontalScrollerViewPager) root.findViewById(R.id.vp_emotionview_layout);
        groupRecycler =(RecyclerView) root.findViewById(R.id.recyclerview_horizontal);
        inputLayout = (LinearLayout) root.findViewById(R.id.input_layout_ll);
        editBarBg = (LinearLayout) root.findViewById(R.id.rl_editbar_bg);
        editText = (EditText) root.findViewById(R.id.edit);
        deleteButton = (ImageView)root.findViewById(R.id.emotion_del);
        sendButton = (TextView)root.findViewById(R.id.send);
        // hideBar swaps the input row for the plain bar background; the two are never shown
        // together.
        if (hideBar){
            inputLayout.setVisibility(View.GONE);
            editBarBg.setVisibility(View.VISIBLE);
        }else {
            editBarBg.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hook that runs after the keyboard is built and before the groups are created; empty here.
     */
    protected void onPrepare() {

    }


    /**
     * Tabs are built to match the fragment list: tab 0 is the built-in set and tab i takes the
     * cover of face group i-1.
     */
    protected void initEmotionGroups() {
        initFragments();
        List<EmotionTab> groups = new ArrayList<>();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == 0 ) {
                EmotionTab g = new EmotionTab();
                g.iconId = getResources().getDrawable(R.drawable.ic_emotion);
                g.groupName = "系统表情";
                g.selected = true;
                groups.add(g);
            }else {
                EmotionTab g = new EmotionTab();
                g.iconUrl = FaceUtils.getInstance().getGroups().get(i-1).cover;
                g.iconId = getResources().getDrawable(R.drawable.mkz_ic_emoji);
                g.groupName = "公司表情"+i;
                g.selected = false;
                groups.add(g);
            }
        }
        // Each rebuild resets the selection to tab 0 and overwrites any index saved earlier.
        currentPosition = 0;
        // the selected tab position is persisted in preferences
        Prefs.getPreferences(getActivity(), "CURRENT_POSITION_FLAG").edit().putInt("CURRENT_POSITION_FLAG", currentPosition).commit();
        groupAdapter = new EmotionTabAdapter(getActivity(), groups);
        groupRecycler.setHasFixedSize(true);
        groupRecycler.setAdapter(groupAdapter);

        groupRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 1,GridLayoutManager.HORIZONTAL,false));
        groupAdapter.setOnTabClickListener(new EmotionTabAdapter.OnEmotionTabClickListener() {
            @Override
            public void onItemClick(View view, int position, List<EmotionTab> data) {
                // The previous tab is read from the preference, not from currentPosition. For
                // example, moving from 0 to 2 clears tab 0, selects tab 2, stores 2, refreshes
                // both tabs and shows page 2 without animation.
                int prePosition= Prefs.getPreferences(getActivity(), "CURRENT_POSITION_FLAG").getInt("CURRENT_POSITION_FLAG", 0);
                EmotionTab preEmotionTab = data.get(prePosition);
                preEmotionTab.selected = false;

                currentPosition = position;
                EmotionTab emotionTab = data.get(currentPosition);
                emotionTab.selected = true;
                Prefs.getPreferences(getActivity(), "CURRENT_POSITION_FLAG").edit().putInt("CURRENT_POSITION_FLAG", currentPosition).commit();
                groupAdapter.notifyTabChanged(prePosition);
                groupAdapter.notifyTabChanged(currentPosition);
                emotionPager.setCurrentItem(position,false);

            }

            @Override
            public void onItemLongClick(View view, int position, List<EmotionTab> data) {

            }
        });
    }

    /**
     * Same steps as a tab click, but always back to tab 0. It needs the keyboard and adapter, so
     * it can only run after onCreateView.
     */
    public void resetEmotionPosition() {
        keyboard.updateEmotionButtonIcon();
        int prePosition = Prefs.getPreferences(getActivity(), "CURRENT_POSITION_FLAG").getInt("CURRENT_POSITION_FLAG", 0);
        List<EmotionTab> data = groupAdapter.getData();
        EmotionTab preEmotionTab = data.get(prePosition);
        preEmotionTab.selected = false;
        currentPosition=0;
        EmotionTab emotionTab = data.get(currentPosition);
        emotionTab.selected = true;
        Prefs.getPreferences(getActivity(), "CURRENT_POSITION_FLAG").edit().putInt("CURRENT_POSITION_FLAG", currentPosition).commit();
        groupAdapter.notifyTabChanged(prePosition);
        groupAdapter.notifyTabChanged(currentPosition);
        emotionPager.setCurrentItem(0,false);
    }

    /**
     * One page more than there are face groups. For example, 3 groups give 4 grids: map type 1 for
     * the built-in page, then type 2 with locations 1, 2 and 3.
     */
    private void initFragments() {
        fragments.clear();
        int size = FaceUtils.getInstance().getGroups().size()+1 ;
        for (int i = 0; i < size; i++) {
            Bundle bundle = new Bundle();
            if (i == 0 ){
                bundle.putInt("EMOTION_MAP_TYPE", 1);
            }else {
                bundle.putInt("EMOTION_MAP_TYPE", 2);
                bundle.putInt("EMOTION_MAP_TLOCATION", i );
            }
            EmotionGridFragment gridFragment = (EmotionGridFragment) EmotionGridFragment.newFragment(EmotionGridFragment.class, bundle);
            fragments.add(gridFragment);
        }
        EmotionFragmentAdapter adapter = new EmotionFragmentAdapter(getChildFragmentManager(),fragments);
        emotionPager.setAdapter(adapter);
    }

    /**
     * Reports whether the keyboard's panel view is on screen, so it too depends on onCreateView
     * having run.
     */
    public boolean isEmotionShown() {
        return keyboard.contentView.isShown();
    }

    /** Closes the emotion panel without opening the keyboard. */
    public void hidePanel() {
        keyboard.hideEmotionPanel(false);
    }

    /** Back closes an open emotion panel first; returns whether it did. */
    public boolean handleBackPressed() {
        return keyboard.dismissEmotionPanel();
    }


    public void setListener(EmotionCallback callback) {
        this.listener = callback;
    }


    /**
     * Implemented by the host: send clicks, every text change, touches while logged out, and each
     * time the hint is set.
     */
    public interface EmotionCallback {
        void onSendClick();
        void onTextChanged2(String text);
        void onInputTouched();
        void onHintChanged(String hint);
    }
}
