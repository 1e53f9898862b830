/*
 * An abstract pull-to-refresh fragment that shows one book's details in a header and its comics in
 * a nested list below. onViewCreated calls initViews, which reads the book and author ids from the
 * arguments, binds the views and the adapter, and then hands off to the subclass through
 * initAdapterData and initData. Loads go from createObservable to the subclass's createRequest,
 * and the results come back through showData into the shared comics list. bindBookInfo fills the
 * header from a BookBean and wires its clicks to abstract hooks. Those hooks treat an empty
 * PreferenceKeys.firstText as needing login, and an author id equal to it as the book's owner.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.solmetec.library.views.NestedListView;
import com.solmetec.library.views.pulltorefresh.ObservableScrollView;
import com.solmetec.library.utils.StatusBarUtil;
import com.solmetec.library.views.pulltorefresh.ScrollViewListener;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * 继承下拉刷新Fragment，是所有漫画书籍详情页面的基本页，由漫画书籍详情和漫画列表两个大部分组成
 * 该抽象类中主要实现了页面所需的缺省层次结构，各自子类分别实现各自客户端的数据请求接口，由该类统一去调动获取数据和显示界面
 *  该类中的详情页面和漫画列表会随着页面滚动而出现对应的滚动效果
 */
public abstract class BookDetailPresenter extends PullRefreshFragment<BookComicListResult>
        implements AdapterView.OnItemClickListener, BookComicAdapter.OnComicSelectListener, ScrollViewListener {
    //scrollview滑动，根据scrollview的滑动调整上半部分详情介绍页面的滑动自动适应
    /**滑动监听*/
    private ObservableScrollView scrollView;
    /**详情布局*/
    LinearLayout detailParent;
    /**详情封面背景图*/
    protected ImageView  headImageBgView;
    /**书籍详情标题text*/
    protected TextView titleView;
    /**书籍详情tab*/
    RelativeLayout headTabParent;
    /**书籍详情介绍text*/
    protected TextView detailView;
    /**作者text*/
    protected TextView authorView;
    /**收藏数text*/
    protected TextView collectView;
    /**item漫画总数text*/
    protected TextView bookCountView;
    /**评论数text*/
    protected TextView commentView;
    /**详情头部布局*/
    protected View headerView;
    /**详情封面图*/
    protected ImageView headImageView;
    /**root 背景布局*/
    private FrameLayout headParent;
    /**书籍详情分享*/
    protected ImageView shareView;
    /**批量管理书籍icon*/
    protected ImageView batchManageView;
    /**详情添加新书籍*/
    protected ImageView addView;
    /**漫画列表适配器*/
    public BookComicAdapter adapter;
    /** list item 实体数据集合*/
    protected List<BookComicBean> comics = new ArrayList<>();
    /** list item 总数*/
    public int totalCount;
    /**选择漫画列表数据所需实体*/
    protected BookComicBean comicBean;
    /**详情数据实体*/
    protected BookBean bookBean;
    /**添加漫画布局*/
    protected LinearLayout addComicLayout;

    /**
     * Told true by bindBookInfo when the book's author id equals PreferenceKeys.firstText,
     * otherwise false; it may be null, and each call checks for that.
     */
    public VisibilityListener callback;
    /** 加载更多开关*/
    private boolean loadingEnabled = true;
    /** 由于没有分页所以默认不需要*/
    private boolean noMoreData = false;
    /**是否处于下拉加载*/
    private boolean refreshing2 = false;
    /**由于没有分页所以默认不需要*/
    public int pageSize = 51;
    /** list item页面*/
    public int page = 1;
    protected String bookId = "";
    /**
     * A missing author_id argument is turned into an empty string, so the equals and isEmpty
     * checks below do not hit null.
     */
    protected String authorId = "";
    /**
     * Starts false; bindBookInfo picks the collect icon from it, and the collect click chooses
     * between collectBook and cancelCollectBook on it.
     */
    protected boolean collected = false;
    //漫画列表view
    protected com.solmetec.library.views.NestedListView nestedListView;

    /**获取书籍详情数据实体*/
    public BookBean getBookBean() {
        return bookBean;
    }
    public void setCallback(VisibilityListener callback) {
        this.callback = callback;
    }

    //生命周期方法，onViewCreated之后初始化布局
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**获取tab*/
    public RelativeLayout getHeadTabParent() {
        return headTabParent;
    }

    /**获取详情标题*/
    public String getTitle() {
        // Valid only after initViews has bound titleView; before that it throws
        // NullPointerException.
        return titleView.getText().toString();
    }
//初始化布局
    public void initViews(View view) {
        /**判断是否传递对应参数*/
        if (getArguments() != null) {
            // getString returns null when the key is absent, so bookId can become null here.
            bookId = getArguments().getString("book_id");
            authorId = getArguments().getString("author_id");
            if (authorId == null) {
                authorId = "";
            }
        }
        // The footer's load-more is turned off; paging state in this class follows the scroll
        // position instead.
        refreshView.getFooterLayout().setLoadMoreEnabled(false);
        headParent = (FrameLayout) view.findViewById(R.id.mkz_book_head_parent);
        detailParent = (LinearLayout) view.findViewById(R.id.mkz_book_detail_parent);

        nestedListView = (NestedListView) view.findViewById(R.id.listview);

        bookCountView = (TextView) view.findViewById(R.id.book_count);
        headTabParent = (RelativeLayout) view.findViewById(R.id.book_head_tab_parent);


        titleView = (TextView) view.findViewById(R.id.book_title);

        detailView = (TextView) view.findViewById(R.id.book_detail);
        authorView = (TextView) view.findViewById(R.id.book_author);
        collectView = (TextView) view.findViewById(R.id.book_head_collect);
        commentView = (TextView) view.findViewById(R.id.book_head_comment);
        headImageView = (ImageView) view.findViewById(R.id.book_head_img);
        headImageBgView = (ImageView) view.findViewById(R.id.book_head_img_bg);

        shareView = (ImageView) view.findViewById(R.id.book_head_share);

        batchManageView = (ImageView) view.findViewById(R.id.book_comic_batch_manage);

        addView = (ImageView) view.findViewById(R.id.book_add);

        addComicLayout = (LinearLayout) view.findViewById(R.id.add_comic_ll);

        // The add button and the add-comic row are shown only when authorId is non-empty and
        // equals PreferenceKeys.firstText; otherwise both are GONE.
        if (!TextUtils.isEmpty(authorId)) {

            if (authorId.equals(PreferenceKeys.firstText)) {
                addView.setVisibility(View.VISIBLE);
                addComicLayout.setVisibility(View.VISIBLE);
            } else {
                addView.setVisibility(View.GONE);
                addComicLayout.setVisibility(View.GONE);
            }

        } else {
            addView.setVisibility(View.GONE);
            addComicLayout.setVisibility(View.GONE);
        }

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        // The header is two thirds as tall as the screen is wide, e.g. a 1080 px width gives 720
        // px.
        int h = (int) width * 2 / 3;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
        headParent.setLayoutParams(layoutParams);

        // The adapter wraps the same comics list that showData changes, so notifyDataSetChanged is
        // all it needs to redraw.
        adapter = new BookComicAdapter(getActivity(), comics);
        adapter.setOnComicSelectListener(this);
        nestedListView.setAdapter(adapter);
        nestedListView.setOnItemClickListener(this);
        nestedListView.setDivider(null);
        // The default createHeaderView returns null; the result is only stored.
        headerView = createHeaderView();

        // The refresh container's scrollable view must be an ObservableScrollView, or this cast
        // throws ClassCastException.
        scrollView = (ObservableScrollView) refreshView.getRefreshableView();
        scrollView.setScrollViewListener(this);


        int statusBarHeight = StatusBarUtil.getStatusBarHeight((Context) getActivity());

        // Top padding is the status bar height plus 44dp, so the details start below that area;
        // the sides get 15dp and the bottom padding is kept.
        detailParent.setPadding(ScreenUtils.dpToPx(getActivity(), 15.0F), statusBarHeight + ScreenUtils.dpToPx(getActivity(), 44.0F), ScreenUtils.dpToPx(getActivity(), 15.0F), detailParent.getPaddingBottom());

        // Both subclass hooks run last, once every view and the adapter are bound, so they can use
        // them.
        initAdapterData();
        initData();

    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean isFollow);
    }

    /**
     * 根据漫画数量更新批量管理图标
     * */
    protected void updateBatchManageIcon() {

        // Shows the "on" icon only when the adapter has at least one comic; showData calls this
        // after each load.
        if (adapter != null && adapter.getCount() > 0) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.mkz_ic_bookdetail_comic_batch_manage_on);

            batchManageView.setImageDrawable(drawable);
        } else {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.mkz_ic_bookdetail_comic_batch_manage_off);

            batchManageView.setImageDrawable(drawable);
        }

    }

    public void setTextDrawable(TextView textView, int resId) {

        Drawable drawable = getResources().getDrawable(resId);
        // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);

    }
    /**
     * 更新书籍详情数据
     * */
    public void bindBookInfo(final BookBean bookBean) {
        this.bookBean = bookBean;
        // Owner check; a null author id in the bean would throw here.
        if (this.bookBean.getAuthor_id().equals(PreferenceKeys.firstText) && callback != null) {//是否是本人
            callback.onVisibilityChanged(true);
            collectView.setEnabled(false);
            collectView.setTextColor(Color.parseColor("#b4b4b4"));
        } else {
            if (callback != null) {
                callback.onVisibilityChanged(false);
            }
            collectView.setEnabled(true);
            collectView.setTextColor(Color.parseColor("#ffffff"));
        }
        //设置标题
        titleView.setText(bookBean.getTitle());
        //书籍详情介绍
        detailView.setText(bookBean.getIntro());
        //创作人
        authorView.setText("创建：" + bookBean.getAuthor_title());
        //设置默认收藏数
        if (bookBean.getCollection_count() > 0) {
            // A positive count is formatted; zero or less shows the plain "收藏" label instead.
            collectView.setText(FormatUtils.formatCount(bookBean.getCollection_count()));
        } else {
            collectView.setText("收藏");
        }

        if (!collected) {//初始为false
            if (this.bookBean.getAuthor_id().equals(PreferenceKeys.firstText)) {//为自己那就不能收藏了
                setTextDrawable(collectView, R.drawable.ic_bookdetail_coll_0);
            } else {
                setTextDrawable(collectView, R.drawable.ic_bookdetail_coll);
            }
        } else {
            // When the book is already collected but reports zero, the bean's own count is raised
            // to 1 so the label is not 0.
            if (bookBean.getCollection_count() == 0) {//已收藏但收藏数为0时显示1
                this.bookBean.setCollection_count(1);
                collectView.setText(FormatUtils.formatCount(this.bookBean.getCollection_count()));
            }
            setTextDrawable(collectView, R.drawable.ic_bookdetail_coll_on);
        }

        // Each bindBookInfo call replaces the earlier click listeners, so rebinding does not stack
        // handlers.
        collectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击收藏book
                if (TextUtils.isEmpty(PreferenceKeys.firstText)) {
                    onLoginRequired();//未登录时去登录
                } else {
                    if (collected) {
                        cancelCollectBook();//取消收藏
                    } else {
                        collectBook();//收藏漫画
                    }
                }

            }
        });

        //书籍评论数量
        commentView.setText(FormatUtils.formatCount(bookBean.getComment_count()));

        // The same cover URL, with the "!banner-600-x" suffix, is loaded into both the cover and
        // its background, each with the same loading placeholder.
        PageImageLoader.load(getActivity(), PageImageLoader.appendSuffixForUrl(bookBean.getCover(), "!banner-600-x"), R.drawable.mkz_bg_loading_img_3_2, headImageView);
        PageImageLoader.load(getActivity(), PageImageLoader.appendSuffixForUrl(bookBean.getCover(), "!banner-600-x"), R.drawable.mkz_bg_loading_img_3_2, headImageBgView);

        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComic();
            }
        });

        addComicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addComic();
            }
        });


        batchManageView.setOnClickListener(new View.OnClickListener() {//批量管理模式
            @Override
            public void onClick(View v) {
                //判断用户是否有登录
                if (TextUtils.isEmpty(PreferenceKeys.firstText)) {
                    onLoginRequired();

                } else {//已登录且有漫画时进入批量管理
                    // Batch management opens only when the list has items, which matches the icon
                    // set by updateBatchManageIcon.
                    if (adapter != null && adapter.getCount() > 0) {

                        batchManageComics();
                    }

                }

            }
        });
    }

    /**
     * 批量管理
     * */
    public abstract void batchManageComics();

    @Override
    protected View createInnerView() {
        // Inflated without a parent; the base fragment places the returned view.
        return inflater.inflate(R.layout.mkz_book_detail_layout, null);
    }

    /**
     * 读取数据的observable
     * 发起网络请求，在child中实现
     * */
    @Override
    protected Observable<BookComicListResult> createObservable(boolean isFromCreate) {
        // A first-page load (isFromCreate true) resets the adapter data and page to 1, and marks
        // showData to replace the list rather than append to it.
        refreshing2 = isFromCreate;
        if (isFromCreate) {
            initAdapterData();
            page = 1;
        }

        return createRequest(isFromCreate);
    }

    /**
     * 请求出现错误的时候
     * */
    @Override
    protected void showError(Throwable throwable) {

    }
/**
 * 更新界面元素
 * */
    @Override
    protected void showData(BookComicListResult data) {
        // getCount is the total number of comics, used both for the label and for the end-of-data
        // check.
        totalCount = data.getCount();
        bookCountView.setText("全部漫画（" + data.getCount() + "）");
        //下拉刷新重新获取漫画items数据
        if (refreshing2) {
            comics.clear();
        }

        // Only the list at index 0 of the result is read.
        if (ListUtils.isNotEmpty(data.getDataList(0))) {
            noMoreData = false;
            comics.addAll(data.getDataList(0));

        }
        //notifyDataSetChanged会重新调用getCount和getView方法，为了将视图和需要展示的数据同步,只是一条数据改变，用notifyDataSetChanged会重新遍历一次
        adapter.notifyDataSetChanged();

        // For example, a total of 20 is below pageSize 51, so no more data is expected even when
        // items came back.
        if (ListUtils.isEmpty(data.getDataList(0)) || data.getCount() < pageSize) {//分页停止标志，同时没有数据
            noMoreData = true;
        }

        loadingEnabled = true;
        //更新头部批量管理界面
        updateBatchManageIcon();
    }
    /**
     * 设置详情滑动监听
     * */
    public void setScrollListener(ScrollViewListener scrollListener) {
        // This external listener is called first on each scroll, before this class's own bottom
        // check.
        this.scrollListener = scrollListener;
    }

    private ScrollViewListener scrollListener;

    @Override
    public void onComicSelected(int currentPos) {
        // Adapter selection callbacks go straight to the subclass with the same position.
        onItemSelected(currentPos);
    }

    public abstract void addComic();


    protected abstract void onItemSelected(int currentPos);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onComicClicked(position);
    }

    @Override
    public void onScrollChanged(ObservableScrollView view, int x, int y, int oldX, int oldY) {
        if (scrollListener != null) {
            scrollListener.onScrollChanged(view, x, y, oldX, oldY);
        }

        View contentView = view.getChildAt(0);

        if (contentView != null) {
            // 判断是否滑动到底部了
            int diff = contentView.getBottom() - (view.getHeight() + view.getScrollY());
            if (diff == 0) {
                Log.d("detaillog", "滑到底部了");
                // 到底部时关闭加载开关，直到下一次数据返回
                if (!noMoreData && loadingEnabled) {
                    loadingEnabled = false;
                }
            } else {
                // The top is checked only when the bottom was not reached; it is just logged.
                if (view.getScrollY() == 0) {
                    Log.d("detaillog", "滑到顶部了");
                }
            }

        }
    }

    protected void onDataLoaded() {
    }

    protected abstract void onComicClicked(int position);

    protected View createHeaderView() {
        return null;
    }

    protected abstract void initAdapterData();

    protected void onLoadingRequest(int page) {
    }

    protected void onTitleChanged(String newTitle) {
    }

    protected void onKeywordChanged(String keyword) {
    }

    //需要登录的请求
    protected abstract void onLoginRequired();

    protected void onShareRequested(String bookId, String title, int count) {
    }

    protected abstract void collectBook();

    protected abstract void cancelCollectBook();

    protected abstract void openReader();

    protected abstract void addComicFavorite(String comicId);

    protected abstract void cancelComicFavorite(String comicId);

    protected abstract void deleteComicFromBook(String bookId, String comicId, int position);

    protected abstract void initData();

    //请求给到child去处理
    protected abstract Observable<BookComicListResult> createRequest(boolean isFirstPage);
}
