/*
 * Shows a book's detail screen: a header with title, intro, author, collect and comment counts and
 * cover, then a list of the book's comics that pages in as the user scrolls. onViewCreated calls
 * initView, which reads the book_id and author_id arguments, binds the views, sizes the header,
 * wires the list adapter and scroll listener, then calls the subclass hooks resetPaging and
 * loadHeaderData. Subclasses pass header data to bindBook and supply each page through
 * createComicObservable. showData then merges that page into comicList. Hitting the bottom of the
 * scroll view raises pageNum and requests the next page. The flags canLoadMore, noMoreData and
 * refreshing2 are shared between these paths and control paging.
 */
package com.midafen.xmtj.book.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midafen.xmtj.book.R;
import com.midafen.xmtj.book.bean.BookBean;
import com.midafen.xmtj.book.bean.BookComicBean;
import com.midafen.xmtj.book.httpresult.BookComicListResult;
import com.umeng.umzid.cache.BookComicAdapter;
import com.umeng.umzid.cache.FormatUtils;
import com.umeng.umzid.cache.PreferenceKeys;
import com.solmetec.library.base.fragment.BaseRefreshDetailFragment;
import com.umeng.umzid.cache.ListUtils;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.library.utils.ImageQualityUtil;
import com.solmetec.library.utils.StatusBarUtil;
import com.solmetec.library.views.NestedListView;
import com.solmetec.library.views.pulltorefresh.ObservableScrollView;
import com.solmetec.library.views.pulltorefresh.ScrollViewListener;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * 专辑详情基类
 */
public abstract class MkzBaseBookDetailFragment extends BaseRefreshDetailFragment<BookComicListResult> implements AdapterView.OnItemClickListener, BookComicAdapter.OnComicSelectListener, ScrollViewListener {

    /**
     * Notified from bindBook with true when the book's author_id equals PreferenceKeys.firstText,
     * and with false otherwise.
     */
    public interface CollectListener {
        void setCollectEnabled(boolean b);
    }

    private ObservableScrollView scrollView;
    /**
     * Optional extra listener; onScrollChanged forwards every scroll event to it before doing its
     * own bottom check.
     */
    private ScrollViewListener scrollListener;

    /**
     * Backs comicAdapter. showData clears it on a refresh and appends to it on load-more, so the
     * adapter sees changes without being rebuilt.
     */
    protected List<BookComicBean> comicList = new ArrayList<>();
    protected BookComicAdapter comicAdapter;

    protected NestedListView listView;
    protected View headerView;
    private FrameLayout headParent;
    LinearLayout detailParent;
    RelativeLayout headTabParent;
    protected TextView bookTitleView;
    protected TextView bookDetailView;
    protected TextView bookAuthorView;
    protected TextView collectView;
    protected TextView commentView;
    protected TextView bookCountView;

    protected ImageView headImage;
    protected ImageView headImageBg;
    protected ImageView addButton;
    protected ImageView batchManageImage;
    protected LinearLayout addComicLayout;

    /**
     * Lets only one load-more request be in flight. onScrollChanged sets it false before
     * requesting, and showData sets it true again.
     */
    private boolean canLoadMore = true;
    /**
     * Set in showData when a page comes back empty or the reported count is below pageSize. Once
     * set, scrolling to the bottom requests nothing more.
     */
    private boolean noMoreData = false;
    /**
     * Saved by createObservable so that showData, which runs later, knows whether to clear
     * comicList before adding the new page.
     */
    private boolean refreshing2 = false;//判断刷新还是加载更多
    /**
     * Read only by showData's end-of-data test; pageNum starts at 1 and onScrollChanged raises it
     * before each load-more.
     */
    public int pageSize = 51;
    public int pageNum = 1;
    public int totalCount;

    //详情数据
    protected BookBean bookBean;
    protected BookComicBean currentComic;

    /**
     * Filled from the book_id argument in initView; it stays empty if there are no arguments.
     */
    protected String bookId = "";
    protected String authorId = "";
    /**
     * Chooses in bindBook between the collected and not-collected icon, and in the collect click
     * handler between onUncollect and onCollect.
     */
    protected boolean collected = false;
    public CollectListener collectListener;


    //获取详情
    public BookBean getBookBean() {
        return bookBean;
    }

    public void setCollectListener(CollectListener collectListener) {
        this.collectListener = collectListener;
    }


    //初始化View
    public void initView(View view) {
        // author_id is set to "" when missing, so the later equals call on it cannot throw.
        if (getArguments() != null) {
            bookId = getArguments().getString("book_id");
            authorId = getArguments().getString("author_id");
            if (authorId == null) authorId = "";
        }

        // The refresh view's own footer is hidden. Paging here is driven by onScrollChanged, not
        // by the footer.
        refreshView.getFooterLayout().setFooterVisible(false);
        headParent = (FrameLayout) view.findViewById(R.id.mkz_book_head_parent);
        detailParent = (LinearLayout) view.findViewById(R.id.mkz_book_detail_parent);
        listView = (NestedListView) view.findViewById(R.id.listview);
        bookCountView = (TextView) view.findViewById(R.id.book_count);
        headTabParent = (RelativeLayout) view.findViewById(R.id.book_head_tab_parent);

        //album header
        bookTitleView = (TextView) view.findViewById(R.id.book_title);
        bookDetailView = (TextView) view.findViewById(R.id.book_detail);
        bookAuthorView = (TextView) view.findViewById(R.id.book_author);
        collectView = (TextView) view.findViewById(R.id.book_head_collect);
        commentView = (TextView) view.findViewById(R.id.book_head_comment);
        headImage = (ImageView) view.findViewById(R.id.book_head_img);
        headImageBg = (ImageView) view.findViewById(R.id.book_head_img_bg);
        ImageView shareView = (ImageView) view.findViewById(R.id.book_head_share);

        //add comic to book
        batchManageImage = (ImageView) view.findViewById(R.id.book_comic_batch_manage);
        addButton = (ImageView) view.findViewById(R.id.book_add);
        addComicLayout = (LinearLayout) view.findViewById(R.id.add_comic_ll);

        //若是自己的专辑 则显示添加漫画入口 否则不显示
        if ((!TextUtils.isEmpty(authorId)) && authorId.equals(PreferenceKeys.firstText)) {
            addButton.setVisibility(View.VISIBLE);
            addComicLayout.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
            addComicLayout.setVisibility(View.GONE);
        }

        //对漫画封面进行页面适配
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        //屏幕宽度的2/3
        float width = wm.getDefaultDisplay().getWidth() * 2 / 3;
        //根据漫画封面的宽高比例 进行适配(宽3/高2)
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) width);
        // Integer arithmetic runs before the float cast, so the header height is the screen width
        // times 2 integer-divided by 3. For example, 1080 gives 720 and 1081 gives 2162 / 3 = 720.
        headParent.setLayoutParams(lp);

        //加载漫画列表
        comicAdapter = new BookComicAdapter(getActivity(), comicList);
        comicAdapter.setOnComicSelectListener(this);
        listView.setAdapter(comicAdapter);

        listView.setOnItemClickListener(this);
        listView.setDivider(null);

        headerView = createHeaderView();

        // The refresh view's inner ObservableScrollView is the one whose scroll events drive
        // onScrollChanged and load-more.
        scrollView = refreshView.getRefreshableView();
        scrollView.setScrollViewListener(this);

        //适配状态化高度
        int statusBarHeight = StatusBarUtil.getStatusBarHeight((Context) getActivity());
        // The top padding adds 44dp to the status bar height so the details sit below the status
        // bar and a 44dp band. Side padding is 15dp each, and the bottom padding is left as it
        // was.
        detailParent.setPadding(DensityUtils.dp2px(getActivity(), 15f), DensityUtils.dp2px(getActivity(), 44f) + statusBarHeight, DensityUtils.dp2px(getActivity(), 15f), detailParent.getPaddingBottom());

        //数据适配
        resetPaging();
        // resetPaging runs before loadHeaderData, so the subclass's paging state is reset before
        // any header or list data is requested.
        loadHeaderData();
    }


    @Override
    protected Observable<BookComicListResult> createObservable(boolean b) {
        // b true means a full refresh. The paging is reset, pageNum goes back to 1 and the flag
        // tells showData to replace the list. b false keeps the pageNum already raised by
        // onScrollChanged.
        this.refreshing2 = b;
        if (b) {
            resetPaging();
            pageNum = 1;
        }
        return createComicObservable(b);
    }

    @Override
    public void onComicSelected(int position) {
        onComicCheck(position);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        onComicClick(position);
    }


    @Override
    protected View createRefreshContent() {
        return layoutInflater.inflate(R.layout.mkz_book_detail_layout, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }


    /**
     * Shows the on icon only when the adapter exists and holds at least one comic; otherwise it
     * shows the off icon. The batch-manage click handler uses the same test.
     */
    protected void updateBatchManageIcon() {
        boolean hasComic = false;
        hasComic = hasComic | (comicAdapter != null && comicAdapter.getCount() > 0);
        Drawable img;
        if (hasComic) {
            img = ContextCompat.getDrawable(getContext(), R.drawable.mkz_ic_bookdetail_comic_batch_manage_on);
            batchManageImage.setImageDrawable(img);
        } else {
            img = ContextCompat.getDrawable(getContext(), R.drawable.mkz_ic_bookdetail_comic_batch_manage_off);
            batchManageImage.setImageDrawable(img);
        }
    }


    public RelativeLayout getHeadTabParent() {
        return headTabParent;
    }

    /**
     * Returns whatever the title view currently shows, which is empty until bindBook has set it.
     */
    public String getBookTitle() {
        return bookTitleView.getText().toString();
    }

    public void setTextDrawable(TextView text, int id) {
        Drawable drawable = getResources().getDrawable(id);
        // Bounds must be set before setCompoundDrawables, which uses them. The drawable's minimum
        // size is used so it appears at its natural size to the left of the text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        text.setCompoundDrawables(drawable, null, null, null);
    }

    //加载专辑数据
    public void bindBook(BookBean bean) {
        bookBean = bean;
        // The collect listener is optional; it is only notified when one has been set.
        if (bookBean.getAuthor_id().equals(PreferenceKeys.firstText)) {
            // When the author matches PreferenceKeys.firstText, the listener gets true and the
            // in-header collect view is disabled and greyed. Otherwise the listener gets false and
            // the view stays clickable in white.
            if (collectListener != null) collectListener.setCollectEnabled(true);
            collectView.setEnabled(false);//收藏按钮不可点击
            collectView.setTextColor(Color.parseColor("#b4b4b4"));// 收藏字体变灰色
        } else {
            if (collectListener != null) collectListener.setCollectEnabled(false);
            collectView.setEnabled(true);
            collectView.setTextColor(Color.parseColor("#ffffff"));
        }

        bookTitleView.setText(bean.getTitle());
        bookDetailView.setText(bean.getIntro());
        bookAuthorView.setText("创建：" + bean.getAuthor_title());
        // A count above zero is shown through FormatUtils.formatCount; zero shows the plain 收藏
        // label instead.
        if (bean.getCollection_count() > 0) {
            collectView.setText(FormatUtils.formatCount(bean.getCollection_count()));
        } else {
            collectView.setText("收藏");
        }
        if (!collected) {//未收藏
            if (bookBean.getAuthor_id().equals(PreferenceKeys.firstText)) {//自己专辑
                setTextDrawable(collectView, R.drawable.ic_bookdetail_coll_0);
            } else {
                setTextDrawable(collectView, R.drawable.ic_bookdetail_coll);
            }
        } else {//已收藏
            // 未收藏直接收藏了 该值为0 默认+1
            if (bean.getCollection_count() == 0) {
                // When already collected but the server count is 0, the count is set to 1 on
                // bookBean itself, so getBookBean callers see 1 as well.
                bookBean.setCollection_count(1);
                collectView.setText(FormatUtils.formatCount(bookBean.getCollection_count()));
            }
            setTextDrawable(collectView, R.drawable.ic_bookdetail_coll_on);
        }


        collectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty PreferenceKeys.firstText sends the click to onNeedLogin; otherwise the
                // collected flag at click time picks the uncollect or collect hook.
                if (!TextUtils.isEmpty(PreferenceKeys.firstText)) {
                    if (collected) {
                        onUncollect();
                    } else {
                        onCollect();
                    }
                } else {
                    onNeedLogin();
                }
            }
        });
        //评论数
        commentView.setText(FormatUtils.formatCount(bean.getComment_count()));

        // The same cover URL, built with the !banner-600-x suffix, is loaded into both the
        // foreground and background header images, each with the 3:2 loading placeholder.
        ImageQualityUtil.loadImageWithFallback(getActivity(), ImageQualityUtil.buildImageUrl(bean.getCover(), "!banner-600-x"), R.drawable.mkz_bg_loading_img_3_2, headImage);
        ImageQualityUtil.loadImageWithFallback(getActivity(), ImageQualityUtil.buildImageUrl(bean.getCover(), "!banner-600-x"), R.drawable.mkz_bg_loading_img_3_2, headImageBg);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddComicClick();
            }
        });

        addComicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddComicClick();
            }
        });

        batchManageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(PreferenceKeys.firstText)) {
                    onNeedLogin();
                } else {
                    // With login present but no comics loaded, the click does nothing.
                    if (comicAdapter != null && comicAdapter.getCount() > 0) {
                        onBatchManageClick();
                    }
                }
            }
        });
    }//end bindBook


    @Override
    protected void showData(@Nullable BookComicListResult data) {
        // totalCount and the 全部漫画 label both take the server's count, not the number of items in
        // comicList.
        totalCount = data.getCount();
        bookCountView.setText("全部漫画（" + data.getCount() + "）");
        if (refreshing2) {
            comicList.clear();
        }
        // noMoreData goes back to false whenever a page has items, so a refresh after the end was
        // reached turns paging back on.
        if (ListUtils.isNotEmpty(data.getDataList(0))) {
            noMoreData = false;
            comicList.addAll(data.getDataList(0));
        }
        comicAdapter.notifyDataSetChanged();
        // Runs after the items are added, so an empty page or a count below pageSize (51) stops
        // later load-more calls. For example, a count of 30 sets noMoreData even though 30 items
        // were added.
        if (ListUtils.isEmpty(data.getDataList(0)) || data.getCount() < pageSize) {
            noMoreData = true;
        }

        // Re-armed here, after every page arrives, so the next bottom hit can request another
        // page.
        canLoadMore = true;
        updateBatchManageIcon();
    }


    @Override
    protected void showError(Throwable throwable) {

    }

    protected abstract Observable<BookComicListResult> createComicObservable(boolean b);

    public void setScrollListener(ScrollViewListener scrollListener) {
        this.scrollListener = scrollListener;
    }



    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (scrollListener != null) {
            scrollListener.onScrollChanged(scrollView, x, y, oldx, oldy);
        }

        //判断滑动到底部
        View contentView = scrollView.getChildAt(0);

        // With no child there is no content bottom to measure, so only the forwarding to
        // scrollListener happens.
        if (contentView == null) {
            return;
        }

        // offset is zero exactly at the bottom. For example, content bottom 3000, view height 1920
        // and scrollY 1080 give 3000 - (1920 + 1080) = 0.
        int offset = contentView.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
        if (offset == 0) {//滑到底部了
            Log.d("BookDetailScroll", "滑到底部了");
            if (noMoreData) {
                return;
            }
            // The next page is asked for once; onLoadSuccess sets the flag back to true after data
            // arrives.
            if (canLoadMore) {
                // The flag is cleared before pageNum++ and requestData(false). Repeated scroll
                // events at the bottom therefore cannot raise pageNum twice before showData runs.
                canLoadMore = false;
                pageNum++;
                requestData(false);
            }
        } else if (scrollView.getScrollY() == 0) {
            Log.d("BookDetailScroll", "滑到顶部了");
        }
    }


    protected abstract View createHeaderView();

    protected abstract void loadHeaderData();

    /**
     * Called from initView and from createObservable on every refresh, before the page observable
     * is created.
     */
    protected abstract void resetPaging();

    //子场景实现
    protected abstract void onNeedLogin();
    public abstract void onBatchManageClick();// 点击批量管理
    public abstract void onAddComicClick();// 点击增加漫画

    protected abstract void onComicClick(int position);
    protected abstract void onComicCheck(int position);
    protected abstract void onCollect();// 添加收藏
    protected abstract void onUncollect();// 取消收藏
}
