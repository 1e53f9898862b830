/*
 * Shows comics two to a row, each cell with a cover, a category label, a read count, a name and a
 * feature text. Tapping a cell opens the comic's detail screen. Tapping its quick-read area starts
 * the reader, and for a logged-in user the per-comic user info is fetched first so the reader gets
 * the auto-buy flag. Cover size is computed once in the constructor and applied to both covers
 * whenever a row view is inflated, and label backgrounds come from a fixed id-to-drawable map
 * built at construction.
 */
package com.umeng.umzid.pro;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ComicUserInfo;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.business.read.ReadActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.CategoryTabs;
import com.solmetec.mkzhd.common.utils.CommonUtils;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.PageImageLoader;

import java.util.HashMap;
import java.util.List;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Adapter whose every item is one row of up to two comics, shown side by side as a left and a
 * right cell.
 */
public class TwoComicRowAdapter extends ArrayListAdapter<List<ComicBean>> implements View.OnClickListener {
    // label id -> label background drawable
    private HashMap<Integer, Integer> labelColors;
    /**
     * Cover width and height in pixels, computed once and applied to both covers of every inflated
     * row.
     */
    private final int itemHeight;
    private final int itemWidth;
    /**
     * Holds the constructor's Context; startReader uses it for the loading dialog and for the
     * reader intent.
     */
    private Context context3;
    /**
     * Set only in startReader for logged-in users, and dismissed by whichever callback runs.
     */
    private Dialog loadingDialog;

    public TwoComicRowAdapter(Context context) {
        super(context);
        // The label map is built before anything else, so it is ready for the first bind.
        initLabelColors();
        context3 = context;
        // Both cover sizes come from the same call, and every cover in both cells is given this
        // width and height.
        int[] dimens = DensityUtils.getItemSize(context, 15, 10, 2, 16, 9);
        itemWidth = dimens[0];
        itemHeight = dimens[1];
    }

    /**
     * Maps a label id to the drawable used as the label's background. Ids that are not in the map
     * have no entry, so looking them up gives null.
     */
    private void initLabelColors() {
        labelColors = new HashMap<>();
        labelColors.put(1, R.drawable.mkz_update_comic_label_orange);
        labelColors.put(5, R.drawable.mkz_update_comic_label_orange);
        labelColors.put(6, R.drawable.mkz_update_comic_label_orange);
        labelColors.put(8, R.drawable.mkz_update_comic_label_orange);
        labelColors.put(16, R.drawable.mkz_update_comic_label_orange);
        labelColors.put(18, R.drawable.mkz_update_comic_label_orange);
        labelColors.put(21, R.drawable.mkz_update_comic_label_orange);
        labelColors.put(23, R.drawable.mkz_update_comic_label_orange);
        labelColors.put(3, R.drawable.mkz_update_comic_label_pink);
        labelColors.put(9, R.drawable.mkz_update_comic_label_pink);
        labelColors.put(10, R.drawable.mkz_update_comic_label_pink);
        labelColors.put(22, R.drawable.mkz_update_comic_label_pink);
        labelColors.put(4, R.drawable.mkz_update_comic_label_green);
        labelColors.put(7, R.drawable.mkz_update_comic_label_green);
        labelColors.put(19, R.drawable.mkz_update_comic_label_green);
        labelColors.put(24, R.drawable.mkz_update_comic_label_green);
        labelColors.put(26, R.drawable.mkz_update_comic_label_green);
        labelColors.put(2, R.drawable.mkz_update_comic_label_blue);
        labelColors.put(11, R.drawable.mkz_update_comic_label_blue);
        labelColors.put(12, R.drawable.mkz_update_comic_label_blue);
        labelColors.put(17, R.drawable.mkz_update_comic_label_blue);
        labelColors.put(20, R.drawable.mkz_update_comic_label_blue);
        // Id 5 is also put as orange above. A later put replaces the earlier one, so id 5 ends up
        // purple.
        labelColors.put(5, R.drawable.mkz_update_comic_label_purple);
        // Ids 13 and 14 are purple too, and the repeated put for 5 leaves it purple.
        labelColors.put(13, R.drawable.mkz_update_comic_label_purple);
        labelColors.put(14, R.drawable.mkz_update_comic_label_purple);
        labelColors.put(5, R.drawable.mkz_update_comic_label_purple);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Covers are sized only when a row is inflated; recycled rows keep the LayoutParams
        // already set on their covers.
        RowHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_update_item, parent, false);
            holder = new RowHolder(convertView);
            ViewGroup.LayoutParams lp1 = holder.leftCell.cover.getLayoutParams();
            lp1.height = itemHeight;
            lp1.width = itemWidth;

            // The left and right covers share one LayoutParams object. Changing it later for one
            // cover would change the other as well.
            holder.leftCell.cover.setLayoutParams(lp1);
            holder.rightCell.cover.setLayoutParams(lp1);
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        // Each item is the comic list for one row, in order: index 0 goes to the left cell and
        // index 1 to the right.
        List<ComicBean> seriesBeen = getItem(position);
        int size = seriesBeen.size();
        // Only rows of one or two comics are bound. A recycled row with any other size keeps the
        // data it showed before.
        if (size == 1) {
            bindCell(holder.leftCell, seriesBeen.get(0));
            // Passing null hides the right cell but keeps its space, so a lone comic stays at half
            // width.
            bindCell(holder.rightCell, null);

        } else if (size == 2) {
            bindCell(holder.leftCell, seriesBeen.get(0));
            bindCell(holder.rightCell, seriesBeen.get(1));
        }

        return convertView;
    }

    /**
     * A logged-in user waits for the user info so the reader opens with that user's auto-buy
     * setting. If that request fails, or the user is not logged in, the reader opens with auto-buy
     * false.
     */
    private void startReader(final ComicBean comicBean) {
        UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedIn()) {
            // Only one loading dialog is tracked. A second tap before the answer arrives replaces
            // the reference, and only the newest dialog is dismissed.
            loadingDialog = DialogUtils.createLoadingDialog(context3, "", false, null);
            // subscribeOn runs the request on the io scheduler, and observeOn brings both
            // callbacks back to the main thread, where the dialog is dismissed and the reader is
            // started.
            ApiManager.getInstance(context3)
                    .getComicUserInfo(comicBean.getComicId(), userManager.getUid(), userManager.getSign())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            onUserInfo((ComicUserInfo) o);
                        }

                        public void onUserInfo(ComicUserInfo info) {
                            DialogUtils.dismissDialog(loadingDialog);
                            // The reader gets the tapped bean together with the auto-buy flag from
                            // the fetched info.
                            context3.startActivity(ReadActivity.createIntent(context3, comicBean, info.isAutoBuy()));
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            onUserInfoError((Throwable) o);
                        }

                        public void onUserInfoError(Throwable error) {

                            // Either callback dismisses the dialog and opens the reader, so a
                            // failed request still leads into the reader.
                            DialogUtils.dismissDialog(loadingDialog);
                            context3.startActivity(ReadActivity.createIntent(context3, comicBean, false));
                        }
                    }
                    );
        } else {
            // Without a login, no request is made and no dialog is shown.
            context3.startActivity(ReadActivity.createIntent(context3, comicBean, false));
        }

    }

    @Override
    public void onClick(View view) {
        // The quick-read layout carries the comic as its tag, set in bindCell. Any other view or
        // tag is ignored.
        if (view.getId() == R.id.quick_read_ll) {
            Object object = view.getTag();
            if (object instanceof ComicBean) {
                startReader((ComicBean) object);
            }
        }
    }

    /**
     * Binds one half of a row. A null comic only hides the cell, so its views keep what they
     * showed before; a comic resets the text, cover, label and listeners.
     */
    private void bindCell(RowHolder.CellHolder cell, final ComicBean comic) {
        if (comic != null) {
            cell.root.setVisibility(View.VISIBLE);

            // The tag has to be refreshed on every bind because recycled rows reuse the same
            // quick-read view.
            cell.quickReadLayout.setTag(comic);
            // A new listener is created on every bind and captures this comic, so a recycled cell
            // opens the comic bound last.
            cell.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(ComicDetailActivity.createIntent(comic.getComicId()));
                }
            });

            // A quick-read tap goes through the adapter's onClick, which reads the bean from the
            // tag set above.
            cell.quickReadLayout.setOnClickListener(this);

            // The cover's existing LayoutParams, already sized in getView, are set again
            // unchanged.
            ViewGroup.LayoutParams lp = cell.cover.getLayoutParams();
            cell.cover.setLayoutParams(lp);

            // The read count goes through CommonUtils.formatCount before it is shown.
            cell.hotText.setText(CommonUtils.formatCount(comic.getReadCount()));
            cell.nameText.setText(comic.getComicName());
            cell.introText.setText(comic.getFeature());
            // When there is no lateral cover, the regular cover is loaded instead. The two loads
            // differ only in the boolean flag.
            if (TextUtils.isEmpty(comic.getCoverLateral())) {

                PageImageLoader.load(context,
                        comic.getCover(),
                        R.drawable.mkz_bg_loading_img_16_9,
                        cell.cover,
                        itemWidth, itemHeight, true, "!banner-600-x");
            } else {

                PageImageLoader.load(context,
                        comic.getCoverLateral(),
                        R.drawable.mkz_bg_loading_img_16_9,
                        cell.cover,
                        itemWidth, itemHeight, false, "!banner-600-x");
            }

            String label = comic.getLabel();
            // TextUtils.isEmpty also covers null; an empty label clears only the text and leaves
            // the background as it was.
            if (TextUtils.isEmpty(label)) {
                cell.labelText.setText("");
            } else {

                // only the first of several comma-separated labels is shown
                if (label.contains(",")) {
                    // For example, "3,9" shows the name and colour for category 3. A part that is
                    // not a number throws NumberFormatException.
                    int labelIndex = Integer.valueOf(label.split(",")[0]);
                    // A label id that has no colour entry is shown with no background.
                    Integer colorIndex = labelColors.get(labelIndex);
                    String labelName = CategoryTabs.categoryNames.get(labelIndex);
                    cell.labelText.setText(labelName);
                    cell.labelText.setBackgroundResource(colorIndex != null ? colorIndex : 0);
                } else {
                    // A single id goes straight to Integer.valueOf; for example "4" gives id 4,
                    // which the map pairs with the green background.
                    int labelIndex = Integer.valueOf(label);
                    Integer colorIndex = labelColors.get(labelIndex);
                    String labelName = CategoryTabs.categoryNames.get(labelIndex);
                    cell.labelText.setText(labelName);
                    cell.labelText.setBackgroundResource(colorIndex != null ? colorIndex : 0);
                }
            }
        } else {
            // Hidden with INVISIBLE, not GONE, so the row keeps its two-column layout.
            cell.root.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The left cell is layout1 and the right cell is layout2, matching indexes 0 and 1 of the row
     * in getView.
     */
    private class RowHolder {
        final CellHolder leftCell;
        final CellHolder rightCell;

        RowHolder(View view) {
            leftCell = new CellHolder(view.findViewById(R.id.layout1));
            rightCell = new CellHolder(view.findViewById(R.id.layout2));
        }

        /**
         * Looks up a cell's views once, so each rebind uses the cached fields.
         */
        private class CellHolder {
            final View root;
            final ImageView cover;
            final TextView labelText;
            final TextView hotText;
            final TextView nameText;
            final TextView introText;

            final LinearLayout quickReadLayout;

            CellHolder(View v) {
                root = v;
                cover = (ImageView) v.findViewById(R.id.image);
                labelText = (TextView) v.findViewById(R.id.tv_label);
                hotText = (TextView) v.findViewById(R.id.tv_hot);
                nameText = (TextView) v.findViewById(R.id.name);
                introText = (TextView) v.findViewById(R.id.introduction);

                quickReadLayout = (LinearLayout) v.findViewById(R.id.quick_read_ll);
            }
        }

    }
}
