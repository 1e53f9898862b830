/*
 * A connection keep-alive policy that always reports 180000 ms, which is three minutes.
 */
package com.umeng.umzid.pro;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.protocol.HttpContext;

/**
 * 长连接策略 <br>
 * 设置默认的KEEPALIVE的时间
 */
final class KeepAliveStrategyImpl implements ConnectionKeepAliveStrategy {

	final HttpClientImpl client;

	KeepAliveStrategyImpl(HttpClientImpl httpClientImpl) {
		this.client = httpClientImpl;
	}

	/**
	 * The response and context are ignored, so server keep-alive headers have no effect.
	 */
	public final long getKeepAliveDuration(HttpResponse httpresponse, HttpContext httpcontext) {
		return 180000;
	}
	
}
