package com.umeng.umzid.cache;

import android.os.Bundle;

public class AuthResponse extends AuthMessage {

	public AuthResponse() {

	}

	public AuthResponse(Bundle bundle) {
		toBundle(bundle);
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public void toBundle(Bundle bundle) {
		super.toBundle(bundle);
	}
}
