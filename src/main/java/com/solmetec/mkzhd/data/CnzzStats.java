/*
 * Reports comic views to the CNZZ statistics endpoint in the form of browser page hits, with a
 * durable queue in SQLite between recording and sending. init loads a persisted visitor identity
 * from SharedPreferences, or creates and saves one on first run. It then subscribes the insert
 * pipeline and starts the upload timer. recordComic and saveComicRecord push rows into
 * dataSubject, which writes them to the table. A 5-second timer loop sends up to 10 rows per pass,
 * deletes each row that was sent, and keeps rescheduling until the table is empty.
 */
package com.solmetec.mkzhd.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.DebugLog;
import com.umeng.umzid.cache.HttpClientProvider;
import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import android.support.v4.util.LruCache;
import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import com.solmetec.library.base.BaseApplication;
import com.solmetec.mkzhd.AppInitializer;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CnzzStats {
	private static final LruCache<String, String> encodeCache        = new LruCache<>(1024);
	private static final HashSet<String>        recordedKeys       = new HashSet<>();
	/**
	 * A PublishSubject only delivers to current subscribers, so any row pushed before init has
	 * called startUpload is lost, not queued.
	 */
	private static final PublishSubject<CnzzData>     dataSubject =     PublishSubject.create();
	/**
	 * With an unbounded LinkedBlockingQueue, ThreadPoolExecutor never grows past its core size, so
	 * tasks on uploadScheduler run on one thread in turn.
	 */
	private static final Executor uploadExecutor = new ThreadPoolExecutor(1, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	private static final Scheduler              uploadScheduler    = Schedulers.from(uploadExecutor);

	/**
	 * These must be set by the caller before recordComic, which reads them rather than taking them
	 * as arguments.
	 */
	public static String comicName;
	public static String comicId;

	//注意：下面字段为statUrl的参数，在init()中赋值，用于后续的统计发送数据
	private static String lastNtime;
	private static String cnzzEid;
	private static String showp;
	private static String rnd;
	private static String umuuid;
	/**
	 * Non-null and still subscribed while an upload timer is pending. recordComic reads it to
	 * avoid starting a second loop.
	 */
	private static volatile Subscription uploadSubscription;
	private static OkHttpClient httpClient;
	private static HttpUrl statUrlBuilder;

	public static void init(Context context) {
		SharedPreferences cnzzSp = context.getSharedPreferences("cnzz", Context.MODE_PRIVATE);
		try {
			String umuuid = cnzzSp.getString("_umuuid", "");
			// An empty _umuuid is taken to mean first run, so every identity field is generated
			// and persisted together. Otherwise all five are read back. This keeps the same
			// identity across launches.
			if (TextUtils.isEmpty(umuuid)) {
				lastNtime = System.currentTimeMillis() / 1000 + "";
				int screenWidth = AppInitializer.screenWidth;
				int screenHeight = AppInitializer.screenHeight;
				final String UA = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.76 Safari/537.36";

				// Each random part is a whole number from 0 up to, but not including, 2147483648,
				// written in decimal.
				cnzzEid = (long) (Math.random() * 2147483648D) + "-" + lastNtime + "-";
				showp = screenWidth + "x" + screenHeight;
				CnzzStats.rnd = (long) (Math.random() * 2147483648D) + "";


				String timePart = Long.toHexString(System.currentTimeMillis()) + Long.toHexString((int) (Math.random() * 1000));
				String randomPart = randomHexId();
				String uaHash = hashToHex(UA);
				String screenPart = Long.toHexString(screenWidth * screenHeight);
				String endPart = Long.toHexString(System.currentTimeMillis()) + Long.toHexString((int) (Math.random() * 1000));
				// umuuid joins five hex parts with dashes: time plus a random number, a random
				// fraction, a hash of the UA string, the screen area, and time plus a random
				// number again.
				CnzzStats.umuuid = timePart + "-" + randomPart + "-" + uaHash + "-" + screenPart + "-" + endPart;

				SharedPreferences.Editor editor = cnzzSp.edit();
				editor.putString("_ua", UA);
				editor.putString("_ntime", lastNtime);
				editor.putString("_cnzz_eid", cnzzEid);
				editor.putString("_showp", showp);
				editor.putString("_rnd", rnd);
				editor.putString("_umuuid", CnzzStats.umuuid);
				editor.apply();
			}else{
				lastNtime= cnzzSp.getString("_ntime",lastNtime);
				cnzzEid=cnzzSp.getString("_cnzz_eid",cnzzEid);
				showp=cnzzSp.getString("_showp",showp);
				rnd=cnzzSp.getString("_rnd",rnd);
				CnzzStats.umuuid=cnzzSp.getString("_umuuid",CnzzStats.umuuid);
			}
      } catch (Throwable ignored) {
			ignored.printStackTrace();
	   }

		// Runs even if the preference read failed. In that case the identity fields may stay null,
		// and buildStatUrl will later use them as they are.
		startUpload();
	}

	//统计 漫画名和id
	public static void recordComic(String key) {
		if (TextUtils.isEmpty(comicName) || TextUtils.isEmpty(comicId)) {
			return;
		}
		// key is only a de-duplication token. Once a key is recorded, it is skipped until
		// clearRecorded empties the set.
		if (recordedKeys.contains(key)) return;

		CnzzData data=new CnzzData();
		data.setComicId(comicId);
		data.setComicName(comicName);
		dataSubject.onNext(data);
		recordedKeys.add(key);

		// Restarts the upload loop when the previous one has finished (null) or was unsubscribed,
		// so new rows get sent.
		if (uploadSubscription == null || uploadSubscription.isUnsubscribed()) scheduleUpload();
	}

	public static  void clearRecorded(){
		synchronized (CnzzStats.class) {
			recordedKeys.clear();
		}
	}

	/**
	 * 保存 cnzz 记录
	 */
	public static void saveComicRecord(String comicName, String comicId) {
		CnzzData data=new CnzzData();
		data.setComicId(comicId);
		data.setComicName(comicName);
		dataSubject.onNext(data);
	}

	private static void startUpload() {
		// onBackpressureBuffer keeps bursts of rows from failing while the insert runs behind on
		// uploadScheduler.
		dataSubject.asObservable()
				.onBackpressureBuffer()
				.observeOn(uploadScheduler)
				.subscribe(new Subscriber<CnzzData>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
					}

					@Override
					public void onNext(CnzzData data) {
						CnzzDataManager.insert(data);
					}
				});

		scheduleUpload();
	}

	/**
	 * The loop ends only when uploadBatch reports an empty table. Otherwise it arms itself again,
	 * so rows that fail to send are retried every 5 seconds.
	 */
	private static void scheduleUpload() {
		uploadSubscription = Observable.timer(5, TimeUnit.SECONDS)
				.subscribeOn(uploadScheduler)
				.subscribe(new Subscriber<Long>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
					}

					@Override
					public void onNext(Long aLong) {
						if (!uploadBatch()) {
							scheduleUpload();
						} else {
							uploadSubscription = null;
						}
					}
				});
	}

	/**
	 * Returns true only when nothing is queued. A pass that sent every row still returns false, so
	 * one more tick is needed to confirm the table is empty.
	 */
	private static boolean uploadBatch() {
		List<CnzzData> array = CnzzDataManager.queryRecent(10);
		if (ListUtils.isEmpty(array)) return true;

		for (CnzzData data : array) {
			// A row is deleted only after a successful response, so failed rows stay queued for
			// the next pass.
			if (sendStat(data.getComicName(),data.getComicId())) {
				CnzzDataManager.delete(data);
			}
		}
		return false;
	}

	//发送cnzz 统计
	private static boolean sendStat(String comicName,String comicId) {
		// The ei value is name|mkz_android||0| and is encoded twice, then double-encoded pipes are
		// turned back into single-encoded ones. For example, "A B" becomes A+B|mkz… after the
		// first pass, A%2BB%257Cmkz… after the second, and A%2BB%7Cmkz… after the replace.
		String encodeComicName=comicName+"|mkz_android||"+0+"|";
	   	try {
				encodeComicName=URLEncoder.encode(URLEncoder.encode(encodeComicName,"utf-8"),"utf-8");
				encodeComicName=encodeComicName.replace("%257C", "%7C");
		} catch (Throwable ignored) {
			ignored.printStackTrace();
		}
		OkHttpClient client = getHttpClient();
		HttpUrl url = buildStatUrl();
		// ei is appended as a raw string after the built URL so that the hand-made encoding is not
		// encoded again by HttpUrl.
		Request request = new Request.Builder()
				.url(url + "&ei=" + encodeComicName)
				.cacheControl(CacheControl.FORCE_NETWORK)
				.header("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.76 Safari/537.36")
				.header("Referer", "http://www.comic-site.example/".concat(comicId).concat("/"))
				.get().build();
		try {
			Response response = client.newCall(request).execute();
			try {
				// Only 2xx responses count as sent. The body is closed in finally on every path.
				if (response.isSuccessful()) {
					if (DebugLog.isEnabled()) DebugLog.logDebug(response.body().string());
					return true;
				}
			} finally {
				response.body().close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Built once and cached, so the identity values are captured as they stand on the first send.
	 * Any later change to them is not picked up.
	 */
	private static HttpUrl buildStatUrl() {
		if (statUrlBuilder==null){
			statUrlBuilder = HttpUrl.parse("http://ei.cnzz.com/stat.htm")
					   .newBuilder()
					   .addQueryParameter("id", "CNZZ_SITE_ID")
					   .addQueryParameter("r", "")
					   .addQueryParameter("lg", "zh-cn")
					   .addQueryParameter("ntime", lastNtime)
					   .addQueryParameter("cnzz_eid", cnzzEid)
					   .addQueryParameter("showp", showp)
					   .addQueryParameter("t", "")
					   .addQueryParameter("umuuid", umuuid)
					   .addQueryParameter("h", "1")
					   .addQueryParameter("rnd", rnd)
					   .build();
		}
		return statUrlBuilder;
	}

	private static OkHttpClient getHttpClient() {
		if (httpClient==null){
			httpClient = (OkHttpClient) HttpClientProvider.getClient(BaseApplication.getInstance());
		}
		return httpClient;
	}


	/**
	 * Maps 0 to 15 to a single lowercase hex digit. Values 0 to 9 pass through String.valueOf.
	 */
	private static String digitToHex(int digit) {
		switch (digit) {
			case 11:
				return "b";
			case 12:
				return "c";
			case 13:
				return "d";
			case 14:
				return "e";
			case 15:
				return "f";
			case 10:
				return "a";
			default:
				return String.valueOf(digit);
		}
	}

	/**
	 * 用于生成 umuuid 的哈希
	 */
	private static String hashToHex(String str) {
		List<Integer> arr = new ArrayList<>();
		Integer hash = 0;
		for (int i = 0; i < str.length(); i++) {
			arr.add(0, 0xff & str.charAt(i));
			if (arr.size() >= 4) {
				hash = mixChunk(hash, arr);
				arr = new ArrayList<>();
			}
		}
		hash = (arr.size() > 0) ? mixChunk(hash, arr) : hash;
		return Integer.toHexString(hash);
	}

	private static Integer mixChunk(Integer hash, List<Integer> arr) {
		int chunk = 0;
		for (int i = 0; i < arr.size(); i++) {
			chunk |= arr.get(i) << (i * 8);
		}
		return hash ^ chunk;
	}

	/**
	 * Writes out the random fraction in hex, one digit per multiply by 16, until no fraction is
	 * left. A double has finitely many bits, so the loop ends. For example, 0.75 gives 12, then 0,
	 * so the result is "0c".
	 */
	private static String randomHexId() {
		String s = "";
		double id = Math.random();
		while (id != 0) {
			id *= 16;
			int digit = (int) id;
			s += digitToHex(digit);
			id -= digit;
		}
		return "0" + s;
	}
}
