package com.umeng.umzid.cache;

public interface AuthCallback {
	public void onResponse(AuthMessage resp);
}
