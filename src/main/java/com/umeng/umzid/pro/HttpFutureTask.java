/*
 * Runs an HttpWorker as a future and, once it completes, keeps the future's cancelled state and
 * the request's cancelled state in step. This only happens for requests that carry a callback.
 */
package com.umeng.umzid.pro;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * HTTP请求
 * 
 */
final class HttpFutureTask extends FutureTask<Response> {

	final HttpManager manager;

	/**
	 * Passed the same worker that serves as the callable, so done() can reach its request.
	 */
	final HttpWorker wrapper;

	HttpFutureTask(HttpManager manager, Callable<Response> callable,
			HttpWorker wrapper) {
		super(callable);
		this.manager = manager;
		this.wrapper = wrapper;
	}

	@Override
	protected final void done() {
		BaseRequest request = wrapper.getRequest();
		// Requests without a callback skip the reconciliation and use FutureTask's default
		// completion.
		if (request.getCallback() == null) {
			super.done();
			return;
		}
		try {
			get();
			// If neither the future nor the request was cancelled there is nothing to reconcile.
			if ((!isCancelled()) && (!request.isCanceled()))
				return;
			// A cancel on either side is mirrored onto the request, and the future is cancelled
			// without interrupting unless it already is.
			request.cancel();
			if ((isCancelled()) && (isDone()))
				return;
			cancel(false);
		} catch (InterruptedException e) {
			new StringBuilder().append(e);
		} catch (ExecutionException e) {
			if ((e.getCause() != null)
					&& ((e.getCause() instanceof TransportException))) {
				TransportException exception = (TransportException) e.getCause();
				exception.getCode();
				exception.getMsg();
			} else {
				new StringBuilder().append(e);
			}
		} catch (CancellationException e) {
			// A CancellationException from get() means the future was cancelled, so the request is
			// marked cancelled too.
			request.cancel();
		} catch (Throwable e) {
			throw new RuntimeException(
					"An error occured while executing http request", e);
		}
	}
}
