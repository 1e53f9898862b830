/*
 * Turns one invocation into an HTTP request and hands it to the environment's transport. It then
 * blocks the calling thread until the response arrives and returns the response's data. Every
 * failure comes out as an RpcException with a numeric code.
 */
package com.umeng.umzid.pro;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Web Api
 * 
 */
public final class ApiCall extends BaseApiCall {

	/**
	 * Supplies the URL, the transport, the extra headers and the gzip flag that is sent as a
	 * parameter.
	 */
	private RequestEnvironment env;

	public ApiCall(RequestEnvironment environment, Method method, int id, String operationType,
			byte[] body, boolean gzip) {
		// The content type is always form-urlencoded for this call type.
		super(method, id, operationType, body, "application/x-www-form-urlencoded", gzip);
		this.env = environment;
	}

	@Override
	public final Object call() {
		String url= env.getUrl();
		HttpRequest request = new HttpRequest(url);
		request.setBody(body);
		request.setContentType(contentType);
		request.setGzip(gzip);
		request.addParam("id", String.valueOf(id));
		request.addParam("operationType", operationType);
		// This parameter comes from the environment's flag, while setGzip above uses the
		// constructor's flag, so the two can differ.
		request.addParam("gzip", String.valueOf(this.env.isGzip()));
		// Each call gets a fresh random uuid header, so two calls with the same id are still told
		// apart.
		BasicHeader uuidHeader = new BasicHeader("uuid", UUID.randomUUID().toString());
		request.addHeader(uuidHeader);
		// Configured headers are added after the uuid header; a null or empty list adds nothing.
		List list = this.env.getConfig().getHeaders();
		if ((list != null) && (!list.isEmpty())) {
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				request.addHeader((Header) iterator.next());
			}
		}
		StringBuilder log = new StringBuilder();
		log.append("threadid = ")
				.append(Thread.currentThread().getId()).append("; ")
				.append(request.toString());
		try {
			// get() blocks until the worker finishes, so call() is synchronous even though the
			// transport returns a Future.
			Response futrue = this.env.getHttpManager().execute(request).get();
			// A null response is reported with code 9, the same code used for non-transport
			// failures.
			if (futrue == null) {
				throw new RpcException(Integer.valueOf(9), "response is null");
			}
			return futrue.getData();
		} catch (InterruptedException e) {
			throw new RpcException(Integer.valueOf(13), "", e);
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			// Only a TransportException cause keeps its own code and message; any other cause, or
			// none, becomes code 9.
			if ((cause == null)
					|| (!(cause instanceof TransportException))) {
				throw new RpcException(Integer.valueOf(9), "", e);
			}
			TransportException transportException = (TransportException) cause;
			int code = transportException.getCode();
			// map transport error codes to rpc error codes
			switch (code) {
			case 1:
				code = 2;
				break;
			case 2:
				code = 3;
				break;
			case 3:
				code = 4;
				break;
			case 4:
				code = 5;
				break;
			case 5:
				code = 6;
				break;
			case 6:
				code = 7;
				break;
			case 7:
				code = 8;
				break;
			case 8:
				code = 15;
				break;
			case 9:
				code = 16;
				break;
			default:
				break;
			}
			String message = transportException.getMsg();
			throw new RpcException(Integer.valueOf(code), message);
		} catch (CancellationException e) {
			throw new RpcException(Integer.valueOf(13), "", e);

		}
	}
}
