/*
 * Shows a two-tab pager for one uid: the first tab holds the follow list and the second the
 * follower list. The tab titles switch between the own and other-user strings according to the
 * "arg_is_self" extra. The "tab_id" extra chooses the starting tab. newIntent writes the extras
 * under the same keys that onCreate reads.
 */
package com.solmetec.mkzhd.business.user.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.umeng.umzid.cache.TaggedFragmentPagerAdapter;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.common.views.pageindicator.MkzPageIndicatorLayout;

public class UserRelationActivity extends BaseRxActivity implements
		View.OnClickListener {

	/**
	 * The extra keys here must match the ones onCreate reads.
	 */
	public static Intent newIntent(Context context, int tabId, boolean isSelf,String uid) {
		Intent intent = new Intent(context, UserRelationActivity.class);
		intent.putExtra("tab_id", tabId);
		intent.putExtra("arg_is_self", isSelf);
		intent.putExtra("uid", uid);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mkz_activity_user_relation);
		findViewById(R.id.white_back).setOnClickListener(this);
		// The tabs are added before the pager is attached, so there are two titles for the
		// adapter's two pages.
		MkzPageIndicatorLayout tabLayout = (MkzPageIndicatorLayout) findViewById(R.id.tab_layout);
        if (getIntent().getBooleanExtra("arg_is_self", false)) {
            tabLayout.addTab(getString(R.string.mkz_my_follow));
            tabLayout.addTab(getString(R.string.mkz_my_fans));
        } else {
            tabLayout.addTab(getString(R.string.mkz_other_follow));
            tabLayout.addTab(getString(R.string.mkz_other_fans));
        }
        String uid = getIntent().getStringExtra("uid");
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new UserRelationPagerAdapter(
				getSupportFragmentManager(), uid));
		tabLayout.setViewPager(viewPager);
		// 0 opens the first tab and any other value opens the second; for example, 5 or -1 both
		// select tab 1.
		int tabId = getIntent().getIntExtra("tab_id", 0);
		if (tabId == 0)
			tabLayout.setCurrentItem(tabId);
		else
			tabLayout.setCurrentItem(1);
	}

	@Override
	public void onClick(View v) {
		// The back view is the only id handled; its tap closes the activity.
		switch (v.getId()) {
		case R.id.white_back:
			finish();
			break;
		}

	}

	/**
	 * Builds each page from the uid given at construction.
	 */
	private static class UserRelationPagerAdapter extends
			TaggedFragmentPagerAdapter {
		private String userId;

		public UserRelationPagerAdapter(FragmentManager fm,
				String userId) {
			super(fm);
			this.userId = userId;
		}

		@Override
		public Fragment getItem(int position) {
            // Position 0 builds the follow list and position 1 the follower list, both for the
            // same uid.
            if (position == 0) {
                return FollowListFragment.newInstance(userId);
            } else if (position == 1) {
				return UserFollowerFragment.newInstance(userId);
            }
            // Not reachable while getCount() returns 2.
            return null;
		}

		@Override
		public int getCount() {
			return 2;
		}

	}

}
