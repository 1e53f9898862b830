/*
 * Fragment that only inflates the fragment_start layout into its container, with no state or
 * behavior beyond its base fragment.
 */
package com.solmetec.mkzhd;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmetec.library.base.fragment.BaseRxFragment;

public class StartFragment extends BaseRxFragment {
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_start, container, false);
	}
}
