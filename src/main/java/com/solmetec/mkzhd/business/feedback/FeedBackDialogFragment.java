/*
 * Shows a centered dialog with two pages, one for submitting feedback and one listing the user's
 * feedback, switched by a tab strip bound to a view pager. newInstance packs the window gravity,
 * width and height and the from, fromDetail and feedback strings into the arguments. onCreate
 * reads the three strings back before onViewCreated runs, so setupTabs can pass them to the submit
 * page. Both pages live in the child fragment manager. Tapping the close icon or a successful
 * submit dismisses the dialog, and the submit callback is registered through a static method of
 * SubmitFeedbackFragment rather than on the submitFragment instance.
 */
package com.solmetec.mkzhd.business.feedback;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.umeng.umzid.cache.TaggedFragmentPagerAdapter;
import com.umeng.umzid.cache.ListUtils;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.base.fragment.BaseDialogFragment;
import com.solmetec.mkzhd.business.MyFeedbackFragment;
import com.solmetec.mkzhd.business.SubmitFeedbackFragment;

import java.util.ArrayList;
import java.util.List;

public class FeedBackDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private ViewPager viewPager;
    private List<Fragment> pageFragments;

    /**
     * 提交意见页面
     * */
    private SubmitFeedbackFragment submitFragment;
    /**
     * 我的反馈页面
     * */
    private MyFeedbackFragment myFeedbackFragment;
    /**
     * 关闭按钮
     * */
    private ImageView closeButton;
    /**
     * from 业务
     * */
    private String from;
    /**
     * fromDetail 业务
     * */
    private String fromDetail;
    /**
     * feedback 即默认反馈内容
     * */
    private String feedbackText;
    /**
     * TAB
     * */
    private List<String> tabTitles;
    /**
     * TabLayout
     * */
    private SmartTabLayout tabLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog framework adds the returned view to its own
        // window.
        return inflater.inflate(R.layout.fragment_feed_back,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        tabLayout = (SmartTabLayout) view.findViewById(R.id.tb_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.vp_content);
        // setupTabs needs tabLayout and viewPager, so it must run after both lookups.
        setupTabs();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            // dismissAllowingStateLoss still closes the dialog if the host state has already been
            // saved, where plain dismiss would throw IllegalStateException.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the three text keys are read here; with no arguments all three stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            from = bundle.getString("from");
            fromDetail = bundle.getString("from_detail");
            feedbackText = bundle.getString("feedback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 初始化tab
     * */
    private void setupTabs() {
        tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.comment_feedback));
        tabTitles.add(getString(R.string.my_feedback));
        // The custom tab view is set before setViewPager further down, because SmartTabLayout
        // builds its tabs when it is bound to a pager.
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.tablayout_tab_custom, container, false);
                final TextView titleView = (TextView) convertView.findViewById(R.id.custom_text);
                // position indexes tabTitles, whose order matches pageFragments: 0 is the submit
                // page and 1 is my feedback.
                titleView.setText(tabTitles.get(position));
                return convertView;
            }
        });
        pageFragments = new ArrayList<>();
        submitFragment = SubmitFeedbackFragment.newInstance(from,fromDetail,feedbackText);
        myFeedbackFragment = new MyFeedbackFragment();
        // The listener dismisses this dialog instance once feedback is submitted.
        SubmitFeedbackFragment.setFeedbackListener(new SubmitFeedbackFragment.FeedbackListener() {
            @Override
            public void onFeedbackSubmitted() {
                FeedBackDialogFragment.this.dismissAllowingStateLoss();
            }
        });
        pageFragments.add(submitFragment);
        pageFragments.add(myFeedbackFragment);
        // The child fragment manager ties both pages to this dialog's lifecycle rather than to the
        // activity.
        FeedbackPagerAdapter adapter = new FeedbackPagerAdapter(getChildFragmentManager(), pageFragments);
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

            }
        });
        tabLayout.setViewPager(viewPager);
    }

    /**
     * 构建FeedBackDialogFragment
     * */
    public static FeedBackDialogFragment newInstance(Context context, String from, String fromDetail) {
        // Passes an empty string, not null, as the default feedback text.
        return newInstance(context,from,fromDetail,"");
    }

    /**
     * 构建FeedBackDialogFragment
     * */
    public static FeedBackDialogFragment newInstance(Context context, String from, String fromDetail, String feedback) {
        FeedBackDialogFragment dialogFragment = new FeedBackDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("gravity", Gravity.CENTER);
        // On a 1080 px wide screen at density 3, 50 dp is 150 px, so the width is 1080 − 150 = 930
        // px, and the height is 409 dp = 1227 px.
        bundle.putInt("width",DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context,50f));
        bundle.putInt("height",DensityUtils.dp2px(context,409f));
        bundle.putString("from",from);
        bundle.putString("from_detail",fromDetail);
        bundle.putString("feedback",feedback);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    private class FeedbackPagerAdapter extends TaggedFragmentPagerAdapter {

        private List<Fragment> fragments;

        FeedbackPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            // A null or empty list yields zero pages instead of throwing.
            return ListUtils.isNotEmpty(fragments) ? fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null when the list is null or empty.
            return ListUtils.isNotEmpty(fragments) ? fragments.get(position) : null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

    }

}
