/*
 * Hosts two feedback tabs in the content container: one for submitting feedback and one listing
 * the user's past feedback. onCreate reads the source extras, marks the submit tab as current and
 * adds its fragment. Later taps go through switchTab, which finds each tab's fragment by a tag
 * built from the tab view's id, hides the previous fragment, and shows or adds the new one.
 * updateTabStyles then restyles both headers based on currentTab.
 */
package com.solmetec.mkzhd.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.mkzhd.R;

public class FeedbackActivity extends BaseRxActivity implements
		View.OnClickListener {
	private TextView feedbackTab;
	private TextView myFeedbackTab;
	private TextView currentTab;
	private View feedbackLine;
	private View myFeedbackLine;
	private String from;
	private String fromDetail;
	/**
	 * Read from the feedback extra, which createIntent does not set, so it is null unless the
	 * caller added it.
	 */
	private String feedback;

	/**
	 * Opens the feedback screen for the given source and source detail, the extras onCreate reads.
	 */
	public static Intent createIntent(Context context, String from, String fromDetail) {
		return new Intent(context, FeedbackActivity.class).putExtra("from", from)
				.putExtra("from_detail", fromDetail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent =getIntent();
		if (intent != null) {
			from = intent.getStringExtra("from");
			fromDetail = intent.getStringExtra("from_detail");
			feedback = intent.getStringExtra("feedback");
		}
		setContentView(R.layout.mkz_activity_feedback);
		findViewById(R.id.btn_back).setOnClickListener(this);

		feedbackTab = (TextView) findViewById(R.id.tv_feedback);
		feedbackTab.setOnClickListener(this);
		myFeedbackTab = (TextView) findViewById(R.id.tv_my_feedback);
		myFeedbackTab.setOnClickListener(this);
		feedbackLine = findViewById(R.id.bottom_line_feedback);
		myFeedbackLine = findViewById(R.id.bottom_line_my_feedback);

		// Set before updateTabStyles, which reads it to pick the styles.
		currentTab = feedbackTab;

		updateTabStyles();
		// Tagged with getTabTag so that switchTab later finds this fragment instead of creating a
		// second one.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, createFragment(feedbackTab), getTabTag(feedbackTab)).commit();
	}

	private void updateTabStyles() {
		// The selected tab turns red at 18sp with its underline shown. The other tab turns black
		// at 15sp with its underline gone.
		if (feedbackTab.equals(currentTab)) {
			feedbackTab.setTextColor(getResources().getColor(R.color.mkz_red));
			feedbackTab.setTextSize(18);// 18sp
			myFeedbackTab.setTextColor(getResources().getColor(
					R.color.mkz_black1));
			myFeedbackTab.setTextSize(15);
			feedbackLine.setVisibility(View.VISIBLE);
			myFeedbackLine.setVisibility(View.GONE);
		} else {
			feedbackTab.setTextColor(getResources()
					.getColor(R.color.mkz_black1));
			feedbackTab.setTextSize(15);// 15sp
			myFeedbackTab.setTextColor(getResources().getColor(R.color.mkz_red));
			myFeedbackTab.setTextSize(18);// 18sp
			feedbackLine.setVisibility(View.GONE);
			myFeedbackLine.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_feedback:
			switchTab(feedbackTab);
			break;
		case R.id.tv_my_feedback:
			switchTab(myFeedbackTab);
			break;
		}
	}

	private Fragment createFragment(View v) {
		int viewId = v.getId();
		Fragment fragment = null;
		// Any other view id yields null, which switchTab treats as nothing to switch to.
		switch (viewId) {
		case R.id.tv_feedback:
			fragment = SubmitFeedbackFragment.newInstance(from, fromDetail, feedback);
			break;
		case R.id.tv_my_feedback:
			fragment = new MyFeedbackFragment();
			break;
		}

		return fragment;
	}

	private void switchTab(TextView tab) {
		String prevTag = getTabTag(currentTab);
		String currTag = getTabTag(tab);
		Fragment prevFragment = getSupportFragmentManager().findFragmentByTag(prevTag);
		Fragment currFragment = getSupportFragmentManager().findFragmentByTag(currTag);

		if (currFragment == null) {
			currFragment = createFragment(tab);
		}
		if (currFragment != null) {
			FragmentTransaction beginTransaction = getSupportFragmentManager()
					.beginTransaction();
			// The previous fragment is hidden, not removed, so each tab keeps its state when
			// revisited.
			if (prevFragment != null)
				beginTransaction.hide(prevFragment);
			if (currFragment.isAdded()) {

				// commitAllowingStateLoss lets the switch go through even after the activity state
				// is saved. The cost is that the change can be lost when that state is restored.
				beginTransaction.show(currFragment).commitAllowingStateLoss();
			} else {
				beginTransaction.add(R.id.content, currFragment,
						currTag).commitAllowingStateLoss();
			}

			currentTab = tab;
			updateTabStyles();

		}
	}

	private String getTabTag(View v) {
		// Example: a tab view with id N gets the tag tabN, so each tab maps to one fragment.
		return "tab" + v.getId();
	}
}
