/*
 * Shows the signed-in user's feedback entries, or guest entries when nobody is signed in, in a
 * pull-to-refresh list that loads ten items per page. The base list class drives the paging.
 * createRequest builds each page request, parseResponse wraps the returned list, and handleData
 * lets the base class apply the data before adding the end-of-list footer. FeedbackAdapter binds
 * each UserFeedback to a recycled row through FeedbackViewHolder. The empty, error and progress
 * views are restyled here so they share the list's background colour and sit 60dp from the top.
 */
package com.solmetec.mkzhd.business;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.CalendarUtils;
import com.umeng.umzid.cache.BaseListFragment;
import com.umeng.umzid.cache.ApiManager;
import rx.Observable;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.UserFeedback;
import com.solmetec.mkzhd.bean.UserFeedbackNoCountResult;
import com.solmetec.mkzhd.bean.UserFeedbackResult;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.data.FeedbackType;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyFeedbackFragment extends BaseListFragment<UserFeedback, UserFeedbackNoCountResult, UserFeedbackResult> {

    @Override
    protected void handleData(UserFeedbackResult datas, final boolean shouldClear) {
        // The base class runs first, so the check below reads whatever noMoreData state the base
        // handling left.
        super.handleData(datas, shouldClear);
        // This applies only to a clearing load that returned items, and the footer is added only
        // when none exists yet, so repeated refreshes never stack footers. Empty results skip this
        // and leave the base empty view in charge.
        if (ListUtils.isNotEmpty(datas.getDataList()) && shouldClear) {
            if (noMoreData) {
                ListView listView = (ListView) refreshListView.getRefreshableView();
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(getFooterView());
                }
                setFooterState(2);
            }
        }
    }

    @Override
    protected int getPageSize() {
        // Each page request asks for at most 10 items; this value reaches createRequest as
        // pageSize.
        return 10;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) refreshListView.getRefreshableView();
        // Pull-to-refresh works only from the top; pulling from the bottom is disabled.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Dividers are removed because each row draws its own top divider, and a colour of 0 is
        // fully transparent, so a tapped row shows no highlight.
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(0));

    }

    @Override
    protected Observable<UserFeedbackResult> createRequest(boolean shouldClear, int offset, int pageSize) {
        Observable<UserFeedbackResult> observable;
        UserManager userManager = UserManager.getInstance();

        if (userManager.isLoggedIn()) {
            String sign = userManager.getSign();
            String uid = userManager.getUid();
            // A signed-in request sends uid and sign with the paging window, while a guest request
            // sends only offset and pageSize.
            observable = ApiManager.getInstance(getContext()).getUserFeedback(uid, sign, offset, pageSize);
        } else {
            observable = ApiManager.getInstance(getContext()).getGuestFeedback(offset, pageSize);
        }
        return observable;
    }

    @Override
    protected void requestData(boolean firstRequest) {
        super.requestData(firstRequest);
    }

    @Override
    protected View createFooterView() {
        View footer = super.createFooterView();
        // The footer is tinted with the same colour as the empty and error views, so the bottom of
        // the list blends into the page.
        footer.setBackgroundColor(getActivity().getResources().getColor(R.color.mkz_color_f8f8f9));
        return footer;
    }

    @Override
    protected View createEmptyView(ViewGroup fragmentContentView) {

        View view = super.createEmptyView(fragmentContentView);
        ImageView emptyImg = (ImageView) view.findViewById(R.id.empty_img);
        emptyImg.setImageResource(R.drawable.mkz_default_feednull);
        ((TextView) view.findViewById(R.id.empty_text)).setText(R.string.mkz_no_feedback);
        ((TextView) view.findViewById(R.id.empty_action_text)).setText(R.string.mkz_please_feedback);
        // The cast requires the empty image's parent to be a LinearLayout; any other parent throws
        // ClassCastException here.
        LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) emptyImg.getLayoutParams();
        // The 60dp top margin is converted to pixels for the current screen density before it is
        // applied.
        imgParams.setMargins(0, DensityUtils.dpToPx(getActivity(), 60.0F), 0, 0);
        emptyImg.setLayoutParams(imgParams);
        view.setBackgroundColor(getActivity().getResources().getColor(R.color.mkz_color_f8f8f9));
        return view;
    }

    @Override
    protected View createErrorView(ViewGroup fragmentContentView) {
        View errorView = super.createErrorView(fragmentContentView);
        // The error view is made to fill its parent, and top padding rather than a margin pushes
        // its content down, so the background still covers the whole area.
        errorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        errorView.setPadding(0, DensityUtils.dpToPx(getActivity(), 60.0F), 0, 0);
        errorView.setBackgroundColor(getActivity().getResources().getColor(R.color.mkz_color_f8f8f9));
        return errorView;
    }

    @Override
    protected View createProgressView(ViewGroup fragmentContentView) {
        // attachToRoot is false, so the base class decides where the progress view is added.
        return inflater.inflate(R.layout.mkz_layout_my_feedback_list_progress_default, fragmentContentView, false);
    }

    /**
     * Binds UserFeedback items to rows, reusing recycled views through a FeedbackViewHolder stored
     * in each view's tag.
     */
    private static class FeedbackAdapter extends ArrayListAdapter<UserFeedback> {

        /**
         * Each adapter has one formatter, which renders times as year.month.day hour:minute.
         */
        private final SimpleDateFormat dateFormat= CalendarUtils.getDateFormat("yyyy.MM.dd HH:mm");


        public FeedbackAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            FeedbackViewHolder holder;
            // A holder is built only when a new row is inflated; recycled rows take theirs back
            // from the tag, which skips the findViewById lookups.
            if (view == null) {
                // Because the parent is null, root layout params from the item layout are not
                // applied.
                view = inflater.inflate(R.layout.mkz_my_feedback_item, null);
                View topDivider = view.findViewById(R.id.top_divider);
                TextView typeText = (TextView) view.findViewById(R.id.tv_feedback_type);
                TextView contentText = (TextView) view.findViewById(R.id.tv_feedback_content);
                TextView timeText = (TextView) view.findViewById(R.id.tv_feedback_time);
                TextView replyText = (TextView) view.findViewById(R.id.tv_reply);
                View replyLayout = view.findViewById(R.id.reply_layout);
                holder = new FeedbackViewHolder();
                holder.divider = topDivider;
                holder.typeText = typeText;
                holder.contentText = contentText;
                holder.timeText = timeText;
                holder.replyLayout = replyLayout;
                holder.replyText = replyText;
                view.setTag(holder);
            } else {
                holder = (FeedbackViewHolder) view.getTag();
            }
            UserFeedback item = getItem(position);
            // The numeric type code is mapped to a FeedbackType, whose labelRes is shown as a
            // string resource.
            FeedbackType type = FeedbackType.fromCode(item.getType());
            // Only the first row shows its top divider, so the list gets a single line at its top
            // edge. Both branches set visibility because rows are recycled.
            if (position == 0) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
            holder.typeText.setText(type.labelRes);
            String content = item.getContent();
            holder.contentText.setText(content);
            long createTime = item.getCreateTime();
            // createTime is in seconds and Date expects milliseconds; for example, 1500 seconds
            // becomes 1,500,000 ms. The multiplication is done in long arithmetic.
            Date date = new Date(createTime * 1000);
            holder.timeText.setText(dateFormat.format(date));
            String replyContent = item.getReplyContent();
            // A null or empty reply hides the reply block. The visible branch must reset the
            // visibility because a recycled row may have hidden it.
            if (TextUtils.isEmpty(replyContent)) {
                holder.replyLayout.setVisibility(View.GONE);
            } else {
                holder.replyLayout.setVisibility(View.VISIBLE);
                // The reply is shown after the reply label and a space.
                holder.replyText.setText(getString2(R.string.mkz_editor_reply) + " " + replyContent);
            }
            return view;
        }

    }

    /**
     * Caches a row's child views so getView can rebind without searching the hierarchy again.
     */
    private static class FeedbackViewHolder {

        View divider;
        TextView typeText;
        TextView contentText;
        TextView timeText;
        TextView replyText;
        View replyLayout;

    }

    @Override
    protected ArrayListAdapter<UserFeedback> createAdapter() {
        // A new adapter is created with the fragment's current context.
        return new FeedbackAdapter(getContext());
    }

    @Override
    protected UserFeedbackNoCountResult parseResponse(UserFeedbackResult response) {
        // Only the data list is carried over into the no-count result type.
        return new UserFeedbackNoCountResult(response.getDataList());
    }
}
