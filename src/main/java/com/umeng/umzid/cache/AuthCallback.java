/*
 * Single-method callback that is handed a BaseResp from the SDK.
 */
package com.umeng.umzid.cache;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface AuthCallback {
	public void onResponse(BaseResp resp);
}
