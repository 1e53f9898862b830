/*
 * Builds a ViewPager tab strip as a vertical, centered column: a wrap-content row of equal-weight
 * tabs sits above an indicator bar that may take a drawable background, top padding and top
 * margin. Tabs come from addTab or addTabWithIcon, the latter with an optional left icon, and both
 * number tabs by the row's child count. onMeasure splits the measured width into tabWidth and, the
 * first time tabs exist, slides the indicator under tab 0. After setViewPager registers this view
 * with the pager, scrolls and selections restyle the tabs (selected state, text size, optional
 * fake bold) and move the indicator before each event is forwarded to the optional outer listener.
 */
package com.solmetec.mkzhd.common.views.pageindicator;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmetec.library.views.DrawableTextCenterView;
import com.solmetec.mkzhd.R;

/**
 * 定制的页卡指示器的布局
 *
 */
public class MkzPageIndicatorLayout1 extends LinearLayout implements PageIndicator {

	/**
	 * Drawable resource for the indicator; 0 means none, leaving the plain indicatorColor fill.
	 */
	private int indicatorBackground;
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
		void onTabClick(TabView tabView, int selectedIndex);
	}

	/**
	 * 构造函数
	 * @param context 上下文对象
	 */
	public MkzPageIndicatorLayout1(Context context) {
		this(context, null);
	}

	/**
	 * 构造函数
	 * @param context 上下文对象
	 * @param attrs 属性集合
	 */
	public MkzPageIndicatorLayout1(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 构造函数
	 * @param context 上下文对象
	 * @param attrs 属性集合
	 * @param defStyleAttr 默认应用的Style
	 */
	public MkzPageIndicatorLayout1(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Attributes are read by position in the MkzPageIndicator styleable; unset dimensions fall
		// back to raw pixels (2 high, 80 wide, text 10, padding and margin 0).
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MkzPageIndicator);
		indicatorColor = typedArray.getColor(3, Color.BLUE);
		indicatorHeight = typedArray.getDimensionPixelOffset(5, 2);
		indicatorWidth = typedArray.getDimensionPixelOffset(6, 80);
		tabMode = typedArray.getInt(9, 2);
		indicatorBackground = typedArray.getResourceId(4, 0);

		tabTextSize = typedArray.getDimensionPixelSize(0, 10);
		tabTextColor = typedArray.getColorStateList(1);
		tabBackground = typedArray.getResourceId(10, 0);

		selectedTabTextSize =  typedArray.getDimensionPixelSize(11, 0);
		// These two fields are declared further down but must be set here, before initViews reads
		// them.
		indicatorPaddingTop = typedArray.getDimensionPixelOffset(7, 0);
        indicatorMarginTop  = typedArray.getDimensionPixelOffset(8, 0);


        // 0 means unset, so the selected size falls back to the normal one.
        if(selectedTabTextSize == 0) {
			selectedTabTextSize = tabTextSize;
		}
		typedArray.recycle();

		initViews();
	}

	/**
	 * Only stores the sizes; existing tabs take them at the next setCurrentItem or onPageScrolled,
	 * and new tabs use the normal size when created.
	 */
	public void setTabTextSize(int tabTextSizeNormal, int tabTextSizeSelected) {
		this.tabTextSize = tabTextSizeNormal;
		this.selectedTabTextSize = tabTextSizeSelected;

	}
	/**
	 * When true the selected tab's paint is fake-bolded; unselected tabs are always cleared, so a
	 * change shows at the next restyle.
	 */
	private boolean selectTabBold = false;

	public void setSelectTabBold(boolean selectTabBold) {
		this.selectTabBold = selectTabBold;
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		// Center gravity lays both children out centered horizontally; the indicator is then
		// shifted by setX and the x animator.
		setGravity(Gravity.CENTER);

		tabLayout = new LinearLayout(getContext());
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The tab row wraps the tallest tab instead of filling leftover height.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(tabLayout, params);

		indicator = new View(getContext());
		indicator.setBackgroundColor(indicatorColor);
		// A background resource, when given, replaces the color fill set just above.
		if(indicatorBackground != 0){
			indicator.setBackgroundResource(indicatorBackground);
		}
		// The view's size stays indicatorWidth by indicatorHeight; this padding applies inside
		// those bounds.
		indicator.setPadding(0, indicatorPaddingTop, 0, 0);
		// Margin params are used only when a top margin is set, pushing the indicator that many
		// pixels below the tab row.
		if(indicatorMarginTop > 0) {
            ViewGroup.LayoutParams indicatorLayoutParams = new ViewGroup.LayoutParams(indicatorWidth, indicatorHeight);
            ViewGroup.MarginLayoutParams indicatorMarginLayoutParams = new ViewGroup.MarginLayoutParams(indicatorLayoutParams);
            indicatorMarginLayoutParams.setMargins(0, indicatorMarginTop, 0, 0);
            addView(indicator, indicatorMarginLayoutParams);
        } else {
            addView(indicator, new ViewGroup.LayoutParams(indicatorWidth, indicatorHeight));
        }
	}

	public void addTab(String title, int padding) {
		TabView tabView = new TabView(getContext());
		// The index is the child count before adding, so tabs are numbered in the order added,
		// matching pager positions.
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
		// The same padding goes on all four sides of the title, inside the tab's frame.
		tabTitleView.setPadding(padding, padding, padding, padding);
		tabView.addView(tabTitleView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		tabView.textView = tabTitleView;
		// Zero width with weight 1 gives each tab an equal share, the split tabWidth in onMeasure
		// assumes.
		tabLayout.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	//FIXME 这两个addTab方法需要抽象出来
	public void addTabWithIcon(String title, int iconResId, int drawablepadding, int pading) {
		TabView tabView = new TabView(getContext());
		tabView.index = tabLayout.getChildCount();
		tabView.setBackgroundResource(tabBackground);
		tabView.setOnClickListener(tabClickHandler);
		DrawableTextCenterView tabTitleView = new DrawableTextCenterView(getContext());
		if(tabTextColor != null) {
			tabTitleView.setTextColor(tabTextColor);
		}
		tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
		tabTitleView.setText(title);
		tabTitleView.setGravity(Gravity.CENTER);
		// An id of 0 or less means no icon; otherwise the drawable sits left of the text with
		// drawablepadding pixels between them.
		if(iconResId > 0) {
			Drawable drawable = getResources().getDrawable(iconResId);
			tabTitleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			tabTitleView.setCompoundDrawablePadding(drawablepadding);
		}
		// Only horizontal padding here, unlike addTab, which pads all four sides.
		tabTitleView.setPadding(pading, 0, pading, 0);
		tabView.addView(tabTitleView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		tabView.textView = tabTitleView;
		tabLayout.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	@Override
	public void removeViewAt(int index) {
		// Removes a tab from the row rather than a direct child of this layout, so the indicator
		// can't be removed by index; removing a view requests a new layout, so tabWidth is
		// recomputed on the next measure.
		tabLayout.removeViewAt(index);
	}

	public int getCount(){
		// Counts tabs only, not the indicator.
		return tabLayout.getChildCount() ;
	}

	/**
	 * Set after the first positioning so later measures don't snap the indicator back to tab 0.
	 */
	boolean indicatorPositioned = false;
    private int indicatorPaddingTop;
    private int indicatorMarginTop;

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(tabLayout.getChildCount() > 0) {
			// Integer division drops the remainder, e.g. 1000 px over 3 tabs gives 333.
			tabWidth = getMeasuredWidth() / tabLayout.getChildCount();
			// The first measure that finds tabs centers the indicator under tab 0 with a 10 ms
			// animation: tabWidth 240 and indicatorWidth 80 give x 80.
			if(!indicatorPositioned ) {
				int x = tabWidth * 0 + (tabWidth - indicatorWidth) / 2;
				ObjectAnimator.ofFloat(indicator, "x", indicator.getX(), x).setDuration(10).start();
				indicatorPositioned = true ;
			}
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
		// setViewPager must come first; tabs added after this call stay unstyled until the next
		// restyle.
		if (null == viewPager) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		this.currentItem = currentItem;
		// Moving the pager to a new page makes it call onPageSelected here, which runs this method
		// again with the same position.
		viewPager.setCurrentItem(currentItem);

		// Every tab is restyled so only the tab at currentItem ends selected, sized and possibly
		// bold; an out-of-range position leaves none selected.
		for(int i = 0, n = tabLayout.getChildCount(); i < n; i++) {
			TabView child = (TabView)tabLayout.getChildAt(i);
			boolean isSelect = i == currentItem;
			child.setSelected(isSelect);
			if(isSelect) {
				moveIndicator(currentItem);
				child.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTabTextSize);
				child.getTextView().getPaint().setFakeBoldText(selectTabBold);
			}else {
				child.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
				child.getTextView().getPaint().setFakeBoldText(false);
			}
		}
	}

	// 移动指示器到指定位置
	private void moveIndicator(int position) {
		// Centers the indicator under the tab: tabWidth 200 and indicatorWidth 60 at position 2
		// give 400 + 70 = 470.
		int x = tabWidth * position + (tabWidth - indicatorWidth) / 2;
		ObjectAnimator.ofFloat(indicator, "x", indicator.getX(), x).setDuration(200).start();
	}

	/**
	 * 设置页改变监听器
	 * @param listener 监听器
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.onPageChangeListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	//-----------------------------------------------------------------------------------------------
	// =============================== OnPageChangeListener接口相关方法 ===============================
	//-----------------------------------------------------------------------------------------------
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		float left = tabWidth * positionOffset;
		// The fractional offset is followed directly: position 1, offset 0.25, tabWidth 200 and
		// indicatorWidth 60 give 200 + 70 + 50 = 320.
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
				child.getTextView().getPaint().setFakeBoldText(selectTabBold);
			}else {
				child.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
				child.getTextView().getPaint().setFakeBoldText(false);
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
