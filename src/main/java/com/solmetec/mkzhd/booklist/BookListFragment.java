/*
 * Shows a paged list of books using the BaseListFragment machinery, with pull-to-refresh switched
 * off. The `type` argument picks which of three API calls createRequest issues. parseResponse
 * wraps each BookListResult in a HorizontalBookListResult, and createAdapter builds a
 * BookListAdapter whose cells are sized from the screen width. A local broadcast receiver is
 * registered in onCreate and removed in onDestroy; it reloads the list when books, their comics or
 * favorites change.
 */
package com.solmetec.mkzhd.booklist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midafen.xmtj.book.bean.BookBean;
import com.midafen.xmtj.book.httpresult.BookListResult;
import com.midafen.xmtj.book.httpresult.HorizontalBookListResult;
import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.ApiManager;
import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.BaseListFragment;
import rx.Observable;
import rx.schedulers.Schedulers;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.AppInitializer;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DensityUtils;

import java.util.List;

public class BookListFragment extends BaseListFragment<List<BookBean>, HorizontalBookListResult, BookListResult>
    implements BookListAdapter.OnBookClickListener {

    /**
     * Chooses the request in createRequest: userBooksType and userFavoritesType pick the
     * user-specific calls, and any other value, including this default, uses the general book
     * list.
     */
    public int type = 1;

    /**
     * Category string passed to getBooks for every type other than the two user types.
     */
    public static String defaultType = "1";

    public static int userBooksType = 2;

    public static int userFavoritesType = 3;

    BookListAdapter adapter;

    /**
     * The type travels in the arguments bundle under "type", so it survives re-creation;
     * onCreateView reads it back.
     */
    public static BookListFragment newInstance(int type) {
        BookListFragment fragment = new BookListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reloads the whole list for any of the six actions that onCreate registers; other actions are
     * ignored.
     */
    private BroadcastReceiver bookChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("mkz_log", "BookListFragment onReceive: ");
            String action = intent.getAction();
            if ("bc_book_delete".equals(action)
                || "bc_book_delete_comic".equals(action)
                || "bc_book_add_comic".equals(action)
                || "bc_add_comic_creat_book".equals(action)
                || "bc_book_favorite".equals(action)
                || "bc_book_cancel_favorite".equals(action)) {
                reload();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("bc_book_delete");
        filter.addAction("bc_book_delete_comic");
        filter.addAction("bc_book_add_comic");
        filter.addAction("bc_add_comic_creat_book");
        filter.addAction("bc_book_favorite");
        filter.addAction("bc_book_cancel_favorite");
        // Paired with unregisterReceiver in onDestroy, so the receiver stays active for the
        // fragment's whole lifetime, not only while it is visible.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bookChangeReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bookChangeReceiver);
    }

    @Override
    protected int getPageSize() {
        // createRequest asks the server for twice this, so each request fetches up to 12 books.
        return 6;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // read arguments
        if (getArguments() != null) {
            // If the bundle lacks the key, getInt yields 0, which createRequest treats as the
            // general list.
            type = getArguments().getInt("type");
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(getResources().getColor(R.color.mkz_white));
        View divider = inflater.inflate(R.layout.mkz_layout_divider_item, null);
        // Added as a list header, so the divider scrolls with the rows and sits ahead of the first
        // adapter item.
        getListView().addHeaderView(divider);
        return view;
    }

    @Override
    protected View createProgressView(ViewGroup parent) {
        View progressView = super.createProgressView(parent);
        return progressView;
    }

    @Override
    protected View createErrorView(ViewGroup parent) {
        View errorView = super.createErrorView(parent);
        return errorView;
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        View emptyView = super.createEmptyView(parent);
        ImageView iv_empty = (ImageView) emptyView.findViewById(R.id.empty_img);
        iv_empty.setImageResource(R.drawable.mkz_default_worksnull);
        TextView empty_text = (TextView) emptyView.findViewById(R.id.empty_text);
        empty_text.setText("主人，这里空空如也");
        TextView empty_action_text = (TextView)emptyView.findViewById(R.id.empty_action_text);
        empty_action_text.setText("据说又有新的书单上架\u55bd~");
        return emptyView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        getListView().setDividerHeight(0);
        getListView().setSelector(R.color.mkz_transparent);
        getListView().setVerticalScrollBarEnabled(false);
    }

    @Override
    protected Observable<BookListResult> createRequest(boolean forRefresh, int page, int pageSize) {
        // Each branch binds the request to the fragment lifecycle, runs it on the IO scheduler and
        // delivers results on the main thread. The user branches also send the current user's uid
        // and sign.
        if (type == userBooksType) {
            return ApiManager.getInstance(getContext())
                .getUserBookCollection(UserManager.getInstance().getUid(),
                    UserManager.getInstance().getSign(), page, pageSize * 2
                ).compose(this.<BookListResult>bindToLifecycle()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        }else if(type == userFavoritesType){
            return ApiManager.getInstance(getContext())
                    .getUserCreatedBooks(UserManager.getInstance().getUid(),
                            UserManager.getInstance().getSign(), page, pageSize * 2
                    ).compose(this.<BookListResult>bindToLifecycle()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
        else {
            return ApiManager.getInstance(getContext())
                .getBooks(defaultType, page, pageSize * 2).compose(this.<BookListResult>bindToLifecycle())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
    }

    @Override
    protected ArrayListAdapter<List<BookBean>> createAdapter() {
        // Two columns with width and height in a 3:2 ratio; the pixel sizes go to the adapter for
        // each book cell.
        int[] childViewSize = computeItemSizes(2, 3, 2);
        adapter = new BookListAdapter(this.getContext(), childViewSize[0], childViewSize[1]);
        adapter.setOnBookClickListener(this);
        return adapter;
    }

    /**
     * 按列数计算每项宽高，项间距与两边间距均为15dp。
     */
    private int[] computeItemSizes(int column, int widthRatio, int heightRatio) {
        // Example on a 1080 px screen where 15 dp is 45 px: available = 1080 - 45*1 - 45*2 = 945,
        // width = 945/2 = 472 after truncation, and height = 472*2/3 = 314.
        // AppInitializer.screenWidth must already be set; if it is 0, the width comes out
        // negative.
        int itemInterval = DensityUtils.dipToPx(getContext(), 15.0F);
        int space = DensityUtils.dipToPx(getContext(), 15.0F);
        int availableWidth =
            AppInitializer.screenWidth - itemInterval * (column - 1) - space * 2;
        int width = availableWidth / column;
        int height = width * heightRatio / widthRatio;
        return new int[] {
            width, height
        };
    }

    @Override
    protected HorizontalBookListResult parseResponse(BookListResult response) {
        // The base list consumes HorizontalBookListResult, not the raw server result.
        return new HorizontalBookListResult(response);
    }

    @Override
    public void onBookClick(BookBean bookBean) {
        startActivity(MkzBookDetailActivity.newIntent(getActivity(), bookBean));
    }


}
