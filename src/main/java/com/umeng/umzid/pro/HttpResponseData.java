/*
 * A Response holding the HTTP status line, status code, reason phrase and body bytes. The sent
 * time, received time and URL are set after construction.
 */
package com.umeng.umzid.pro;

/**
 * HTTP响应 <br>
 * Response的实体类
 * 
 */
public final class HttpResponseData extends Response {

	private StatusInfo statusLine;
	private int statusCode;
	private String reason;
	private long sentTime;
	private long receivedTime;
	private String url;

	public HttpResponseData(StatusInfo statusLine, int statusCode,
			String reason, byte[] data) {
		this.statusLine = statusLine;
		this.statusCode = statusCode;
		this.reason = reason;
		// data is a field inherited from Response.
		this.data = data;
	}

	public final StatusInfo getStatusLine() {
		return this.statusLine;
	}

	/**
	 * The timestamps and URL have no getters in this class.
	 */
	public final void setSentTime(long time) {
		this.sentTime = time;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final void setReceivedTime(long time) {
		this.receivedTime = time;
	}

}
