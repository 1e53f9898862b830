/*
 * Shows a feedback form where the user picks a category from a horizontal list, types content and
 * an optional contact, then submits it. onCreate reads the source tags and any preset content from
 * the arguments, and onViewCreated binds the views and builds the category list. A tap on submit
 * first passes a 2.5 second throttle, then buildParams checks the input and collects device, user
 * and network fields into a map. submitFeedback posts that map through either the guest or the
 * signed-in endpoint, and a successful response calls the static listener shared by every
 * instance.
 */
package com.solmetec.mkzhd.business;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.fragment.BaseRxFragment;
import com.umeng.umzid.cache.DialogUtils;
import com.umeng.umzid.cache.NetworkUtil;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.FeedBackResult;
import com.solmetec.mkzhd.business.user.UserManager;
import com.umeng.umzid.cache.ApiManager;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.data.FeedbackType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SubmitFeedbackFragment extends BaseRxFragment implements View.OnClickListener {

    private EditText contentEditText;

    private RecyclerView typeRecyclerView;

    /**
     * 反馈内容的联系方式
     */
    private EditText contactEditText;
    private FeedbackTypeAdapter typeAdapter;
    private String from;
    private String fromDetail;
    private String feedbackContent;
    /**
     * Static, so the listener set through setFeedbackListener outlives any one fragment and is
     * called by whichever instance completes a submission.
     */
    public static FeedbackListener feedbackListener;
    /**
     * Static too, so the throttle window spans all instances: a submit in one fragment blocks a
     * submit in another within 2.5 seconds.
     */
    private static long lastClickTime;

    /**
     * 通知监听器，已经反馈成功
     */
    private void notifyListener() {
        if (feedbackListener != null) {
            feedbackListener.onFeedbackSubmitted();
        }
    }

    /**
     * Returns null after showing a toast when no category is chosen, or the content is empty or
     * longer than 255 characters; for example, 255 characters pass and 256 are rejected. Otherwise
     * each optional field that is null or empty is left out of the map rather than sent blank.
     */
    private HashMap<String, String> buildParams() {

        Context context = getContext();
        int selectedIndex = typeAdapter.getSelectedIndex();

        if (selectedIndex == -1) {
            DialogUtils.showToast(context, R.string.feedback_type_hint, false);
            return null;
        }

        String content = contentEditText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            DialogUtils.showToast(context, R.string.feedback_content_null, false);
            return null;
        } else if (content.length() > 255) {
            DialogUtils.showToast(context, R.string.feedback_length_limit, false);
            return null;
        }

        FeedbackType feedbackType = typeAdapter.getSelectedType();
        String contact = contactEditText.getText().toString();
        // The operator name comes from the telephony service; if it is empty, the key is skipped
        // below.
        String operator = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        String deviceName = Build.BRAND + "_" + Build.MODEL;
        String userId = UserManager.getInstance().getUid();
        int netType = NetworkUtil.getNetworkType(getContext());

        HashMap<String, String> data = new HashMap<>();
        if (!TextUtils.isEmpty(operator)) {
            data.put("mobile_operator", operator);
        }

        data.put("device_name", deviceName);

        if (!TextUtils.isEmpty(userId)) {
            data.put("uid", userId);
        }
        // Sent unconditionally, because the index check above has already ruled out having no
        // selection.
        data.put("type", feedbackType.code);
        // Fixed platform fields sent with every request.
        data.put("platform_type", "1");
        data.put("platform_version", "1");
        data.put("content", content);
        if (!TextUtils.isEmpty(contact)) {
            data.put("contact", contact);
        }

        if (!TextUtils.isEmpty(from)) {
            data.put("from", from);
        }

        if (!TextUtils.isEmpty(fromDetail)) {
            data.put("from_detail", fromDetail);
        }

        // Only the codes 1 to 4 map to a label; any other code from NetworkUtil leaves the string
        // empty and "signal" is not sent.
        String netWorkStr = "";
        switch (netType) {
            case 1:
                netWorkStr = "WIFI";
                break;
            case 2:
                netWorkStr = "2G";
                break;
            case 3:
                netWorkStr = "3G";
                break;
            case 4:
                netWorkStr = "4G";
                break;
        }
        if (!TextUtils.isEmpty(netWorkStr)) {
            data.put("signal", netWorkStr);
        }

        return data;
    }

    /**
     * Picks the default category, which is TYPE_PIC when preset content arrived through the
     * arguments and TYPE_OTHER otherwise, and finds its position by walking the enum values in
     * declaration order. buildParams reads typeAdapter, so this must run in onViewCreated before
     * any click can reach it.
     */
    private void setupTypeList() {
        List<FeedbackType> typeArray = new ArrayList<>();
        Collections.addAll(typeArray, FeedbackType.values());

        FeedbackType defaultType = FeedbackType.TYPE_OTHER;
        if (!TextUtils.isEmpty(feedbackContent)) {
            defaultType = FeedbackType.TYPE_PIC;
        }

        // Counts positions until the match; for example, if the default is the third enum value,
        // the loop breaks with defaultIndex at 2.
        int defaultIndex = 0;
        for (FeedbackType type : typeArray) {
            if (type.equals(defaultType)) {
                break;
            }

            defaultIndex++;
        }

        typeAdapter = new FeedbackTypeAdapter(getActivity(), typeArray, defaultIndex);
        typeRecyclerView.setAdapter(typeAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        typeRecyclerView.setLayoutManager(linearLayoutManager);

        // The gap between items is 10dp converted to pixels for the current screen density.
        typeRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(getActivity(), 10.0F)));
        updateTypeSelection();
    }

    /**
     * 是否点击过快
     */
    public static boolean isDoubleClick() {
        boolean flag = false;
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD < 2500) // 2.5秒内
        {
            flag = true;
        }
        lastClickTime = time;
        return flag;
    }

    private void updateTypeSelection() {
        typeAdapter.getSelectedType();
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is handled, and a tap inside the throttle window is dropped
        // before validation, so it shows no toast.
        switch (v.getId()) {
            case R.id.submit_feedback:
                if (isDoubleClick())
                    return;

                HashMap<String, String> params = buildParams();
                // Null means validation failed and its toast has already been shown.
                if (params != null) {
                    submitFeedback(params);
                }
                break;

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // newInstance stores the arguments under these same keys; missing values become empty
        // strings, so later code only needs isEmpty checks.
        Bundle args = getArguments();
        if (args != null) {
            from = args.getString("from");
            fromDetail = args.getString("from_detail");
            feedbackContent = args.getString("feedback");
        }

        if (from == null) {
            from = "";
        }
        if (fromDetail == null) {
            fromDetail = "";
        }
        if (feedbackContent == null) {
            feedbackContent = "";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_submit_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        typeRecyclerView = (RecyclerView) view.findViewById(R.id.feedback_type_list);
        contentEditText = (EditText) view.findViewById(R.id.feed_back_edittext);
        // Preset content fills the box; the same value also makes TYPE_PIC the default in
        // setupTypeList.
        if (!TextUtils.isEmpty(feedbackContent)){
            contentEditText.setText(feedbackContent);
        }
        contactEditText = (EditText) view.findViewById(R.id.feedback_contact_edittext);
        view.findViewById(R.id.submit_feedback).setOnClickListener(this);

        // Runs last because it needs the typeRecyclerView bound above.
        setupTypeList();
    }

    /**
     * Creates the fragment so that onCreate finds its arguments; null values are stored as given
     * and replaced with empty strings in onCreate.
     */
    public static SubmitFeedbackFragment newInstance(String from, String fromDetail, String feedbackContent) {
        Bundle args = new Bundle();
        args.putString("from", from);
        args.putString("from_detail", fromDetail);
        args.putString("feedback", feedbackContent);
        SubmitFeedbackFragment instance = new SubmitFeedbackFragment();
        instance.setArguments(args);

        return instance;
    }

    /**
     * Replaces any previous listener for all instances; passing null turns notification off.
     */
    public static void setFeedbackListener(FeedbackListener feedbackListener) {
        SubmitFeedbackFragment.feedbackListener = feedbackListener;
    }

    public interface FeedbackListener {
        void onFeedbackSubmitted();
    }

    /**
     * Chooses the guest endpoint when either the uid or the sign token is empty, and the signed-in
     * endpoint otherwise. Both chains run the request on the io scheduler, deliver the result on
     * the main thread and are tied to the fragment lifecycle through bindToLifecycle.
     */
    private void submitFeedback(HashMap<String, String> params) {

        String uid = UserManager.getInstance().getUid();
        String token = UserManager.getInstance().getSign();
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            ApiManager.getInstance(getContext()).addGuestFeedback(params)
                    .compose(this.<FeedBackResult>bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<FeedBackResult>() {
                        @Override
                        public void call(FeedBackResult feedBackResult) {
                            // The server message is shown whether or not the submission succeeded;
                            // only a success logs the id and notifies the listener.
                            DialogUtils.showToast(getActivity(), feedBackResult.getMessage(), false);
                            if (feedBackResult.isSuccess()) {
                                String feedBackId = feedBackResult.getId();
                                Log.d("mkz_log", "反馈成功， 反馈id=" + (TextUtils.isEmpty(feedBackId) ? "null" : feedBackId));
                                notifyListener();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Any error delivered by the stream shows the same generic network
                            // message, and the listener is not called.
                            DialogUtils.showToast(getActivity(), R.string.network_exception, false);
                        }
                    });
        } else {
            // Signed-in path: the same params, with the uid and token passed as separate
            // arguments.
            ApiManager.getInstance(getContext()).addFeedback(uid, token, params)
                    .compose(this.<FeedBackResult>bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<FeedBackResult>() {
                        @Override
                        public void call(FeedBackResult feedBackResult) {
                            DialogUtils.showToast(getActivity(), feedBackResult.getMessage(), false);
                            if (feedBackResult.isSuccess()) {
                                String feedBackId = feedBackResult.getId();
                                Log.d("mkz_log", "反馈成功， 反馈id=" + (TextUtils.isEmpty(feedBackId) ? "null" : feedBackId));
                                notifyListener();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            DialogUtils.showToast(getActivity(), R.string.network_exception, false);
                        }
                    });
        }
    }


    /**
     * Keeps the selected position for the category list; tapping an item updates it and redraws
     * every row so that the old highlight is cleared.
     */
    private class FeedbackTypeAdapter extends RecyclerView.Adapter<FeedbackViewHolder> {

        private List<FeedbackType> feedbackTypes;

        private int selectedIndex;

        private Context context;

        public FeedbackTypeAdapter(Context context, List<FeedbackType> types, int defaultIndex) {
            this.feedbackTypes = types;
            this.selectedIndex = defaultIndex;
            this.context = context;
        }

        public int getSelectedIndex() {

            return this.selectedIndex;
        }

        @Override
        public int getItemCount() {
            return feedbackTypes.size();
        }

        public FeedbackType getSelectedType() {
            // List.get throws for an index outside 0 to size - 1, so selectedIndex must stay
            // within the list.
            FeedbackType selectedType = feedbackTypes.get(selectedIndex);

            return selectedType;
        }

        @Override
        public FeedbackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.view_feedback_type, parent, false);

            FeedbackViewHolder viewHolder = new FeedbackViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final FeedbackViewHolder holder, int position) {

            FeedbackType type = feedbackTypes.get(position);
            holder.textView.setText(type.labelRes);

            // The selected row gets the highlighted text color and background; every other row
            // gets the default pair.
            if (position == selectedIndex) {
                holder.textView.setTextColor(ContextCompat.getColor(getContext(), 2131099871));
                holder.textView.setBackgroundResource(R.drawable.bg_feedback_type_selected);
            } else {
                holder.textView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_tv_main_color));
                holder.textView.setBackgroundResource(R.drawable.bg_feedback_type);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition reads the row's position at click time, instead of the
                    // position captured when the row was bound.
                    selectedIndex = holder.getAdapterPosition();
                    // A full refresh is used because both the newly selected row and the
                    // previously selected row change appearance.
                    notifyDataSetChanged();
                    updateTypeSelection();
                }
            });
        }
    }

    /**
     * Caches the label view of one category row.
     */
    private static class FeedbackViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public FeedbackViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.feedback_type);
        }
    }

    private static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = 0;
            outRect.bottom = 0;
            outRect.right = 0;
            outRect.left = 0;

            if (parent.getChildLayoutPosition(view) != 0) {
                outRect.left = spacing;
            }
        }
    }
}
