/*
 * Builds service proxies. Each createService call wraps the given config in a new environment and
 * returns an RpcInvoker proxy for the interface.
 */
package com.umeng.umzid.pro;

import android.content.Context;

/**
 * Web Api工厂类
 * 
 */
public final class HttpServiceFactory extends ServiceFactory {

	/**
	 * Read by RequestEnvironmentImpl to reach the application context for HttpManager.
	 */
	Context context;

	public HttpServiceFactory(Context context) {
		this.context = context;
	}

	@Override
	public final <T> T createService(Class<T> serviceInterface, RpcConfig config) {
		RequestEnvironment environment = new RequestEnvironmentImpl(this, config);
		return new RpcInvoker(environment).getProxy(serviceInterface);
	}

}
