/*
 * A mutable description of one HTTP call: URL, body, content type, query-style parameters, headers
 * and a gzip flag. The caller fills it in before passing it to a transport. The URL is fixed at
 * construction.
 */
package com.umeng.umzid.pro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * HTTP请求
 * 
 */
public final class HttpRequest extends BaseRequest {

	private String url;

	private byte[] body;

	private String contentType;

	private Map<String, String> params;

	private ArrayList<Header> headers;

	private boolean gzip;

	public HttpRequest(String url) {
		this.url = url;
		this.headers = new ArrayList<Header>();
		this.params = new HashMap<String, String>();
		// Form-urlencoded is the default until setContentType replaces it.
		this.contentType = "application/x-www-form-urlencoded";
	}

	public final String getUrl() {
		return this.url;
	}

	public final void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public final void addParam(String key, String value) {
		if (this.params == null) {
			this.params = new HashMap<String, String>();
		}
		// A repeated key replaces the earlier value.
		this.params.put(key, value);
	}

	public final void addHeader(Header header) {
		// Headers keep insertion order, and duplicates are allowed.
		this.headers.add(header);
	}

	public final void setGzip(boolean gzip) {
		this.gzip = gzip;
	}

	public final void setBody(byte[] body) {
		this.body = body;
	}

	public final String getParam(String key) {
		if (this.params == null) {
			return null;
		}
		return this.params.get(key);
	}

	public final byte[] getBody() {
		return this.body;
	}
	
	public final String getContentType() {
		return this.contentType;
	}

	public final ArrayList<Header> getHeaders() {
		// Returns the live list, so changes made by the caller affect this request.
		return this.headers;
	}

	public final boolean isGzip(){
	    return this.gzip;
	}
	
	/**
	 * Equality considers only body and URL. The body uses array equals, which is reference
	 * identity, so two distinct arrays with equal bytes compare unequal.
	 */
	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}
		HttpRequest otherRequest = (HttpRequest) other;
		if (this.body == null) {
			if (otherRequest.body != null) {
				return false;
			}
		} else if (!this.body.equals(otherRequest.body)) {
			return false;
		}
		String requestUrl = this.url;
		if (requestUrl == null) {
			if (otherRequest.url != null) {
				return false;
			}
		} else if (!requestUrl.equals(otherRequest.url)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		// Combines the id parameter and the URL. For example, id "7" gives i = 31 + 55 = 86, then
		// 2666 plus the URL hash. Without an id, the result is 31 plus the URL hash.
		String idval = getParam("id");
		int i = 1;
		if (params != null && params.containsKey("id")) {
			i = 31 + idval.hashCode();
		}
		int j = 31 * i;
		int k = url == null ? 0 : url.hashCode();
		return j + k;
	}

	@Override
	public final String toString() {
		// Shows only the URL and headers, leaving out the body and parameters.
		return String.format("Url : %s,HttpHeader: %s", new Object[] {
				this.url, this.headers });
	}
}
