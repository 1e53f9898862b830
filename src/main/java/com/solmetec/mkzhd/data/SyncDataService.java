/*
 * Background service that, while the user is logged in, uploads local reading history every
 * syncIntervalMs from a Timer. It builds history entries from two ReadPrefs maps keyed by the same
 * key, sends them as JSON, and stores the server's returned list back into ReadPrefs. It then
 * announces the update with a local broadcast. The timer starts in onCreate and stops in
 * onDestroy.
 */
package com.solmetec.mkzhd.data;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.umeng.umzid.cache.DebugLog;
import com.umeng.umzid.cache.ApiManager;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.google.gson.Gson;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.bean.HistoryComicBean;
import com.solmetec.mkzhd.business.read.ReadPrefs;
import com.solmetec.mkzhd.business.user.UserManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public  class SyncDataService extends Service {
	/**
	 * 10 × 60 × 1000 = 600000 ms, or 10 minutes. The value is read only when the timer is
	 * scheduled, so a change affects only the next startTimer after a stop.
	 */
	public static int syncIntervalMs = 10* 60 * 1000;
	private Timer   timer;
	private TimerTask   timerTask;
	private Context context;
	private String logTag="SyncReadHistoryService";
	@Override public void onCreate() {
		super.onCreate();
		context=this;
		startTimer();
	}

	@Override public IBinder onBind(Intent intent) {
		return null;
	}

	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, and onCreate
		// then restarts the timer.
		return START_STICKY;
	}

	@Override public void onDestroy() {
		stopTimer();
	}

	/**
	 * Calling this again does nothing while a timer exists. The first run happens at once (delay
	 * 0), and later runs follow every syncIntervalMs on the Timer's own thread.
	 */
	public synchronized  void startTimer(){
		if (timerTask==null){
			timerTask=new TimerTask() {
				@Override public void run() {
					if (UserManager.getInstance().isLoggedIn()){
						//同步阅读历史
						syncReadHistory();
					}
				}
			};
		}
		if (timer==null){
			timer=new Timer();
			timer.schedule(timerTask,0,syncIntervalMs);
		}
	}

	/**
	 * Both fields are nulled because a cancelled Timer or TimerTask cannot be scheduled again. The
	 * next startTimer then builds new ones.
	 */
	public synchronized  void stopTimer(){
		if (timer!=null){
			timer.cancel();
			timer=null;
		}
		if (timerTask!=null){
			timerTask.cancel();
			timerTask=null;
		}
	}

	private void syncReadHistory(){
		// The timestamp is used only in the log line.
		String nowData=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
		Log.d(logTag,"SyncDataService 同步阅读历史，时间--"+(TextUtils.isEmpty(nowData)?"":nowData));
		final UserManager userManager = UserManager.getInstance();
		List<HistoryComicBean> list=new ArrayList<>();
		Map<String, Pair<String, Long>> historyIndex = ReadPrefs.getHistoryIndex(context);
		Map<String, String> historyPageIndex = ReadPrefs.getHistoryPageIndex(context);
		if (historyIndex!=null){
			Set<String> keys = historyIndex.keySet();
			for (String key : keys) {
				Pair<String, Long> stringLongPair = historyIndex.get(key);
				String historyPageId =null;
				// A history entry with no matching page index is sent with a null page id rather
				// than being skipped.
				if (historyPageIndex!=null){
					historyPageId =historyPageIndex.get(key);
				}
				HistoryComicBean bean=new HistoryComicBean(key,stringLongPair.first,historyPageId,stringLongPair.second);
				list.add(bean);
			}
		}
		String s = new Gson().toJson(list);
		// The request runs on the io scheduler, and the result is handled on the main thread,
		// where prefs are saved and the broadcast is sent.
		ApiManager.getInstance(context).syncHistory(userManager.getUid(),userManager.getSign(),s,1)
				          .subscribeOn(Schedulers.io())
				          .observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<List<ComicBean>>() {
					@Override public void onCompleted() {

					}

					@Override public void onError(Throwable throwable) {
						throwable.printStackTrace();
						DebugLog.logDebugWithTag("DataOpt","历史同步异常"+throwable.getMessage());
					}

					@Override public void onNext(List<ComicBean> list) {
						//更新本地存储
						ReadPrefs.saveHistoryMaps(context, list);
						Intent intent=new Intent("bc_read_history_list_update");
						// Receivers read the updated list from the "comic_bean_list_key" extra
						// under the "bc_read_history_list_update" action.
						intent.putExtra("comic_bean_list_key",(Serializable) list);
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						Log.d(logTag,"SyncDataService 同步阅读历史成功,并发送更新广播");
					}
				});
	}



}
