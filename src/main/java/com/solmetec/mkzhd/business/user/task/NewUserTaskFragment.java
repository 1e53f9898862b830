/*
 * Shows the new-user task list, using the same row layout and footer as the daily task screen.
 * Each onResume or retry calls loadNewUserTasks, which rebuilds the adapter and recomputes
 * allDone. Tapping an unfinished first row opens a random comic from MyTaskCenterFragment's static
 * recommendations. Tapping any other row opens the user settings screen for a result, and a
 * RESULT_OK return reloads the list unless every task was already done. No row is marked claimed
 * locally, so a row's state changes only when the list reloads.
 */
package com.solmetec.mkzhd.business.user.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.umeng.umzid.cache.ArrayListAdapter;
import com.solmetec.library.base.fragment.BaseDetailFragment;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.library.utils.ImageQualityUtil;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.task.RecomTask;
import com.solmetec.mkzhd.bean.task.UserDailyTask;
import com.solmetec.mkzhd.bean.task.UserDailyTasks;
import com.solmetec.mkzhd.business.detail.comicdetail.ComicDetailBaseActivity;
import com.solmetec.mkzhd.business.user.center.UserSettingActivity;

import java.util.ArrayList;
import java.util.List;

public class NewUserTaskFragment extends BaseDetailFragment {

    ListView taskList;
    public TextView footerView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        taskList = (ListView)view.findViewById(R.id.mytask_list);

        // Added before any adapter exists, because loadNewUserTasks runs only from onResume, which
        // comes after this.
        footerView = new TextView(getActivity());
        footerView.setTextColor(Color.parseColor("#999999"));
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        footerView.setPadding(DensityUtils.dp2px(getActivity(),15),DensityUtils.dp2px(getActivity(),15),DensityUtils.dp2px(getActivity(),15),DensityUtils.dp2px(getActivity(),15));
        footerView.setText("任务奖励到账可能会有少许延迟，请客官耐心等待…");
        taskList.addFooterView(footerView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, and only results for requestCode 16 from the settings screen
        // count. The reload is skipped when allDone is true, since no row could change.
        if(requestCode == this.requestCode&&resultCode==-1){
            if(!allDone){
                loadNewUserTasks();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
        // On return from settings, onActivityResult runs before this, so both can start a load.
        loadNewUserTasks();
    }
    /**
     * Replaces the adapter with fresh data and sets allDone only if no task has status 0. An empty
     * list counts as all done. An error shows the error view while nothing has loaded yet.
     */
    public void loadNewUserTasks(){
        UserDailyTasks.getNewUserTask(getActivity(), new UserDailyTasks.CheckTaskCallBack() {
            @Override
            public void Success(UserDailyTasks userDailyTasks) {
                // Each success discards the old adapter. There is no sign-in check or
                // recommendation load here, so recomTasks is filled only by MyTaskCenterFragment.
                tasks = userDailyTasks.getData();
                adapter  = new NewUserTaskAdapter(getActivity(),tasks);
                taskList.setAdapter(adapter);
                boolean allDone = true;
                // Example: statuses 1, 0, 2 leave allDone false because of the 0.
                for (int i=0;i<userDailyTasks.getData().size();i++) {
                    if (userDailyTasks.getData().get(i).getStatus() == 0) {
                        allDone = false;
                    }
                }
                NewUserTaskFragment.this.allDone = allDone;
                showStateView(1);
            }

            @Override
            public void error() {
                if (adapter == null) {
                    showStateView(4);
                }
            }
        });

    }
    /**
     * Shared by the load callback, the adapter and onActivityResult.
     */
    boolean allDone = false;
    ArrayList<UserDailyTask> tasks;
    NewUserTaskAdapter adapter;
    // request code for the user settings screen
    int requestCode = 0x10;
    /**
     * The same row layout as the daily adapter, but every row uses the "go complete" style.
     * Positions of 7 and above reuse iconResIds from the start.
     */
    public class NewUserTaskAdapter extends ArrayListAdapter<UserDailyTask> {

        private LayoutInflater inflater;

        public NewUserTaskAdapter(Context context, List<UserDailyTask> data) {
            super(context, data);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The holder caches child views so recycled rows skip findViewById.
            NewUserTaskViewHolder holder = null;
            final View view;
            if (convertView == null) {
                holder = new NewUserTaskViewHolder();
                view = inflater.inflate(R.layout.user_task_item, null);
                holder.icon = (ImageView) view.findViewById(R.id.task_icon);
                holder.awardText = (TextView) view.findViewById(R.id.award);
                holder.titleText = (TextView) view.findViewById(R.id.title);
                holder.actionButton = (TextView) view.findViewById(R.id.go_task);
                holder.divider = view.findViewById(R.id.divider_item);
                if (position == getCount()) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (NewUserTaskViewHolder) view.getTag();
            }

            final UserDailyTask task = getItem(position);

            // Example: position 8 uses index 8 % 7 = 1.
            int iconResId = iconResIds[position % iconResIds.length];
            RequestOptions options = ImageQualityUtil.defaultRequestOptions().placeholder(iconResId).error(iconResId);
            Glide.with(parent.getContext()).load(task.getIcon()).apply(options).into(holder.icon);
            holder.awardText.setText(task.getAward());
            {
                // Every row starts in the go-complete style, which also resets any claimed style
                // left on a recycled view.
                holder.actionButton.setText("去完成");
                holder.actionButton.setClickable(true);
                holder.actionButton.setEnabled(true);
                String titleText = task.getTitle() + "（<font color='#FF6718'>" + task.getProgress() + "</font>/" + task.getComplete() + "）";
                holder.titleText.setText(Html.fromHtml(titleText));
                holder.actionButton.setTextColor(getResources().getColor(R.color.a33));
                holder.actionButton.setBackgroundResource(R.drawable.write_round_2_box);
            }

            // A nonzero status then replaces that style with a disabled claimed button, so
            // finished rows do not respond to taps.
            if(task.getStatus()!=0){
                holder.actionButton.setBackgroundColor(0);
                holder.actionButton.setTextColor(getResources().getColor(R.color.c1b));
                holder.actionButton.setText("已领取");
                holder.actionButton.setClickable(false);
                holder.actionButton.setEnabled(false);
            }
            // Rebound on every bind so that it captures this row's position and task.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        if (task.getStatus() == 0) {
                            // open a random recommended comic
                            if (MyTaskCenterFragment.recomTasks != null && MyTaskCenterFragment.recomTasks.getDataList(0) != null && MyTaskCenterFragment.recomTasks.getDataList(0).size() > 0) {
                                // With no loaded or empty recommendations the tap does nothing,
                                // for example when the daily task screen has not loaded them in
                                // this process.
                                int index = MyTaskCenterFragment.randomIndex(MyTaskCenterFragment.recomTasks.getDataList(0).size());
                                final RecomTask media = MyTaskCenterFragment.recomTasks.getDataList(0).get(index);
                                startActivity(ComicDetailBaseActivity.newIntent(media.getComic_id()));
                            }

                        }
                    } else {
                        Intent intent = new Intent(getActivity(), UserSettingActivity.class);
                        // The fragment's own startActivityForResult routes the result back to
                        // onActivityResult above with requestCode.
                        startActivityForResult(intent,requestCode);
                    }
                }
            });
            return view;
        }
        private class NewUserTaskViewHolder {
            ImageView icon;
            TextView awardText;
            TextView titleText;
            TextView actionButton;
            View divider;
        }
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_my_my_task, parent, false);
    }

    @Override
    protected void onRetry() {
        // Retry runs the same load as onResume.
        loadNewUserTasks();
    }
    private final int[] iconResIds = {R.mipmap.my_task_user_create,
            R.mipmap.my_task_buy_coins,
            R.mipmap.my_task_draw_prize,
            R.mipmap.my_task_read_chapter,
            R.mipmap.my_task_read_comics,
            R.mipmap.my_task_read_article,
            R.mipmap.my_task_read_video
    };

}
