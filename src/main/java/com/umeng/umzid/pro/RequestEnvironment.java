/*
 * What a call needs from its surroundings: the endpoint URL, the transport, the config and the
 * gzip flag.
 */
package com.umeng.umzid.pro;

/**
 * 公用参数接口
 *
 */
public interface RequestEnvironment {
	
	/**
	 * 获取URL
	 */
	public String getUrl();

	/**
	 * 获取HTTPMANAGER
	 */
	public Transport getHttpManager();

	/**
	 * 获取CONFIG
	 */
	public RpcConfig getConfig();
	
	/**
	 * ApiCall sends this value as the "gzip" request parameter.
	 */
	public boolean isGzip();
}
