/*
 * A response type that reports type code 2, fills itself from a Bundle through the base class, and
 * accepts any arguments as valid.
 */
package com.umeng.umzid.cache;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class AuthResponse extends BaseResp {

	public AuthResponse() {

	}

	public AuthResponse(Bundle bundle) {
		fromBundle(bundle);
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public void toBundle(Bundle bundle) {
		super.toBundle(bundle);
	}

	@Override
	public boolean checkArgs() {
		return true;
	}
}
