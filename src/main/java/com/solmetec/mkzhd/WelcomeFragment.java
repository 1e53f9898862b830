/*
 * Shows a three-page swipeable welcome sequence built from fixed drawables and tells the host
 * activity, through OnCloseListener, when it should end. Each page is an ItemFragment created by
 * ImagePagerAdapter, which marks only the last page; there, a tap on the image or the enter button
 * closes. A page-change listener also closes when the user drags on the last page and the pager
 * goes idle without settling, which is a swipe past the end.
 */
package com.solmetec.mkzhd;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.library.base.fragment.BaseRxFragment;

public class WelcomeFragment extends BaseRxFragment {


	private OnCloseListener callback;
	private ViewPager viewPager;
	/**
	 * True once the pager has animated since the last drag; finishWelcome runs only on an idle
	 * last page while this is still false.
	 */
	private boolean settling;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnCloseListener) {
			callback = (OnCloseListener) context;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Context context = getContext();
		viewPager = new ViewPager(context);
		// FragmentPagerAdapter uses the pager's id to add and find its page fragments, so a pager
		// built in code needs one.
		viewPager.setId(R.id.welcome_id);
		return viewPager;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callback = null;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initPager();
	}


	private void initPager() {
		// Uses the child fragment manager because the page fragments live inside this fragment.
		ImagePagerAdapter adapter = new ImagePagerAdapter(getChildFragmentManager(),
				new int[]{R.drawable.img_welcome_1, R.drawable.img_welcome_2, R.drawable.img_welcome_3}
		);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
					case ViewPager.SCROLL_STATE_DRAGGING:
						settling = false;
						break;
					case ViewPager.SCROLL_STATE_IDLE:
						// Going from page 2 to 3 runs dragging, settling, idle, so settling is
						// true and nothing happens. A drag on page 3 that does not move the pager
						// goes from dragging to idle with settling false, and closes.
						if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !settling) {
							finishWelcome();
						} else {
							settling = true;
						}
						break;
					case ViewPager.SCROLL_STATE_SETTLING:
						settling = true;
						break;
				}
			}
		});
	}

	private class ImagePagerAdapter extends FragmentPagerAdapter {
		int[] imageResIds;

		public ImagePagerAdapter(FragmentManager fm, int[] imageResIds) {
			super(fm);
			this.imageResIds = imageResIds;
		}

		@Override
		public int getCount() {
			return imageResIds.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Only the page at the final index gets isLast true.
			return ItemFragment.newInstance(imageResIds[position], position, position == imageResIds.length - 1);
		}
	}

	public static class ItemFragment extends Fragment implements View.OnClickListener {

		@DrawableRes
		int imageRes;
		boolean isLast;
		OnCloseListener callback;
		ImageView imageView;
		TextView enterView;

		public static ItemFragment newInstance(int pagerData, int position, boolean isLast) {
			ItemFragment fragment = new ItemFragment();
			Bundle args = new Bundle();
			args.putInt("pager_data", pagerData);
			args.putInt("position", position);
			args.putBoolean("is_last", isLast);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onAttach(Context context) {
			super.onAttach(context);
			// Each page looks up the host activity itself, separately from the outer fragment's
			// callback.
			if (context instanceof OnCloseListener) {
				callback = (OnCloseListener) context;
			}
		}

		@Override
		public void onClick(View v) {
			// Taps close only on the last page; earlier pages ignore clicks.
			if (isLast && callback != null)
				callback.close();
		}

		@Override
		public void onCreate(@Nullable Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle arguments = getArguments();
			imageRes = arguments.getInt("pager_data");
			arguments.getInt("position");
			isLast = arguments.getBoolean("is_last");
		}

		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_item_welcome, container, false);
		}

		@Override
		public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
			imageView = (ImageView) view.findViewById(R.id.iv_image_view);
			imageView.setBackgroundResource(imageRes);
			enterView = (TextView) view.findViewById(R.id.enter_tv);
			// The enter button appears only on the last page.
			enterView.setVisibility(isLast ? View.VISIBLE : View.GONE);
			imageView.setOnClickListener(this);
			enterView.setOnClickListener(this);

		}

	}

	private void finishWelcome() {
		if (callback != null)
			callback.close();
	}
}
