/*
 * Builds a tab strip for a ViewPager: a horizontal row of equal-weight tab frames sits above a
 * fixed-size indicator bar, styled from attributes read once in the constructor. Tabs are appended
 * with addTab and numbered by the row's child count, and onMeasure splits the measured width
 * evenly into tabWidth, from which the indicator's position is derived. Once setViewPager
 * registers this view as the pager's page-change listener, drags move the indicator pixel by pixel
 * in onPageScrolled, and selections run through setCurrentItem, which restyles the tabs. Each
 * pager event is then passed on to the optional listener from setOnPageChangeListener.
 */
package com.solmetec.mkzhd.common.views.pageindicator;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmetec.mkzhd.R;

/**
 * 定制的页卡指示器的布局
 *
 */
public class MkzPageIndicatorLayout extends LinearLayout implements PageIndicator{

	// 指示器颜色
	private int indicatorColor;
	// 指示器高度
	private int indicatorHeight;
	// 指示器宽度
	private int indicatorWidth;
	// 选项卡标题大小
	private int tabTextSize;
	// 被选中项标题大小
	private int selectedTabTextSize;
	// 选项卡标题颜色
	private ColorStateList tabTextColor;
	// 选项卡背景图
	private int tabBackground;
	// 当前页
	private int currentItem;
	// 选项卡布局
	private LinearLayout tabLayout;
	// 选项卡宽度
	private int tabWidth;
	// 导航指示器
	private View indicator;
	// 页卡指示器模式
	private int tabMode;

	// 附加的ViewPager
	private ViewPager viewPager;
	// 原OnPageChangeListener
	private ViewPager.OnPageChangeListener onPageChangeListener;
	// 自定义的标签点击事件回调
	private TabClickListener tabClickListener;

	/**
	 * 标签点击事件回调
	 */
	public interface TabClickListener {
		/**
		 * Receives the clicked tab and, as the click handler calls it, the pager's item read just
		 * before the switch.
		 */
		void onTabClick(TabView tabView, int selectedIndex);
	}

	/**
	 * 构造函数
	 * @param context 上下文对象
	 */
	public MkzPageIndicatorLayout(Context context) {
		this(context, null);
	}

	/**
	 * 构造函数
	 * @param context 上下文对象
	 * @param attrs 属性集合
	 */
	public MkzPageIndicatorLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 构造函数
	 * @param context 上下文对象
	 * @param attrs 属性集合
	 * @param defStyleAttr 默认应用的Style
	 */
	public MkzPageIndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Attributes are read by their position in the MkzPageIndicator styleable, with blue and
		// raw pixel defaults (2 high, 80 wide, text 10), and the array is recycled once read.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MkzPageIndicator);
		indicatorColor = typedArray.getColor(3, Color.BLUE);
		indicatorHeight = typedArray.getDimensionPixelOffset(5, 2);
		indicatorWidth = typedArray.getDimensionPixelOffset(6, 80);
		tabMode = typedArray.getInt(9, 2);
		tabTextSize = typedArray.getDimensionPixelSize(0, 10);
		tabTextColor = typedArray.getColorStateList(1);
		tabBackground = typedArray.getResourceId(10, 0);
		// A size of 0 means unset, so the selected size falls back to the normal one; text 14 with
		// no selected size gives 14 for both.
		selectedTabTextSize =  typedArray.getDimensionPixelSize(11, 0);
		if(selectedTabTextSize == 0) {
			selectedTabTextSize = tabTextSize;
		}
		typedArray.recycle();

		initViews();
	}

	/**
	 * Only stores the sizes; tabs already added keep their text until the next setCurrentItem or
	 * onPageScrolled restyles them, and later addTab calls use the new normal size.
	 */
	public void setTabTextSize(int tabTextSizeNormal, int tabTextSizeSelected) {
		this.tabTextSize = tabTextSizeNormal;
		this.selectedTabTextSize = tabTextSizeSelected;

	}
	/**
	 * 初始化视图
	 */
	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);

		tabLayout = new LinearLayout(getContext());
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Zero height with weight 1 makes the tab row fill whatever height is left after the
		// fixed-height indicator below it.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
		addView(tabLayout, params);

		indicator = new View(getContext());
		indicator.setBackgroundColor(indicatorColor);
		// The indicator keeps this fixed size; its horizontal position is driven only through setX
		// and the x animator.
		addView(indicator, new ViewGroup.LayoutParams(indicatorWidth, indicatorHeight));
	}

	// FIXME - 强制假定所有TAB都一样宽，暂不考虑TAB距离问题。
	/**
	 * 添加选项卡
	 * @param title 选项卡标题
	 */
	public void addTab(String title) {
		TabView tabView = new TabView(getContext());
		// The index is the child count before adding, so tabs are numbered 0, 1, 2 in the order
		// added, matching pager positions.
		tabView.index = tabLayout.getChildCount();
		tabView.setBackgroundResource(tabBackground);
		tabView.setOnClickListener(tabClickHandler);
		TextView tabTitleView = new TextView(getContext());
		if(tabTextColor != null) {
			tabTitleView.setTextColor(tabTextColor);
		}
		tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
		tabTitleView.setText(title);
		tabTitleView.setGravity(Gravity.CENTER);
		tabView.addView(tabTitleView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		tabView.textView = tabTitleView;
		// Zero width with weight 1 gives each tab an equal share of the row, the split that
		// tabWidth in onMeasure assumes.
		tabLayout.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(tabLayout.getChildCount() > 0) {
			// Integer division drops the remainder, e.g. 1000 px over 3 tabs gives 333; with no
			// tabs the old width, initially 0, is kept.
			tabWidth = getMeasuredWidth() / tabLayout.getChildCount();
		}
	}

	/**
	 * 关联ViewPager。
	 *
	 * @param viewPager ViewPager对象
	 */
	public void setViewPager(ViewPager viewPager) {
		// Binding the same pager again does nothing, so this view is not added twice as its
		// listener.
		if(this.viewPager != viewPager) {
			if(this.viewPager != null) {
				this.viewPager.addOnPageChangeListener(this);
			}
			this.viewPager = viewPager;
			this.viewPager.addOnPageChangeListener(this);
		}
	}

	/**
	 * 关联ViewPager并设置当前页码。
	 *
	 * @param pager viewPager
	 * @param currentItem 当前项
	 */
	public void setViewPager(ViewPager pager, int currentItem) {
		setViewPager(pager);
		setCurrentItem(currentItem);
	}

	/**
	 * 设置当前页码
	 *
	 * @param currentItem 当前页码
	 */
	public void setCurrentItem(int currentItem) {
		// setViewPager must be called before any page can be set.
		if (null == viewPager) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		this.currentItem = currentItem;
		// Moving the pager to a new page makes it call onPageSelected here, which runs this method
		// again with the same position.
		viewPager.setCurrentItem(currentItem);

		// Every tab is restyled so only the tab at currentItem ends selected with the selected
		// size; a position outside the tab range leaves none selected.
		for(int i = 0, n = tabLayout.getChildCount(); i < n; i++) {
			TabView child = (TabView)tabLayout.getChildAt(i);
			boolean isSelect = i == currentItem;
			child.setSelected(isSelect);
			if(isSelect) {
				moveIndicator(currentItem);
				child.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTabTextSize);
			}else {
				child.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			}
		}
	}

	// 移动指示器到指定位置
	private void moveIndicator(int position) {
		// Centers the indicator under the tab: tabWidth 240 and indicatorWidth 80 at position 1
		// give 240 + 80 = 320.
		int x = tabWidth * position + (tabWidth - indicatorWidth) / 2;
		// Glides from the current x over 200 ms instead of jumping.
		ObjectAnimator.ofFloat(indicator, "x", indicator.getX(), x).setDuration(200).start();
	}

	/**
	 * 设置页改变监听器
	 * @param listener 监听器
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.onPageChangeListener = listener;
	}

	/**
	 * 获取选项卡布局
	 * @return 选项卡布局
	 */
	public LinearLayout getTabLayout() {
		return tabLayout;
	}

	//-----------------------------------------------------------------------------------------------
	// =============================== OnPageChangeListener接口相关方法 ===============================
	//-----------------------------------------------------------------------------------------------
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The fractional offset is followed directly: position 0, offset 0.6, tabWidth 240 and
		// indicatorWidth 80 give 0 + 80 + 144 = 224.
		float left = tabWidth * positionOffset;
		indicator.setX(tabWidth * position + (tabWidth - indicatorWidth) / 2 + left);

		// 根据当前页更改指示器状态
		for(int i = 0, n = tabLayout.getChildCount(), selectIndex = position + (positionOffset > 0.5 ? 1 : 0); i < n; i++) {
			final TabView child = (TabView) tabLayout.getChildAt(i);
			boolean isSelect = i == selectIndex;
			child.setSelected(isSelect);
			if(isSelect) {
				// Only a settled page glides the indicator; while dragging it follows the setX above.
				if (positionOffset == 0) moveIndicator(position);
				child.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTabTextSize);
			}else {
				child.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			}
		}

		// The outer listener is told only after the strip has been updated.
		if (null != this.onPageChangeListener) {
			this.onPageChangeListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(final int position) {
		// Restyles the tabs and animates the indicator before the outer listener hears of the new
		// page.
		setCurrentItem(position);
		if (null != this.onPageChangeListener) {
			this.onPageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (null != this.onPageChangeListener) {
			this.onPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	/**
	 * 指示器的选项卡
	 *
	 */
	public class TabView extends FrameLayout {
		// 选项卡索引
		private int index;
		// 选项卡文本
		private TextView textView;

		public TabView(Context context) {
			super(context);
		}

		public int getIndex() {
			return index;
		}

		public TextView getTextView() {
			return textView;
		}

	}

	/**
	 * 选项卡点击事件处理器
	 */
	private final OnClickListener tabClickHandler = new OnClickListener() {
		@Override
		public void onClick(View v) {
			TabView thisTab = (TabView)v;
			// Read before switching; the click callback gets this earlier position, while the
			// clicked tab's own index comes from getIndex.
			int previousPos = viewPager.getCurrentItem();
			int selectedIndex = thisTab.getIndex();
			// The strip is not restyled here; the pager's scroll and selection callbacks to this
			// view do that.
			viewPager.setCurrentItem(selectedIndex);
			if(tabClickListener != null) {
				tabClickListener.onTabClick(thisTab, previousPos);
			}
		}
	};

	/**
	 * 设置标签点击事件回调
	 * @param l 回调对象
	 */
	public void setOnTabClickListener(TabClickListener l){
		this.tabClickListener = l;
	}

}
