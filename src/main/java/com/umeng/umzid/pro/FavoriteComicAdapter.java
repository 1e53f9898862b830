/*
 * Shows a user's favorite comics as rows of up to four ComicBean cells and lets the user select
 * comics that regroupUnselected then drops. Outside edit mode a tap opens the comic's detail
 * screen and, for a comic with a pending update, asks the server to mark it seen. In edit mode a
 * tap on a cell or on its select icon toggles the comic's id in a selection set instead. The row
 * list, the edit flag and the selection set are the state every method shares: setEditMode and the
 * select methods change the set and redraw, and regroupUnselected repacks what is left. An
 * optional listener hears about selection changes and about update marks the server accepted.
 */
package com.umeng.umzid.pro;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.CommonUtils;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.PageImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 我的漫画收藏列表适配器
 */

public class FavoriteComicAdapter extends ArrayListAdapter<List<ComicBean>> implements View.OnClickListener {

    /**
     * When true, bindCell shows the select icons and masks, and cell taps toggle selection instead
     * of opening the comic.
     */
    private boolean editMode = false;
    /**
     * Keyed by comic id rather than by position, so two beans that share an id are selected and
     * dropped together.
     */
    private HashSet<String> selectedIds = new HashSet<>();
    /**
     * Pixel size given to every cover and to its selection mask in bindCell.
     */
    private final int itemWidth;
    private final int itemHeight;
    /**
     * True hides the chapter line and centres the title; the listener constructor always sets it
     * to false.
     */
    private boolean centerTitle;

    /**
     * May be null; every call site checks it before use.
     */
    private OnFavoriteListener listener;

    /**
     * Builds an adapter without a listener, so listener stays null and its callbacks are skipped.
     */
    public FavoriteComicAdapter(Context context, int itemWidth, int itemHeight, boolean centerTitle) {
        super(context);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.centerTitle = centerTitle;
    }

    /**
     * Only this constructor sets the listener; adapters built with the other one never report
     * selection or update-marking events.
     */
    public FavoriteComicAdapter(Context context, OnFavoriteListener listener, int itemWidth, int itemHeight) {
        super(context);
        this.listener = listener;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.centerTitle = false;
    }

    public boolean getEditMode() {
        return editMode;
    }

    /**
     * Selection is cleared on every switch, so entering or leaving edit mode always starts with
     * nothing selected.
     */
    public void setEditMode(boolean editMode) {
        selectedIds.clear();
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Does nothing outside edit mode, so selections cannot build up while checkboxes are hidden.
     */
    public void selectAll() {
        if (editMode) {
            // Every comic id in every row is added; the HashSet ignores ids that are already
            // there.
            for (List<ComicBean> row : items) {
                for (ComicBean comic : row) {
                    selectedIds.add(comic.getComicId());
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Like selectAll, a call made outside edit mode is ignored.
     */
    public void clearSelection() {
        if (editMode) {
            selectedIds.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live set, so callers that change it also change what the adapter draws as
     * selected.
     */
    public Set<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * items holds rows, so the count is the sum of the row sizes: rows of 4, 4 and 2 give 10.
     */
    public int countComics() {
        int result = 0;
        for (List<ComicBean> row : items) {
            result += row.size();
        }
        return result;
    }

    /**
     * Keeps the unselected comics in their current order and repacks them into rows of four. For
     * example, 10 comics with 3 selected leave 7, which pack into rows of 4 and 3. Selection is
     * cleared because the selected comics are no longer in the list.
     */
    public void regroupUnselected() {
        // Rows are flattened first, so short rows in the middle get filled too. With nothing
        // selected, rows of 4, 2 and 4 become 4, 4 and 2, and an empty result leaves no rows at
        // all.
        List<ComicBean> unselected = new ArrayList<>();
        for (List<ComicBean> row : items) {
            for (ComicBean comic : row) {
                if (!selectedIds.contains(comic.getComicId())) {
                    unselected.add(comic);
                }
            }
        }
        selectedIds.clear();

        // 每行4本
        List<List<ComicBean>> rows = new ArrayList<>();
        List<ComicBean> current = null;
        for (int i = 0; i < unselected.size(); i++) {
            // A new row starts at indexes 0, 4, 8 and so on; current is never null when add runs,
            // because i = 0 always creates the first row.
            if (i % 4 == 0) {
                current = new ArrayList<>(4);
                rows.add(current);
            }
            current.add(unselected.get(i));
        }
        // The adapter switches to the new list; the old row lists are not changed.
        items = rows;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout is inflated and its views looked up only when no recycled view is given, and
        // the RowHolder travels in the view's tag.
        RowHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_item_favorite_comic, parent, false);
            holder = new RowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }

        // Rows with more than four comics, or with none, fall through every branch below, so the
        // recycled view keeps its previous cells.
        List<ComicBean> row = (List<ComicBean>) getItem(position);
        int n = row.size();
        if (n == 1) {
            bindCell(holder.firstCell, row.get(0));
            // Empty slots must be bound with null so that cells reused from a fuller row are
            // hidden and do not show stale comics.
            bindCell(holder.secondCell, null);
            bindCell(holder.thirdCell, null);
            bindCell(holder.fourthCell, null);
        } else if (n == 2) {
            bindCell(holder.firstCell, row.get(0));
            bindCell(holder.secondCell, row.get(1));
            bindCell(holder.thirdCell, null);
            bindCell(holder.fourthCell, null);
        } else if (n == 3) {
            bindCell(holder.firstCell, row.get(0));
            bindCell(holder.secondCell, row.get(1));
            bindCell(holder.thirdCell, row.get(2));
            bindCell(holder.fourthCell, null);
        } else if (n == 4) {
            bindCell(holder.firstCell, row.get(0));
            bindCell(holder.secondCell, row.get(1));
            bindCell(holder.thirdCell, row.get(2));
            bindCell(holder.fourthCell, row.get(3));
        }

        return convertView;
    }

    /**
     * Binds one cell. With a comic, every visibility, text and image is set both ways because the
     * cell may still show another comic from a recycled row; with null, only the root is hidden.
     */
    private void bindCell(RowHolder.CellHolder holder, ComicBean comic) {
        if (comic != null) {
            holder.root.setVisibility(View.VISIBLE);
            holder.root.setTag(comic);
            // The root's tag is the bean itself, which onClick uses to tell a cell tap from a
            // select-icon tap.
            holder.root.setOnClickListener(this);
            // Cover and mask share one LayoutParams object, so the selection mask always matches
            // the cover size.
            ViewGroup.LayoutParams lp = holder.cover.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            holder.cover.setLayoutParams(lp);
            holder.maskImage.setLayoutParams(lp);

            // PageImageLoader adds a fixed suffix to the cover URL before the image is loaded into
            // the cover.
            String coverUrl = comic.getCover();
            coverUrl = PageImageLoader.appendSuffixForUrl(coverUrl, "!cover-400-x");
            PageImageLoader.load(context, coverUrl, R.drawable.mkz_bg_loading_img_3_4, holder.cover);
            // With no chapter count the text is cleared. Otherwise, for example, an empty
            // last-read value and a chapter count of "25" format "1" and "25" into the bookshelf
            // chapter string.
            if (TextUtils.isEmpty(comic.getChapterNum())) {
                holder.updateChapter.setText("");
            } else {
                String hasReadChapter = comic.getLastReadChapter();
                // When no last-read chapter is known, chapter 1 is shown as the read position.
                hasReadChapter = TextUtils.isEmpty(hasReadChapter) ? "1" : hasReadChapter;
                holder.updateChapter.setText(context.getString(R.string.mkz_bookshelf_collection_chapter,
                        CommonUtils.formatChapterName(hasReadChapter), CommonUtils.formatChapterName(comic.getChapterNum())));
            }
            // Both branches set visibility and gravity on every bind, so a recycled cell never
            // keeps the other setting.
            if (centerTitle) {
                holder.updateChapter.setVisibility(View.GONE);
                holder.titleText.setGravity(Gravity.CENTER);
            } else {
                holder.updateChapter.setVisibility(View.VISIBLE);
                holder.titleText.setGravity(Gravity.LEFT);
            }
            // The update badge follows hasUpdate, which markUpdateRead resets after the server
            // accepts the mark.
            if (comic.hasUpdate()) {
                holder.updateImage.setVisibility(View.VISIBLE);
            } else {
                holder.updateImage.setVisibility(View.GONE);
            }

            // Any status other than 0 hides both the label and its mask.
            if (comic.getStatus() == 0) {//已下架
                holder.undercarriageText.setVisibility(View.VISIBLE);
                holder.undercarriageMask.setVisibility(View.VISIBLE);
            } else {
                holder.undercarriageText.setVisibility(View.GONE);
                holder.undercarriageMask.setVisibility(View.GONE);
            }

            // In edit mode every visible cell shows its mask and select icon; only the icon image
            // differs between selected and unselected comics.
            if (editMode) {
                holder.selectImage.setVisibility(View.VISIBLE);
                if (selectedIds.contains(comic.getComicId())) {
                    holder.selectImage.setImageResource(R.drawable.mkz_pic_favorite_choose_on);
                } else {
                    holder.selectImage.setImageResource(R.drawable.mkz_pic_favorite_choose_off);
                }
                // The icon's tag is the id String, so onClick can toggle the comic without needing
                // the bean.
                holder.selectImage.setTag(comic.getComicId());
                holder.selectImage.setOnClickListener(this);
                holder.maskImage.setVisibility(View.VISIBLE);
                // This fires once for every visible cell bound in edit mode, not only when the
                // selection actually changes.
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            } else {
                holder.maskImage.setVisibility(View.GONE);
                holder.selectImage.setVisibility(View.GONE);
            }
            // The title is set for every bound comic, whatever the mode.
            holder.titleText.setText(comic.getComicName());
        } else {
            // INVISIBLE rather than GONE keeps the empty slot's space, so the remaining cells keep
            // their column widths.
            holder.root.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // Cell roots are tagged with the ComicBean and the select icons are tagged with the id
        // String; this tag type tells a cell tap apart from a checkbox tap.
        if (v.getTag() instanceof ComicBean) {
            ComicBean comic = (ComicBean) v.getTag();
            // In edit mode a cell tap toggles the comic exactly as a select-icon tap does, then
            // tells the listener and redraws.
            if (editMode) {
                String comicId = comic.getComicId();
                if (selectedIds.contains(comicId)) {
                    selectedIds.remove(comicId);
                } else {
                    selectedIds.add(comicId);
                }
                if (listener != null) {
                    listener.onSelectionChanged();
                }
                // Redrawing rebinds the visible cells, which repaints every select icon from
                // selectedIds.
                notifyDataSetChanged();
            } else {
                // Opening the detail screen and clearing the update badge both happen only outside
                // edit mode.
                context.startActivity(ComicDetailActivity.buildDetailIntent(comic.getComicId()));
                // Runs after the detail screen is started, and sends a request only when the comic
                // is flagged as updated.
                markUpdateRead(comic);
            }
        } else if (v.getTag() instanceof String) {
            String comicId = (String) v.getTag();
            if (selectedIds.contains(comicId)) {
                selectedIds.remove(comicId);
            } else {
                selectedIds.add(comicId);
            }
            if (listener != null) {
                listener.onSelectionChanged();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Only comics flagged as updated trigger the request. The local flag is reset only on a
     * successful result, and failures are ignored, so the badge stays for the next tap.
     */
    private void markUpdateRead(final ComicBean comic) {
        if (comic.hasUpdate()) {
            UserManager userManager = UserManager.getInstance();
            // No observeOn is applied, so this chain does not move the result and error actions to
            // the main thread.
            ApiManager.getInstance(context)
                    .setComicLook(userManager.getUid(), userManager.getSign(), comic.getComicId())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            handleResult((BaseResult) o);
                        }

                        public void handleResult(BaseResult baseResult) {
                            // Only a successful result clears the bean's flag. The adapter does
                            // not call notifyDataSetChanged here, so the badge changes on the next
                            // bind.
                            if (baseResult.isSuccess()) {
                                comic.resetHasUpdate();
                                if (listener != null) {
                                    listener.onUpdateMarked();
                                }
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            handleError((Throwable) o);
                        }

                        // Passing an error action, even an empty one, stops RxJava from throwing
                        // OnErrorNotImplementedException when the request fails.
                        public void handleError(Throwable throwable) {
                        }
                    });
        }
    }

    /**
     * Holds the four cells of one row in the order getView fills them: row.get(0) goes to
     * firstCell, and so on.
     */
    private class RowHolder {

        final CellHolder firstCell;
        final CellHolder secondCell;
        final CellHolder thirdCell;
        final CellHolder fourthCell;

        RowHolder(View root) {
            firstCell = new CellHolder(root.findViewById(R.id.layout1));
            secondCell = new CellHolder(root.findViewById(R.id.layout2));
            thirdCell = new CellHolder(root.findViewById(R.id.layout3));
            fourthCell = new CellHolder(root.findViewById(R.id.layout4));
        }

        /**
         * Caches the views of one cell, so bindCell works only on these fields and never calls
         * findViewById.
         */
        private class CellHolder {

            final View root;
            final ImageView selectImage;
            final RoundedImageView cover;
            final ImageView maskImage;
            final ImageView undercarriageMask;
            final ImageView updateImage;
            final TextView updateChapter;
            final TextView titleText;
            final TextView undercarriageText;

            CellHolder(View root) {
                this.root = root;
                selectImage = (ImageView) root.findViewById(R.id.select_image);
                cover = (RoundedImageView) root.findViewById(R.id.image);
                maskImage = (ImageView) root.findViewById(R.id.mask_image);
                undercarriageMask = (ImageView) root.findViewById(R.id.mask_image_undercarriage);
                updateImage = (ImageView) root.findViewById(R.id.update_image);
                updateChapter = (TextView) root.findViewById(R.id.update_chapter);
                titleText = (TextView) root.findViewById(R.id.name);
                undercarriageText = (TextView) root.findViewById(R.id.undercarriage);
            }
        }
    }

    /**
     * onSelectionChanged is called after every toggle and also on every edit-mode bind;
     * onUpdateMarked is called only after the server accepts an update mark.
     */
    public interface OnFavoriteListener {
        void onSelectionChanged();

        void onUpdateMarked();
    }


}
