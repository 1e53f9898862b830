/*
 * Backs an environment with one RpcConfig for the URL, gzip flag and headers. The transport comes
 * from the shared HttpManager.
 */
package com.umeng.umzid.pro;

/**
 * Web Api参数实现类
 *
 */
final class RequestEnvironmentImpl implements RequestEnvironment {

	final HttpServiceFactory factory;

	final RpcConfig config;

	RequestEnvironmentImpl(HttpServiceFactory factory, RpcConfig config) {
		this.factory = factory;
		this.config = config;
	}

	@Override
	public final String getUrl() {
		// Read from the config on every call, so config changes apply to later requests.
		return config.getUrl();
	}

	@Override
	public final Transport getHttpManager() {
		// Passes the application context, but the singleton keeps whichever context first created
		// it.
		return HttpManager.getInstance(factory.context.getApplicationContext());
	}

	@Override
	public final RpcConfig getConfig() {
		return config;
	}
	
	@Override
	public final boolean isGzip(){
		return config.isGzip();
	}
}
