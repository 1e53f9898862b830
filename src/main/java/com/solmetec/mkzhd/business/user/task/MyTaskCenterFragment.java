/*
 * Shows the user's daily task list in a ListView and lets the first row claim the sign-in reward.
 * Each onResume or retry calls loadTasks, which rebuilds the adapter and recomputes signedIn and
 * allDone. If some task is unfinished, it also starts loading recommended comics, then asks the
 * server for the sign-in status, which can only turn signedIn on. The adapter and these callbacks
 * share the tasks list, the adapter and both flags with the fragment. Recommended comics live in a
 * static field that the other rows, and NewUserTaskFragment, read to open a random comic. Failures
 * of the sign-in status, recommendation and reward calls are dropped silently.
 */
package com.solmetec.mkzhd.business.user.task;

import android.content.Context;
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
import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.ArrayListAdapter;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.fragment.BaseDetailFragment;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.library.utils.ImageQualityUtil;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.UserSignStatus;
import com.solmetec.mkzhd.bean.task.RecomTask;
import com.solmetec.mkzhd.bean.task.RecomTaskListResult;
import com.solmetec.mkzhd.bean.task.UserDailyTask;
import com.solmetec.mkzhd.bean.task.UserDailyTasks;
import com.solmetec.mkzhd.business.detail.comicdetail.ComicDetailBaseActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.retrofit.ApiClient;
import com.solmetec.mkzhd.common.retrofit.ApiConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class MyTaskCenterFragment  extends BaseDetailFragment {
    /**
     * Returns a uniform value in 0..range-1, for example 0 to 4 for range 5. A zero or negative
     * range gives 0 rather than reaching Random.nextInt, which would throw
     * IllegalArgumentException. A new Random is created on each call.
     */
    public   static int randomIndex(int range) {
        if (range > 0) {
            return new Random().nextInt(range);
        } else {
            return 0;
        }
    }
    /**
     * Queries the current user's sign-in status on the io scheduler and handles the answer on the
     * main thread. A nonzero status sets signedIn, and while signedIn is true every task 207 in
     * tasks gets status 1 and the list is redrawn. It never clears signedIn, so a true value left
     * by loadTasks stays. It needs tasks and adapter to be non-null, which holds when loadTasks's
     * success path calls it.
     */
    public void refreshSignStatus() {
        UserManager userManager = UserManager.getInstance();
        ApiClient.getApi(getActivity()).getSignStatus(userManager.getUid(), userManager.getSign()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserSignStatus>() {
            @Override
            public void call(UserSignStatus userSignStatus) {
                if(userSignStatus.getStatus()!=0){
                    signedIn = true;
                }
                if (signedIn){
                    for (int i=0;i<tasks.size();i++){
                        // task 207 is the daily sign-in task
                        if (207 == tasks.get(i).getTask_id()){
                            tasks.get(i).setStatus(1);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            // Errors are ignored, so signedIn and the rows keep the values loadTasks gave them.
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * Fetches the daily tasks, replaces the adapter, and derives signedIn from task 207 and
     * allDone from whether any task still has status 0. A failure leaves the previous list and
     * flags in place, or shows the error view while nothing has loaded yet.
     */
    public void loadTasks(){
        UserDailyTasks.checkUndoTask(getActivity(), new UserDailyTasks.CheckTaskCallBack() {
            @Override
            public void Success(UserDailyTasks userDailyTasks) {
                // Each success replaces both the list and the adapter, so statuses changed locally
                // by receiveReward or refreshSignStatus give way to fresh server data.
                tasks = userDailyTasks.getData();
                adapter  = new MyTaskAdapter(getActivity(),tasks);
                taskList.setAdapter(adapter);
                boolean allDone = true;
                // One pass sets both flags. With no tasks, allDone stays true and signedIn keeps
                // its old value. Example: statuses 207→1 and 12→0 give signedIn true and allDone
                // false.
                for (int i=0;i<userDailyTasks.getData().size();i++) {
                    if (207 == userDailyTasks.getData().get(i).getTask_id()){
                        if (userDailyTasks.getData().get(i).getStatus()==0){
                            signedIn = false;
                        }else {
                            signedIn = true;
                        }
                    }
                    if (userDailyTasks.getData().get(i).getStatus() == 0) {
                        allDone = false;
                    }
                }
                MyTaskCenterFragment.this.allDone = allDone;
                // Recommendations are only needed while some row can still be tapped, so they are
                // skipped once everything is done.
                if (!allDone) loadRecomTasks();
                showStateView(1);
                // Runs after the flags are set, so a nonzero server sign-in status can override a
                // task 207 status of 0.
                refreshSignStatus();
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
     * Static, so every instance and NewUserTaskFragment share it and it outlives fragment
     * recreation. Null means it is not loaded yet.
     */
    public static RecomTaskListResult recomTasks;
    /**
     * Loads the recommended comics once per process: after a successful load, the null check skips
     * every later call. A failure leaves the field null, so the next loadTasks tries again. The
     * result is stored on the main thread, the same thread the click handlers read it from.
     */
    public  void loadRecomTasks() {
        if (recomTasks == null) {
            String arg = ApiConstants.buildParam(30L);
            ApiClient.getApi(getContext()).getRecomTasks(arg).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RecomTaskListResult>() {
                @Override
                public void call(RecomTaskListResult recomTaskListResult) {
                    recomTasks = recomTaskListResult;
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {}
            });
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from a comic page shows current progress.
        loadTasks();

    }

    ListView taskList;
    public TextView footerView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        taskList = (ListView)view.findViewById(R.id.mytask_list);
        // The footer is attached here, before onResume's loadTasks sets any adapter, which older
        // ListView versions require.
        footerView = new TextView(getActivity());
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        footerView.setTextColor(Color.parseColor("#999999"));
        footerView.setPadding(DensityUtils.dp2px(getActivity(),15),DensityUtils.dp2px(getActivity(),15),DensityUtils.dp2px(getActivity(),15),DensityUtils.dp2px(getActivity(),15));
        footerView.setText("任务奖励到账可能会有少许延迟，请客官耐心等待…");
        taskList.addFooterView(footerView);
    }
    /**
     * Written only by loadTasks, refreshSignStatus and receiveReward; adapter stays null until the
     * first successful load, which error() checks.
     */
    boolean allDone = false;
    ArrayList<UserDailyTask> tasks;
    MyTaskAdapter adapter;
    boolean signedIn= false;
    public boolean isAllDone() {
        return allDone;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    /**
     * Row adapter. Its icon placeholders index iconResIds by position, so with more than 7 tasks,
     * position 7 and later wrap around to the first entries.
     */
    public class MyTaskAdapter extends ArrayListAdapter<UserDailyTask> {

        private LayoutInflater inflater;

        public MyTaskAdapter(Context context, List<UserDailyTask> data) {
            super(context, data);
            inflater = LayoutInflater.from(context);
        }

        /**
         * Claims the sign-in reward for the row at position. On success it sets signedIn and sets
         * the row's status to 2 so getView draws it as claimed. It then runs the SIGNIN task check
         * and, after 500 ms, refreshes user info on the main thread. The cast requires the host
         * activity to be a BaseRxActivity. On failure nothing changes, so the button stays enabled
         * for another tap.
         */
        public void receiveReward(final int position) {
            UserManager userManager = UserManager.getInstance();
            ApiClient.getApi(getActivity()).signIn(userManager.getUid(), userManager.getSign())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BaseResult>() {
                @Override
                public void call(BaseResult baseResult) {
                    signedIn = true;
                    getItem(position).setStatus(2);
                    MyTaskAdapter.this.notifyDataSetChanged();
                    UserDailyTasks.checkTaskStatus((BaseRxActivity) getActivity(), UserDailyTasks.TaskType.SIGNIN);
                    rx.Observable.timer(500L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            UserManager.getInstance().refreshUserInfo(getContext());
                        }
                    });
                }

            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                }
            });


        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: the holder caches the child views, so findViewById runs only when
            // a row is first inflated.
            TaskViewHolder holder = null;
            final View view;
            if (convertView == null) {
                holder = new TaskViewHolder();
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
                holder = (TaskViewHolder) view.getTag();
            }

            final UserDailyTask task = getItem(position);

            // Example: position 9 gives 9 % 7 = 2, the draw-prize icon, which is shown while the
            // remote icon loads or if it fails.
            int iconResId = iconResIds[position % iconResIds.length];
            RequestOptions options = ImageQualityUtil.defaultRequestOptions().placeholder(iconResId).error(iconResId);
            Glide.with(parent.getContext()).load(task.getIcon()).apply(options).into(holder.icon);
            holder.awardText.setText(task.getAward());
            // the first item is the sign-in task
            if (position == 0) {
                holder.actionButton.setText("签到");
                holder.titleText.setText(task.getTitle());
                holder.actionButton.setTextColor(getResources().getColor(R.color.color_sign));
                holder.actionButton.setBackgroundResource(R.drawable.bg_task_btn);
                holder.actionButton.setClickable(true);
                holder.actionButton.setEnabled(true);
            } else {
                holder.actionButton.setText("去完成");
                holder.actionButton.setClickable(true);
                holder.actionButton.setEnabled(true);
                // For title "Read", progress 2 and complete 5, this gives "Read（2/5）" with the 2
                // in orange, rendered by Html.fromHtml.
                String titleText = task.getTitle() + "（<font color='#FF6718'>" + task.getProgress() + "</font>/" + task.getComplete() + "）";
                holder.titleText.setText(Html.fromHtml(titleText));
                holder.actionButton.setTextColor(getResources().getColor(R.color.a33));
                holder.actionButton.setBackgroundResource(R.drawable.write_round_2_box);
            }

            // A nonzero status, 1 from refreshSignStatus or 2 from receiveReward, replaces the
            // styles above with a disabled claimed button. Both branches above reset text, color,
            // background and enabled state, so a recycled view from a claimed row is fully
            // restored for an unclaimed one.
            if(task.getStatus()!=0){
                holder.actionButton.setBackgroundColor(0);
                holder.actionButton.setTextColor(getResources().getColor(R.color.c1b));
                holder.actionButton.setText("已领取");
                holder.actionButton.setClickable(false);
                holder.actionButton.setEnabled(false);
            }
            // A new listener is set on every bind so that it captures this row's position and
            // task, not those of the row the view was recycled from.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        if (task.getStatus() == 0) {
                            receiveReward(position);
                        }
                    } else {
                        // open a random recommended comic
                        if (recomTasks != null && recomTasks.getDataList(0) != null && recomTasks.getDataList(0).size() > 0) {
                            // If recommendations have not loaded or are empty, the tap does
                            // nothing.
                            int index = MyTaskCenterFragment.randomIndex(recomTasks.getDataList(0).size());
                            final RecomTask media = recomTasks.getDataList(0).get(index);
                            startActivity(ComicDetailBaseActivity.newIntent(media.getComic_id()));
                        }
                    }
                }
            });
            return view;
        }

        private class TaskViewHolder {
            ImageView icon;
            TextView awardText;
            TextView titleText;
            TextView actionButton;
            View divider;
        }
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        // Supplies the layout holding mytask_list, which onViewCreated looks up.
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_my_my_task, parent, false);
    }

    /**
     * Fallback icons in row order. Only 7 entries exist, so later rows reuse them in order.
     */
    private final int[] iconResIds = {R.mipmap.my_task_user_create,
            R.mipmap.my_task_buy_coins,
            R.mipmap.my_task_draw_prize,
            R.mipmap.my_task_read_chapter,
            R.mipmap.my_task_read_comics,
            R.mipmap.my_task_read_article,
            R.mipmap.my_task_read_video
    };

    @Override
    protected void onRetry() {
        // Retry runs the same load as onResume.
        loadTasks();
    }
}
