/*
 * Request object that reports type code 1 and writes its scope and state into a Bundle after the
 * base fields. It is valid only with a non-empty scope of at most 1024 chars and a state that is
 * null or at most 1024 chars.
 */
package com.umeng.umzid.cache;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class AuthRequest extends BaseReq {

	

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public void toBundle(Bundle bundle) {
		super.toBundle(bundle);
		bundle.putString("_wxapi_sendauth_req_scope", scope);
		bundle.putString("_wxapi_sendauth_req_state", state);
	}

	@Override
	public boolean checkArgs() {
		if (scope == null || scope.length() == 0 || scope.length() > 1024) {
			return false;
		}
		if (state != null && state.length() > 1024) {
			return false;
		}
		return true;
	}
	
	public String scope;
	
	public String state;

}
