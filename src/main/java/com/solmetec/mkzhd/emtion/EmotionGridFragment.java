/*
 * Builds one tab of the emotion keyboard: a ViewPager whose pages are GridViews of faces, sized
 * from the screen width. The arguments read in onCreate give the emotion type and, for non-classic
 * types, which face group to show. onCreateView then builds the pages and hooks page changes to
 * the point indicator. Classic emoji names are cut into pages of 35 in a 7-column grid, while
 * other faces come in pre-grouped lists shown in 5 columns. Each grid gets its adapter and a click
 * listener from EmotionInputHelper for the same type.
 */
package com.solmetec.mkzhd.emtion;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.solmetec.library.base.fragment.BaseRxFragment;
import com.umeng.umzid.cache.ScreenUtils;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.common.utils.FaceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * <pre>
 * 表情页
 * </pre>
 */

public class EmotionGridFragment extends BaseRxFragment {
    protected Bundle arguments;

    private EmotionPagerAdapter pagerAdapter;

    private ViewPager          viewPager;
    private EmojiIndicatorView indicatorView;

    private   int  emotionType;
    private int pageLocation;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for initViews, which reads from it; a fragment created without arguments fails
        // there.
        arguments = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_complate_emotion, container, false);
        initViews(rootView);
        bindPageListener();
        return rootView;
    }

    protected void initViews(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_complate_emotion_layout);
        indicatorView = (EmojiIndicatorView) rootView.findViewById(R.id.ll_point_group);

        // Bundle.getInt gives 0 for a missing key, so a missing type takes the non-classic branch.
        // pageLocation counts from 1 and is turned into a 0-based group index in initPages.
        emotionType = arguments.getInt("EMOTION_MAP_TYPE");
        pageLocation = arguments.getInt("EMOTION_MAP_TLOCATION");
        initPages();
    }

    protected void bindPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at 0 to match the first point, which setPointCount selects.
            int lastPosition = 0;

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicatorView.updateSelectedPoint(lastPosition, position);
                lastPosition = position;
            }
        });
    }

    private void initPages() {
        int pageWidth = ScreenUtils.getScreenWidth(getActivity());
        int edgeWidth = DensityUtils.dpToPx(getActivity(), 15f);

        int itemWidth;
        int itemHeight;

        List<GridView> pages = new ArrayList<>();
        List<FaceUtils.FaceBean> pageData = new ArrayList<>();//用于临时存储每页数据

        if (emotionType == 1) {// 经典表情
            // Nine item widths plus ten edge gaps fill the screen. With pageWidth 1080 and
            // edgeWidth 45, itemWidth is (1080-450)/9 = 70 and itemHeight is 45*6+70*4 = 550.
            itemWidth = (pageWidth - edgeWidth * 10) / 9;
            itemHeight = edgeWidth * 6 + itemWidth * 4;

            List<String> emojiNames = Arrays.asList(EmojiHelper.loadEmojiNames(getActivity()));
            for (String name : emojiNames) {
                FaceUtils.FaceBean bean = new FaceUtils.FaceBean();
                bean.title = name;
                pageData.add(bean);
                // 35 names fill 7 columns by 5 rows. With 40 names, this makes one full page, and
                // the leftover check below makes a second page of 5.
                if (pageData.size() == 35) {// 满一页
                    GridView gridView = createGridView(pageData, pageWidth, edgeWidth, itemWidth, itemHeight);
                    pages.add(gridView);
                    pageData = new ArrayList<>();// 保存后清空一下数据
                }
            }
        } else {
            // Six widths and eight gaps: with 1080 and 45, itemWidth is (1080-360)/6 = 120.
            // itemHeight adds 30dp for the title text to three rows of items.
            itemWidth = (pageWidth - edgeWidth * 8) / 6;
            itemHeight = DensityUtils.dpToPx(getActivity(),30)+itemWidth * 3;//30供textview

            // pageLocation 1 picks group 0. Each key in that group maps to a list of faces, which
            // becomes one page when it holds exactly 10.
            Set<String> keys  = FaceUtils.getInstance().getGroupedFaces().get(pageLocation-1).keySet();
            for (String key:keys){
                ArrayList<FaceUtils.FaceBean> faceBeans  = FaceUtils.getInstance().getGroupedFaces().get(pageLocation-1).get(key);
                if(faceBeans.size() == 10){
                    GridView gridView = createGridView(faceBeans, pageWidth, edgeWidth, itemWidth, itemHeight);
                    pages.add(gridView);
                    pageData = new ArrayList<>();// 保存后清空一下数据
                }
            }
        }

        // Only the classic branch adds to pageData, so this catches the names left over after the
        // last full page of 35.
        if (pageData.size() > 0) {// 剩余不足一页的数据也生成一页
            GridView gridView = createGridView(pageData, pageWidth, edgeWidth, itemWidth, itemHeight);
            pages.add(gridView);
        }

        // 生成小点指示器
        if (emotionType == 1) {
            // Only the classic type gets indicator points.
            indicatorView.setPointCount(pages.size());
        }

        //viewpager设置
        pagerAdapter = new EmotionPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        // The pager takes the full screen width and one page's height; these params require the
        // pager's parent to be a LinearLayout.
        LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(pageWidth, itemHeight);
        viewPager.setLayoutParams(pagerParams);
    }


    /**
     * Builds one page: column count by type, edgeWidth padding on all sides, a transparent
     * selector so taps show no highlight, and columns stretched to share the width.
     */
    private GridView createGridView(List<FaceUtils.FaceBean> pageData, int pageWidth, int edgeWidth, int itemWidth, int itemHeight) {
        GridView gridView = new GridView(getActivity());
        if (emotionType == 1) {
            gridView.setNumColumns(7);
        } else {
            gridView.setNumColumns(5);
        }
        gridView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                itemHeight));
        gridView.setVerticalSpacing(DensityUtils.dpToPx(getActivity(),20));
        gridView.setPadding(edgeWidth, edgeWidth, edgeWidth, edgeWidth);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setCacheColorHint(Color.TRANSPARENT);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setGravity(Gravity.CENTER);
        // itemWidth is passed as the cell size, so cells are square.
        EmojiGridAdapter adapter = new EmojiGridAdapter(getActivity(), pageData, itemWidth, emotionType);
        gridView.setAdapter(adapter);

        EmotionInputHelper helper = EmotionInputHelper.getInstance(getActivity());
        gridView.setOnItemClickListener(helper.createItemClickListener(emotionType));
        return gridView;
    }

}
