/*
 * Lets the user pick and order category tabs in two grids: "my" tabs, received under
 * "key_my_tab_list", and the rest, built with ListUtils.subtract from CategoryTabs.categoryTabs
 * and that list. The toolbar toggle flips editMode. In edit mode, tapping a my-tab moves it to the
 * other grid, which is refused while four or fewer remain; outside edit mode, the tap marks that
 * tab selected and returns at once. Tapping an all-channel tab moves it into my tabs in either
 * mode. Both adapters hold the very list objects the activity mutates, so each change is followed
 * by notifyDataSetChanged, and back or a preview tap returns the edited list under
 * "key_edited_my_tab_list".
 */
package com.solmetec.mkzhd.business.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.umzid.cache.DragGridAdapter;
import com.umeng.umzid.cache.ListUtils;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.CategoryTabBean;
import com.solmetec.mkzhd.common.utils.CategoryTabs;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.solmetec.mkzhd.common.views.DragInnerGridView;
import com.solmetec.mkzhd.common.views.SimpleGridView;

import java.io.Serializable;
import java.util.List;

/**
 * 编辑分类tabs页面
 */
public class CategoryTabEditActivity extends BaseToolBarActivity {

    // Top Container
    private ScrollView scrollView;

    // My Channel
    private LinearLayout myChannelContainer;
    private TextView myChannelTitle;
    private TextView myChannelTip;
    private DragInnerGridView myChannelGrid;
    private MyChannelAdapter myChannelAdapter;
    /**
     * Same list object as MyChannelAdapter.tabs; it is reordered by dragging, grows and shrinks
     * through clicks, and is what saveAndFinish returns.
     */
    List<CategoryTabBean> myTabs;

    // All Channel
    private LinearLayout allChannelContainer;
    private LinearLayout allChannelList;
    private TextView allChannelTitle;
    private TextView allChannelTip;
    private SimpleGridView allChannelGrid;
    private AllChannelAdapter allChannelAdapter;
    /**
     * Same list object as AllChannelAdapter.tabs, so the add and remove calls in the click
     * handlers change what that grid shows.
     */
    List<CategoryTabBean> allTabs;

    private MenuItem editMenuItem;
    /**
     * Read by MyChannelAdapter.getView to show or hide the delete icon, and by the my-channel
     * click handler to choose between remove and select.
     */
    private boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_category_tab_edit);
        setNavigationIconRes(R.drawable.mkz_ic_orange_cross);
        setDividerVisible(false);

        if (getIntent() != null) {
            myTabs = (List<CategoryTabBean>) getIntent().getSerializableExtra("key_my_tab_list");
        }
        // Must run after myTabs is read from the Intent, since the remaining tabs are derived from
        // it.
        allTabs = ListUtils.subtract(CategoryTabs.categoryTabs, myTabs);

        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        myChannelContainer = (LinearLayout) findViewById(R.id.ll_my_channel);
        myChannelTitle = (TextView) findViewById(R.id.tv_my_channel);
        myChannelTip = (TextView) findViewById(R.id.tv_my_channel_tip);
        myChannelGrid = (DragInnerGridView) findViewById(R.id.igv_my_channel);

        allChannelContainer = (LinearLayout) findViewById(R.id.ll_whole_all_channel);
        allChannelList = (LinearLayout) findViewById(R.id.ll_all_channel);
        allChannelTitle = (TextView) findViewById(R.id.tv_all_channel);
        allChannelTip = (TextView) findViewById(R.id.tv_all_channel_tip);
        allChannelGrid = (SimpleGridView) findViewById(R.id.igv_all_channel);

        // Both adapters must exist before any click arrives, because each grid's click handler
        // also updates the other grid's adapter.
        initMyChannel();
        initAllChannel();

        // When a new press starts while the grid still reports dragging, the parent is allowed to
        // intercept touches again and setLongClick(false) is called. Returning false leaves the
        // event to the grid's own handling.
        myChannelGrid.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && myChannelGrid.isDragging()) {
                    myChannelGrid.getParent().requestDisallowInterceptTouchEvent(false);
                    myChannelGrid.setLongClick(false);
                }

                return false;
            }
        });
    }

    private void initMyChannel() {
        myChannelAdapter = new MyChannelAdapter(this, myTabs);
        myChannelGrid.setAdapter(myChannelAdapter);
        myChannelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editMode) {
                    // With exactly four tabs, a tap only shows the toast and nothing moves; with
                    // five, the tapped tab is removed, leaving four.
                    if (ListUtils.isNotEmpty(myTabs) && myTabs.size() <= 4) {
                        // My Channel在编辑模式下, 至少保留四个
                        DialogUtils.showToast(CategoryTabEditActivity.this,
                                Integer.valueOf(R.string.mkz_my_channel_least_keep_four), false);
                    } else {
                        // The adapter returns elements of myTabs itself, so remove(tabBean) takes
                        // out that same object.
                        CategoryTabBean tabBean = (CategoryTabBean) parent.getAdapter().getItem(position);
                        myTabs.remove(tabBean);
                        myChannelAdapter.notifyDataSetChanged();

                        // 如果删除的是选中的tab, 改为选中第一个
                        if (tabBean.isSeleted()) {
                            tabBean.setSeleted(false);
                            ((CategoryTabBean) parent.getAdapter().getItem(0)).setSeleted(true);
                        }

                        // The removed tab joins the end of the other grid, which is shown again
                        // because it now holds at least one tab.
                        allTabs.add(tabBean);
                        allChannelAdapter.notifyDataSetChanged();
                        allChannelContainer.setVisibility(ListUtils.isEmpty(allTabs) ? View.GONE
                                : View.VISIBLE);
                    }
                } else {
                    // My Channel在Preview模式下点击: 选中相应位置的tab
                    for (int i = 0; i < myTabs.size(); i++) {
                        myTabs.get(i).setSeleted(i == position);
                    }

                    saveAndFinish();
                }
            }
        });
    }

    private void initAllChannel() {
        allChannelAdapter = new AllChannelAdapter(this, allTabs);
        allChannelGrid.setAdapter(allChannelAdapter);
        allChannelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the tapped tab to the end of my tabs; unlike the other grid, this works
                // whether or not editMode is on.
                CategoryTabBean tabBean = (CategoryTabBean) parent.getAdapter().getItem(position);
                allTabs.remove(tabBean);
                allChannelAdapter.notifyDataSetChanged();

                myTabs.add(tabBean);
                myChannelAdapter.notifyDataSetChanged();

                // getTabs returns the same list as allTabs, so the section hides as soon as the
                // last tab has been moved up.
                if (ListUtils.isEmpty(allChannelAdapter.getTabs())) {
                    allChannelContainer.setVisibility(View.GONE);
                }
            }
        });
        // Sets the initial visibility so an empty remainder shows no section header.
        allChannelContainer.setVisibility(ListUtils.isEmpty(allTabs) ? View.GONE : View.VISIBLE);
    }

    /**
     * Called when leaving edit mode, so both grids repaint after any moves made while editing.
     */
    private void refreshLists() {
        myChannelAdapter.notifyDataSetChanged();
        allChannelAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        saveAndFinish();
    }

    /**
     * The list came from getSerializableExtra, so casting it back to Serializable holds; a null
     * list is passed through as null.
     */
    private void saveAndFinish() {
        Intent intent = new Intent();
        intent.putExtra("key_edited_my_tab_list", (Serializable) myTabs);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mkz_menu_edit_category_tab_status, menu);
        editMenuItem = menu.findItem(R.id.message_status);
        editMenuItem.setVisible(true);
        final TextView statusView = (TextView) editMenuItem.getActionView().findViewById(R.id.tv_status);
        statusView.setTextColor(ContextCompat.getColor(this, R.color.mkz_red));
        if (editMode) {
            statusView.setText(R.string.mkz_finish);
        } else {
            statusView.setText(R.string.mkz_edit);
        }

        statusView.setText(R.string.mkz_edit);
        statusView.setVisibility(View.VISIBLE);
        // Each tap flips editMode, then repaints my grid so the delete icons appear or vanish, and
        // swaps the button label and the tip text to match.
        editMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMode = !editMode;
                if (myChannelAdapter != null) {
                    myChannelAdapter.notifyDataSetChanged();
                }
                if (editMode) {
                    statusView.setText(R.string.mkz_finish);
                    myChannelTip.setText(R.string.mkz_click_delete_channel);
                } else {
                    statusView.setText(R.string.mkz_edit);
                    myChannelTip.setText(R.string.mkz_click_go_to_channel);
                    refreshLists();
                }
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Adapter for my tabs that also handles drag reordering; dragPosition marks the cell being
     * dragged so getView can hide it.
     */
    private class MyChannelAdapter extends DragGridAdapter {
        private Context context;
        private List<CategoryTabBean> tabs;

        public MyChannelAdapter(Context context, List<CategoryTabBean> tabs) {
            this.context = context;
            this.tabs = tabs;
        }

        @Override
        public int getCount() {
            return ListUtils.isNotEmpty(tabs) ? tabs.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return tabs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyChannelViewHolder holder;
            if (convertView == null) {
                holder = new MyChannelViewHolder();
                // Inflated with a null parent, so the item layout's own root layout parameters are
                // not applied against the grid.
                convertView = LayoutInflater.from(context).inflate(R.layout.mkz_my_channel_item, null);
                holder.itemLayout = (FrameLayout) convertView.findViewById(R.id.fl_item);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_delete_channel);
                convertView.setTag(holder);
            } else {
                holder = (MyChannelViewHolder) convertView.getTag();
            }
            CategoryTabBean tabBean = tabs.get(position);
            if (tabBean != null) {
                holder.nameView.setText(tabBean.getTabName());
                // The selected tab's name is drawn in red and every other tab in the works-number
                // color.
                holder.nameView.setTextColor(tabBean.isSeleted() ? getResources().getColor(R.color.mkz_red)
                        : getResources().getColor(R.color.mkz_works_num));
            }

            holder.deleteView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // The cell at dragPosition is left invisible during a drag; the value -1 matches no
            // cell, so all cells show.
            holder.itemLayout.setVisibility(position == dragPosition ? View.INVISIBLE : View.VISIBLE);

            return convertView;
        }

        private class MyChannelViewHolder {
            private FrameLayout itemLayout;
            private TextView nameView;
            private ImageView deleteView;
        }


        /**
         * 如果拖动变更频道排序，交换之间的数据
         */
        @Override
        public void reorderItems(int oldPosition, int currentPosition) {
            // Insert first, then remove the old slot, shifted when the insert lands before it. For
            // [A,B,C,D] from 1 to 3: adding B at 4 gives [A,B,C,D,B], and removing index 1 gives
            // [A,C,D,B]. From 3 to 1: adding D at 1 gives [A,D,B,C,D], and removing index 4 gives
            // [A,D,B,C]. Equal positions change nothing.
            if (oldPosition < currentPosition) {
                tabs.add(currentPosition + 1, (CategoryTabBean) getItem(oldPosition));
                tabs.remove(oldPosition);
            } else if (oldPosition > currentPosition) {
                tabs.add(currentPosition, (CategoryTabBean) getItem(oldPosition));
                tabs.remove(oldPosition + 1);
            }
            // The hidden cell follows the moved tab to its new position, so later reorders start
            // from there.
            dragPosition = currentPosition;

            notifyDataSetChanged();
        }

        /**
         * -1 means no drag is in progress.
         */
        private int dragPosition = -1;

        /**
         * 排序控开始移动时，记录开始移动的position
         */
        @Override
        public void onDragStarted(int position) {
            // Records the start position and repaints, which hides that cell.
            dragPosition = position;

            notifyDataSetChanged();
        }

        /**
         * 排序结束，刷新界面
         */
        @Override
        public void onDragEnded() {
            // Resetting to -1 and repainting makes every cell visible again.
            dragPosition = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * Adapter for the remaining tabs; each cell shows only the tab name and has no selection or
     * edit state.
     */
    private class AllChannelAdapter extends BaseAdapter {
        private Context context;
        private List<CategoryTabBean> tabs;

        public AllChannelAdapter(Context context, List<CategoryTabBean> tabs) {
            this.context = context;
            this.tabs = tabs;
        }

        /**
         * Returns the list itself, not a copy, so the emptiness check in the click handler sees
         * the latest removals.
         */
        public List<CategoryTabBean> getTabs() {
            return tabs;
        }

        @Override
        public int getCount() {
            return ListUtils.isNotEmpty(tabs) ? tabs.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return tabs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AllChannelViewHolder holder;
            if (convertView == null) {
                holder = new AllChannelViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.mkz_all_channel_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.addView = (ImageView) convertView.findViewById(R.id.iv_add_channel);
                convertView.setTag(holder);
            } else {
                holder = (AllChannelViewHolder) convertView.getTag();
            }
            CategoryTabBean tabBean = tabs.get(position);
            if (tabBean != null) {
                holder.nameView.setText(tabBean.getTabName());
            }

            return convertView;
        }

        private class AllChannelViewHolder {
            private TextView nameView;
            private ImageView addView;
        }
    }
}
