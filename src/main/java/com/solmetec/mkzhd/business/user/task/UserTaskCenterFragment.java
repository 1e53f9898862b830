/*
 * Shows the user's daily task list and refreshes it on every resume and on retry. loadTasks
 * fetches through UserDailyTasks.getNewUserTask, swaps in a new TaskAdapter and records in
 * allTasksDone whether no task still has status 0. Each row shows an icon, the award, a title with
 * progress/complete and an action button, which is disabled once the task's status is nonzero. The
 * first row's button opens a random recommended comic from MyTaskCenterFragment's shared
 * recomTasks. Other rows start UserSettingActivity for a result, and a RESULT_OK reply with this
 * fragment's request code reloads the list unless every task was already done.
 */
package com.solmetec.mkzhd.business.user.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.umeng.umzid.cache.LoadingStateFragment;
import com.umeng.umzid.cache.PageImageLoader;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.task.RecomTask;
import com.solmetec.mkzhd.bean.task.UserDailyTask;
import com.solmetec.mkzhd.bean.task.UserDailyTasks;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.business.user.center.UserSettingActivity;
import com.solmetec.mkzhd.common.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class UserTaskCenterFragment extends LoadingStateFragment {

    ListView listView;
    TaskAdapter adapter;
    /**
     * Built and attached once in onViewCreated, so it stays below the list however often loadTasks
     * replaces the adapter.
     */
    public TextView footerView;
    ArrayList<UserDailyTask> tasks;
    /**
     * Rewritten by each successful load; onActivityResult reads it to skip a reload when nothing
     * is left to complete.
     */
    boolean allTasksDone = false;
    /**
     * Placeholder and error icons picked by row position modulo the array length, so with these
     * seven entries position 8 uses index 8 % 7 = 1.
     */
    private final int[] iconResIds = new int[]{
            R.drawable.mkz_ic_task_qd,
            R.drawable.mkz_ic_task_fx,
            R.drawable.mkz_ic_task_yd,
            R.drawable.mkz_ic_task_pl,
            R.drawable.mkz_ic_task_dm,
            R.drawable.mkz_ic_task_ds,
            R.drawable.mkz_ic_task_yp};
    /**
     * The adapter's click listener passes this value to startActivityForResult, and
     * onActivityResult compares against it, so both must stay in step.
     */
    int requestCode = 16;

    public UserTaskCenterFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.task_center_lv);
        // The footer is added before any adapter exists, so every later setAdapter call in
        // loadTasks keeps it.
        footerView = new TextView(getActivity());
        footerView.setTextColor(Color.parseColor("#999999"));
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        footerView.setPadding(DensityUtils.dip2px(getActivity(), 15f), DensityUtils.dip2px(getActivity(),
                15f), DensityUtils.dip2px(getActivity(), 15f), DensityUtils.dip2px(getActivity(), 15f));
        footerView.setText("任务奖励到账可能会有少许延迟，请客官耐心等待…");
        listView.addFooterView(footerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here also refreshes progress after returning from any screen opened from a
        // row.
        loadTasks();
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return LayoutInflater.from(getContext()).inflate(R.layout.mkz_fragment_task_center,
                container, false);
    }

    @Override
    protected void onRetry() {
        loadTasks();
    }

    public void loadTasks() {
        UserDailyTasks.getNewUserTask(getActivity(), new UserDailyTasks.CheckTaskCallBack() {
            @Override
            public void Success(UserDailyTasks userDailyTasks) {
                tasks = userDailyTasks.getData();
                // A fresh adapter is built on each load. When a later load fails, the previous list
                // stays on screen; when the first one fails, the error view offers a retry.
                adapter = new TaskAdapter(getActivity(), tasks);
                listView.setAdapter(adapter);
                // Starts true and turns false on the first task with status 0; an empty task list
                // therefore counts as all done.
                boolean ifs = true;
                for (int i = 0; i < userDailyTasks.getData().size(); i++) {
                    if (userDailyTasks.getData().get(i).getStatus() == 0) {
                        ifs = false;
                    }
                }
                allTasksDone = ifs;
                // Switches the loading-state container to the state used after a successful load.
                showState(1);
            }

            @Override
            public void error() {
                if (adapter == null) {
                    showState(4);
                }
            }
        });

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match; cancelled or unrelated results leave the
        // list as it is.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            if (!allTasksDone) {
                loadTasks();
            }
        }
    }
    public class TaskAdapter extends ArrayListAdapter<UserDailyTask> {

        private LayoutInflater inflater6;

        public TaskAdapter(Context context, List<UserDailyTask> list) {
            super(context, list);
            inflater6 = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Standard holder pattern: child views are looked up once per inflated row and cached
            // on the row's tag for recycled rows.
            ViewHolder viewholder = null;
            if (convertView == null) {
                viewholder = new ViewHolder();
                convertView = inflater6.inflate(R.layout.item_task_center, null);
                viewholder.iconView = (ImageView) convertView.findViewById(R.id.item_icon);
                viewholder.tipsView = (TextView) convertView.findViewById(R.id.task_center_tips);
                viewholder.titleView = (TextView) convertView.findViewById(R.id.task_center_title);
                viewholder.opView = (TextView) convertView.findViewById(R.id.task_center_op);
                viewholder.lineView = convertView.findViewById(R.id.task_center_line);
                if (position == getCount()) {
                    viewholder.lineView.setVisibility(View.GONE);
                } else {
                    viewholder.lineView.setVisibility(View.VISIBLE);
                }
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            final UserDailyTask task = getItem(position);
            // The icon index comes from the position alone, not from the task, so the same slot
            // always gets the same fallback icon.
            int iconResId = iconResIds[position % iconResIds.length];
            // Using one icon for both placeholder and error means the local icon shows while
            // task.getIcon() loads and stays if it fails.
            RequestOptions requestOptions = PageImageLoader.defaultOptions()
                    .placeholder(iconResId)
                    .error(iconResId);
            Glide.with(parent.getContext())
                    .load(task.getIcon())
                    .apply(requestOptions)
                    .into(viewholder.iconView);
            // Text, colours, background and enabled state are reset on every bind because a
            // recycled row may still carry the claimed look of another task.
            viewholder.tipsView.setText(task.getAward());
            viewholder.opView.setText("去完成");
            viewholder.opView.setClickable(true);
            viewholder.opView.setEnabled(true);
            // Builds HTML so only the progress number is coloured; e.g. progress 2 and complete 5
            // render as title（2/5） with the 2 highlighted.
            String titleText = task.getTitle() + "（<font color='#FF6718'>" + task.getProgress()
                    + "</font>" + "/" + task.getComplete() + "）";
            viewholder.titleView.setText(Html.fromHtml(titleText));
            viewholder.opView.setTextColor(getResources().getColor(R.color.mkz_red));
            viewholder.opView.setBackgroundResource(R.drawable.mkz_bg_task_center_btn);
            // Any nonzero status turns the button into a flat, greyed "已领取" label that can't be
            // clicked.
            if (task.getStatus() != 0) {
                viewholder.opView.setBackgroundColor(0);
                viewholder.opView.setTextColor(getResources().getColor(R.color.mkz_open_vip_tip));
                viewholder.opView.setText("已领取");
                viewholder.opView.setClickable(false);
                viewholder.opView.setEnabled(false);
            }
            // A new listener is set on each bind so it captures this row's position and task
            // rather than those of the row the view was recycled from.
            viewholder.opView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position == 0) {
                        // first task: open a random recommended comic
                        if (task.getStatus() == 0) {
                            // recomTasks is a static shared with MyTaskCenterFragment; if it is
                            // null or its first list is empty, the tap does nothing.
                            if (MyTaskCenterFragment.recomTasks != null && MyTaskCenterFragment.recomTasks.getDataList(0) != null && MyTaskCenterFragment.recomTasks.getDataList(0).size() > 0) {
                                // The random index is drawn from the size of that first list, and
                                // the chosen entry's comic id opens the detail screen.
                                int item = MyTaskCenterFragment.randomIndex(MyTaskCenterFragment.recomTasks.getDataList(0).size());
                                RecomTask recomTask = (RecomTask) MyTaskCenterFragment.recomTasks.getDataList(0).get(item);
                                startActivity(ComicDetailActivity.newIntent(recomTask.getComic_id()));
                            }
                        }
                    } else  {
                        Intent intent = new Intent(getActivity(), UserSettingActivity.class);
                        // requestCode here resolves to the outer fragment's field, so the reply
                        // returns to onActivityResult above.
                        startActivityForResult(intent, requestCode);
                    }
                }

            });
            return convertView;
        }

        private class ViewHolder {
            ImageView iconView;
            TextView tipsView;
            TextView titleView;
            TextView opView;
            View lineView;

        }
    }

}
