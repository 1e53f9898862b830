/*
 * A process-wide transport that runs each request on a bounded thread pool and returns its Future.
 * execute wraps the request in an HttpWorker and an HttpFutureTask. The add methods accumulate
 * transfer counters that the debug branch of execute reads. Construction also enables cookie
 * acceptance through the Android cookie manager.
 */
package com.umeng.umzid.pro;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * HTTP管理器
 */
public final class HttpManager implements Transport {

	private static final ThreadFactory THREAD_FACTORY = new HttpThreadFactory();

	/**
	 * Created lazily, and the context passed on first creation is kept; contexts passed on later
	 * calls are ignored.
	 */
	private static HttpManager instance = null;

	Context context;

	private RpcHttpClient config;

	private ThreadPoolExecutor executor;

	/**
	 * These running totals are plain fields updated without locking.
	 */
	private long enqueueTime;
	private long dataSize;
	private long socketTime;
	private int requestCount;

	private HttpManager(Context context) {
		this.context = context;
		this.config = RpcHttpClient.newInstance("android");
		// There are 10 core threads, at most 11 threads and a queue of 20. When 11 tasks are
		// running and 20 are waiting, CallerRunsPolicy runs the next task on the submitting
		// thread.
		int i = 10;
		executor = new ThreadPoolExecutor(i, i + 1, 3L, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(20), THREAD_FACTORY,
				new ThreadPoolExecutor.CallerRunsPolicy());
		try {
			// Lets idle core threads exit after the 3-second keep-alive; any exception from this
			// call is swallowed.
			executor.allowCoreThreadTimeOut(true);
		} catch (Exception e) {
		}

		CookieSyncManager.createInstance(this.context);
		CookieManager.getInstance().setAcceptCookie(true);
	}

	public static final HttpManager getInstance(Context context) {
		// Unsynchronized fast path; createInstance checks again under the class lock, so only one
		// instance is built.
		if (instance != null) {
			return instance;
		}
		return createInstance(context);
	}

	private static synchronized HttpManager createInstance(
			Context context) {
		if (instance != null) {
			return instance;
		}
		HttpManager manager = new HttpManager(context);
		instance = manager;
		return manager;
	}

	public final RpcHttpClient getConfig() {
		return this.config;
	}

	@Override
	public final Future<Response> execute(BaseRequest request) {
		if (DebugUtils.isDebug(this.context)) {
			String.format(
							"HttpManager"
									+ hashCode()
									+ ": Active Task = %d, Completed Task = %d, All Task = %d,"
									+ "Avarage Speed = %d KB/S, Connetct Time = %d ms, All data size = %d bytes, "
									+ "All enqueueConnect time = %d ms, All socket time = %d ms, All request times = %d times",
							executor.getActiveCount(),
							executor.getCompletedTaskCount(),
							executor.getTaskCount(),
							enqueueTime == 0 ? 0 : 1000 * dataSize
									/ enqueueTime >> 10,
							requestCount == 0 ? 0 : socketTime / requestCount,
							dataSize, socketTime, enqueueTime, requestCount);
		}
		// The cast means only HttpRequest instances can be executed; any other BaseRequest fails
		// with ClassCastException.
		HttpWorker worker = new HttpWorker(this, (HttpRequest) request);
		HttpFutureTask futureTask = new HttpFutureTask(this,
				worker, worker);
		executor.execute(futureTask);
		return futureTask;
	}

	public final void addDataSize(long size) {
		this.dataSize += size;
	}

	/**
	 * Each reported socket time counts as one request, giving the average socketTime /
	 * requestCount.
	 */
	public final void addSocketTime(long time) {
		this.socketTime += time;
		this.requestCount += 1;
	}

	public final void addEnqueueTime(long time) {
		this.enqueueTime += time;
	}
}
