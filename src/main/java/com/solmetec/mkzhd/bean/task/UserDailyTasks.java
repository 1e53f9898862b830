/*
 * Keeps two cached task lists, daily tasks and novice tasks, as Gson JSON in one SharedPreferences
 * file, and reconciles them with the server. A status check maps a TaskType to a server task id.
 * It skips the network when today's cache already marks that task done. Otherwise it starts a
 * background refresh of the list, then after a 500 ms delay asks the server for that task's
 * status. On the main thread the result either marks the cached task complete and shows a dialog,
 * or advances its progress by one, and the cache is written back with a new timestamp.
 */
package com.solmetec.mkzhd.bean.task;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;

import rx.functions.Action1;
import com.umeng.umzid.cache.ApiManager;
import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.CalendarUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import rx.Observable;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ConvertData;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DialogUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@Keep
public class UserDailyTasks extends BaseResult implements ConvertData<UserDailyTasks> {

    /**
     * Name of the preferences file shared by both caches: the daily list lives under key "task"
     * and the novice list under "newtask". It is public, static and not final, so reassigning it
     * moves every read and write below to another file.
     */
    public static String PREF_NAME = "task";

    /**
     * Milliseconds since the epoch when the list was fetched or last updated. convert injects it
     * at fetch time and the status callbacks reset it. The status checks pass it to
     * CalendarUtils.isToday to decide whether the cache still counts as current.
     */
    private long time;
    /**
     * Filled from the response's "data" array by Gson; it starts as an empty list, and the status
     * callbacks change its items in place before saving.
     */
    ArrayList<UserDailyTask> data = new ArrayList<UserDailyTask>();

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Returns the live list, not a copy, so edits made through it change this object and are what
     * a later save writes.
     */
    public ArrayList<UserDailyTask> getData()
    {
        return data;
    }

    public void setData(ArrayList<UserDailyTask> data)
    {
        this.data = data;
    }

    /**
     * getAsJsonObject returns the same object as element, so the "time" added here shows up in
     * element.toString() and Gson fills time with the fetch moment; e.g. a response parsed at 1000
     * ms yields getTime() == 1000. Without a "data" key the receiver itself is returned unchanged,
     * though the added property stays on the passed-in JSON.
     */
    @Override
    public UserDailyTasks convert(JsonElement element) throws Exception {
        JsonObject jsonObject = element.getAsJsonObject();
        UserDailyTasks userDailyTasks = this;
        long currentTimeMillis = System.currentTimeMillis();
        jsonObject.addProperty("time",currentTimeMillis);
        if (jsonObject.has("data")) {
            userDailyTasks = new Gson().fromJson(element.toString(), UserDailyTasks.class);
        }
        return userDailyTasks;
    }

    /**
     * SIGNIN through MONTHLYTICKET are mapped to ids by checkTaskStatus, and COLLECT through WB by
     * checkNewUserTaskStatus; each method gives the other group's types an empty id.
     */
    @Keep
    public enum TaskType{
        COLLECT,
        AVATAR,
        PHONE,
        QQ,
        USERNAME,
        WX,
        WB,
        SIGNIN,
        SHARE,
        READ,
        COMMENT,
        SENDBULLET,
        REWARDAUTHOR,
        MONTHLYTICKET;
    }

    /**
     * Checks one daily task against the server and updates the "task" cache. The network work is
     * scheduled on io and results return on the main thread. It returns at once for a logged-out
     * user or when today's cache already shows the task finished; every other outcome arrives
     * later through the nested subscriptions.
     */
    public static void checkTaskStatus(final BaseRxActivity context, final TaskType taskType) {
        final UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedOut()) {
            return;
        }
        // Declared final so the anonymous callbacks below can capture it; the switch assigns it
        // exactly once on every path.
        final String task_id;
        switch (taskType) {
            case SIGNIN:
                task_id = "207";
                break;
            case SHARE:
                task_id = "204";
                break;
            case READ:
                task_id = "203";
                break;
            case COMMENT:
                task_id = "201";
                break;
            case SENDBULLET:
                task_id = "205";
                break;
            case REWARDAUTHOR:
                task_id = "202";
                break;
            case MONTHLYTICKET:
                task_id = "206";
                break;
                default:
                    // Any non-daily type ends here with an empty id, which the cache lookup and
                    // the status request below still use.
                    task_id="";
                    break;
        }
        // This lookup and the next one each read and parse the preferences again, so the list and
        // the single task come from two separate parses of the same JSON.
        UserDailyTasks userDailyTasks = getUserDailyTasks(context);

        UserDailyTask userDailyTask =  getUserDailyTask(context,task_id);

        // The shortcut needs all three: a cache, the task inside it, and a timestamp from today.
        // E.g. a cache saved yesterday sends control to the else branch even when its task has
        // status 2.
        if(userDailyTasks!=null&&userDailyTask!=null&& CalendarUtils.isToday(userDailyTasks.getTime()))
        {
            // Only status 2 stops here. A task in today's cache with any other status falls
            // through to the server check without a list refresh.
            if(userDailyTask.getStatus()==2)//2——任务已完成
            {
                return;
            }
        }
        else{
            // Refreshes the list in the background with no callback and without waiting. The query
            // below still runs, and its callback sees the new list only if the refresh has saved
            // it by then.
            checkUndoTask(context,null);
        }


        // Waits 500 ms before the status request; bindToLifecycle drops the subscription at the
        // activity's matching lifecycle event, and each inner request is bound the same way.
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .compose(context.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        ApiManager.getInstance(context).getTaskStatus(task_id, userManager.getUid(), userManager.getSign())
                                .compose(context.bindToLifecycle())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<TaskStatus>() {
                                    @Override
                                    public void call(TaskStatus taskStatus) {
                                        // Re-reads the cache at answer time rather than reusing
                                        // the copy from before the delay, so a refresh saved in
                                        // the meantime is the one updated.
                                        final UserDailyTasks userDailyTasks = getUserDailyTasks(context);
                                        if (taskStatus.isTaskFinish()) {
                                            // Task 201 (COMMENT) refreshes fund info; every other
                                            // daily task refreshes read tickets.
                                            if("201".equals(task_id))
                                            {
                                                userManager.refreshFundInfo(context);
                                            }
                                            else{
                                                userManager.refreshReadTickets(context);
                                            }
                                            // The cache is read again here and updated only if it
                                            // exists.
                                            if (userDailyTasks != null) {
                                            // Stops at the first cached entry whose id, turned
                                            // into a string, equals task_id; entries after it are
                                            // not touched.
                                            for (int i=0;i<userDailyTasks.getData().size();i++)
                                            {
                                                if(task_id.equals(String.valueOf(userDailyTasks.getData().get(i).getTask_id())))
                                                {
                                                    // Progress is forced to the completion target and
                                                    // status to 2; e.g. progress 1 of complete 3 becomes
                                                    // 3 with status 2, which makes the next check on the
                                                    // same day return early.
                                                    userDailyTasks.getData().get(i).setProgress(userDailyTasks.getData().get(i).getComplete());
                                                    userDailyTasks.getData().get(i).setStatus(2);
                                                    break;
                                                }
                                            }
                                            // The new timestamp marks the cache as today's even if
                                            // no entry matched.
                                            userDailyTasks.setTime(System.currentTimeMillis());
                                            saveUserDailyTasks(context,userDailyTasks);
                                            }
                                            // The dialog depends only on the server result, so it
                                            // is shown even with no cache, but never on an
                                            // activity that is finishing.
                                            if (!context.isFinishing()) {
                                                DialogUtils.showFinishTaskDialog(context, taskType,taskStatus);
                                            }
                                        } else if (userDailyTasks != null) {
                                            // Not finished yet: the matching entry's progress goes
                                            // up by one but never past complete, e.g. 2 of 3
                                            // becomes 3 while 3 of 3 stays 3. Its status is left
                                            // as is.
                                            for (int i=0;i<userDailyTasks.getData().size();i++)
                                            {
                                                if(task_id.equals(String.valueOf(userDailyTasks.getData().get(i).getTask_id())))
                                                {
                                                    if(userDailyTasks.getData().get(i).getProgress()<userDailyTasks.getData().get(i).getComplete())
                                                    {
                                                        userDailyTasks.getData().get(i).setProgress(userDailyTasks.getData().get(i).getProgress()+1);
                                                    }
                                                    break;
                                                }
                                            }
                                            // Saved with a fresh time even when nothing matched,
                                            // so the next check treats this cache as today's.
                                            userDailyTasks.setTime(System.currentTimeMillis());
                                            saveUserDailyTasks(context,userDailyTasks);
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    // Request errors are dropped: no cache change, no fund or
                                    // ticket refresh, no dialog.
                                    @Override
                                    public void call(Throwable throwable) {

                                    }
                                });
                    }
                });
    }
    /**
     * Novice counterpart of checkTaskStatus with the same early returns, delay and cache updates,
     * but it maps novice ids, uses the "newtask" cache and refreshes through getNewUserTask.
     */
    public static void checkNewUserTaskStatus(final BaseRxActivity context, final TaskType taskType) {
        final UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedOut()) {
            return;
        }
        final String task_id;
        switch (taskType) {
            case COLLECT:
                task_id = "101";
                break;
            case AVATAR:
                task_id = "102";
                break;
            case PHONE:
                task_id = "104";
                break;
            case QQ:
                task_id = "105";
                break;
            case USERNAME:
                task_id = "106";
                break;
            case WX:
                task_id = "107";
                break;
            case WB:
                task_id = "108";
                break;
            default:
                // Any daily type gets an empty id here.
                task_id="";
                break;
        }
        UserDailyTasks userDailyTasks = getNewUserTasks(context);

        // getUNewUserTask parses the "newtask" JSON once more for this single lookup.
        UserDailyTask userDailyTask =  getUNewUserTask(context,task_id);

        // Same rule as the daily check: only a today-dated cache holding this task with status 2
        // skips the server.
        if(userDailyTasks!=null&&userDailyTask!=null&&CalendarUtils.isToday(userDailyTasks.getTime()))
        {
            if(userDailyTask.getStatus()==2)//2——任务已完成
            {
                return;
            }
        }
        else{
            // Starts a novice-list refresh with no callback and does not wait for it.
            getNewUserTask(context,null);
        }

        //延迟查询

        Observable.timer(500, TimeUnit.MILLISECONDS)
                .compose(context.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        ApiManager.getInstance(context).getTaskStatus(task_id, userManager.getUid(), userManager.getSign())
                                .compose(context.bindToLifecycle())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<TaskStatus>() {
                                    @Override
                                    public void call(TaskStatus taskStatus) {
                                        // Read again at answer time so a refresh saved during the
                                        // delay is the one updated.
                                        final UserDailyTasks userDailyTasks = getNewUserTasks(context);
                                        if (taskStatus.isTaskFinish()) {
                                            // The reward refresh is the reverse of the daily case:
                                            // task 101 (COLLECT) refreshes read tickets and every
                                            // other novice task refreshes fund info.
                                            if("101".equals(task_id))
                                            {
                                                userManager.refreshReadTickets(context);
                                            }
                                            else{
                                                userManager.refreshFundInfo(context);
                                            }
                                            if (userDailyTasks != null) {
                                            for (int i=0;i<userDailyTasks.getData().size();i++)
                                            {
                                                if(task_id.equals(String.valueOf(userDailyTasks.getData().get(i).getTask_id())))
                                                {
                                                    // Marks the entry done as in the daily case:
                                                    // progress set to complete, status set to 2.
                                                    userDailyTasks.getData().get(i).setProgress(userDailyTasks.getData().get(i).getComplete());
                                                    userDailyTasks.getData().get(i).setStatus(2);
                                                    break;
                                                }
                                            }
                                            userDailyTasks.setTime(System.currentTimeMillis());
                                            saveNewUserTasks(context,userDailyTasks);
                                            }
                                            if (!context.isFinishing()) {
                                                DialogUtils.showFinishTaskDialog(context, taskType,taskStatus);
                                            }
                                        } else if (userDailyTasks != null) {
                                            // Progress rises by one, capped at complete, and the
                                            // list is written to "newtask" with the current time.
                                            for (int i=0;i<userDailyTasks.getData().size();i++)
                                            {
                                                if(task_id.equals(String.valueOf(userDailyTasks.getData().get(i).getTask_id())))
                                                {
                                                    if(userDailyTasks.getData().get(i).getProgress()<userDailyTasks.getData().get(i).getComplete())
                                                    {
                                                        userDailyTasks.getData().get(i).setProgress(userDailyTasks.getData().get(i).getProgress()+1);
                                                    }
                                                    break;
                                                }
                                            }
                                            userDailyTasks.setTime(System.currentTimeMillis());
                                            saveNewUserTasks(context,userDailyTasks);
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    // Errors are ignored; the cache stays as it was.
                                    @Override
                                    public void call(Throwable throwable) {

                                    }
                                });
                    }
                });
    }

    /**
     * Returns the daily cache parsed from key "task"; callers treat a null result as no cache.
     */
    public static UserDailyTasks getUserDailyTasks(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String myJson = prefs.getString("task", "");
        Gson gson = new Gson();
        return gson.fromJson(myJson, UserDailyTasks.class);
    }
    /**
     * Same as getUserDailyTasks, but for the novice list under key "newtask".
     */
    public static UserDailyTasks getNewUserTasks(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String myJson = prefs.getString("newtask", "");
        Gson gson = new Gson();
        return gson.fromJson(myJson, UserDailyTasks.class);
    }
    /**
     * Parses the novice cache and returns the first entry whose id, turned into a string, equals
     * task_id, or null when there is no cache, no list or no match. The entry belongs to a fresh
     * parse, so changing it does not change what is stored.
     */
    public static UserDailyTask getUNewUserTask(Activity activity,String task_id) {
        UserDailyTasks userDailyTasks = getNewUserTasks(activity);
        UserDailyTask userDailyTask = null;
        if(userDailyTasks!=null&&userDailyTasks.getData()!=null)
        {
            for (int i=0;i<userDailyTasks.getData().size();i++)
            {
                if(task_id.equals(String.valueOf(userDailyTasks.getData().get(i).getTask_id())))
                {
                    userDailyTask = userDailyTasks.getData().get(i);
                    break;
                }
            }
        }
        return userDailyTask;
    }
    /**
     * Daily-list version of the lookup, with the same null cases and the same first-match rule.
     */
    public static UserDailyTask getUserDailyTask(Activity activity,String task_id) {
        UserDailyTasks userDailyTasks = getUserDailyTasks(activity);
        UserDailyTask userDailyTask = null;
        if(userDailyTasks!=null&&userDailyTasks.getData()!=null)
        {
            for (int i=0;i<userDailyTasks.getData().size();i++)
            {
                if(task_id.equals(String.valueOf(userDailyTasks.getData().get(i).getTask_id())))
                {
                    userDailyTask = userDailyTasks.getData().get(i);
                    break;
                }
            }
        }
        return userDailyTask;
    }
    /**
     * Overwrites the whole "task" entry with the object's JSON, time included. apply updates the
     * in-memory preferences at once and writes to disk in the background, so a read right after
     * sees the new value.
     */
    public static void saveUserDailyTasks(Activity activity,UserDailyTasks userDailyTasks){
        Gson gson = new Gson();
        SharedPreferences.Editor edit = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        edit.putString("task", gson.toJson(userDailyTasks));
        edit.apply();
    }
    /**
     * Same as saveUserDailyTasks, for key "newtask".
     */
    public static void saveNewUserTasks(Activity activity,UserDailyTasks userDailyTasks){
        Gson gson = new Gson();
        SharedPreferences.Editor edit = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        edit.putString("newtask", gson.toJson(userDailyTasks));
        edit.apply();
    }

    /**
     * Fetches daily tasks and replaces the "task" cache on success. A failure is passed on through
     * error().
     */
    public static void checkUndoTask(final Activity context, CheckTaskCallBack checkTaskCallBack){
            // Not bound to any lifecycle, so the save and the callback run whenever the response
            // arrives; a null callback is allowed and simply skipped.
            final UserManager userManager = UserManager.getInstance();

        ApiManager.getInstance(context).getDailyTasks(userManager.getUid(), userManager.getSign()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserDailyTasks>() {
            @Override
            public void call(UserDailyTasks userDailyTasks) {
                // Saving before Success means a callback that reads the cache already sees this
                // list.
                saveUserDailyTasks(context,userDailyTasks);
                if(checkTaskCallBack!=null)
                {
                    checkTaskCallBack.Success(userDailyTasks);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (checkTaskCallBack != null) {
                    checkTaskCallBack.error();
                }
            }
        });
    }

    /**
     * Fetches novice tasks into the "newtask" cache. A failure is passed on through error().
     */
    public static void getNewUserTask(final Activity context, CheckTaskCallBack checkTaskCallBack){
        // Same shape as checkUndoTask: bound to no lifecycle, with a null callback allowed.
        final UserManager userManager = UserManager.getInstance();

        ApiManager.getInstance(context).getNoviceTasks(userManager.getUid(), userManager.getSign()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserDailyTasks>() {
            @Override
            public void call(UserDailyTasks userDailyTasks) {
                // Stored before Success, so the callback can read the new novice list from the
                // cache.
                saveNewUserTasks(context,userDailyTasks);
                if(checkTaskCallBack!=null)
                {
                    checkTaskCallBack.Success(userDailyTasks);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (checkTaskCallBack != null) {
                    checkTaskCallBack.error();
                }
            }
        });
    }

    /**
     * Success receives each fetched list after it has been saved; error is called when the request
     * fails.
     */
    @Keep
    public interface CheckTaskCallBack{

         void Success(UserDailyTasks userDailyTasks);
         void error();

    }
}
