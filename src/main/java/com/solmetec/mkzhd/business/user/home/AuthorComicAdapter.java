/*
 * Shows a list of comic rows in a grid-like layout. Each list item is one row of comics, bound
 * into the cell views of an inflated row layout. For each comic, a cell gets the cover (sized to
 * the dimensions given at construction), the title, and a click that opens the comic's detail
 * screen. Cells with no comic in a short last row are made invisible.
 */
package com.solmetec.mkzhd.business.user.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.PageImageLoader;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.AuthorComic;
import com.solmetec.mkzhd.business.detail.comicdetail.ComicDetailBaseActivity;

import java.util.List;

/**
 * An author's works, three to a row: each cell shows the cover at the given size with the title
 * under it, and a tap opens the comic. Cells beyond a short last row are hidden.
 */
class AuthorComicAdapter extends ArrayListAdapter<List<AuthorComic>> {
    /**
     * Applied to every cover on each bind. This keeps the size uniform, whatever the layout file
     * declares.
     */
    private final int itemWidth;
    private final int itemHeight;

    AuthorComicAdapter(Context context, int itemWidth, int itemHeight) {
        super(context);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows skip inflation. Every cell is therefore fully rebound below, so nothing
        // shows from a row bound earlier.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_author_comic_row, parent, false);
        }
        List<AuthorComic> row = getItem(position);
        ViewGroup cells = (ViewGroup) convertView;
        // The cell count comes from the row layout's children, not from the list size. A row
        // holding more comics than there are cells has its extras dropped.
        for (int i = 0; i < cells.getChildCount(); i++) {
            ViewGroup cell = (ViewGroup) cells.getChildAt(i);
            // For a two-comic row in a three-cell layout, i = 2 fails the size check, so that cell
            // is hidden. INVISIBLE keeps its space, so the other covers keep their width.
            if (i >= row.size()) {
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            final AuthorComic comic = row.get(i);
            // A recycled cell may have been hidden by an earlier short row, so visibility is reset
            // here.
            cell.setVisibility(View.VISIBLE);
            ImageView cover = (ImageView) cell.getChildAt(0);
            // The cover must be child 0 and the title child 1 of each cell, or the casts fail.
            ViewGroup.LayoutParams lp = cover.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            cover.setLayoutParams(lp);
            // A fixed suffix is appended to the cover URL, and a loading drawable shows until the
            // image arrives.
            PageImageLoader.load(context, PageImageLoader.appendSuffixForUrl(comic.getCover(), "!cover-400-x"),
                    R.drawable.mkz_bg_loading_img_3_4, cover);
            ((TextView) cell.getChildAt(1)).setText(comic.getTitle());
            // A new listener replaces any left from recycling. It captures this bind's comic, so
            // taps open the comic now shown.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(ComicDetailBaseActivity.newIntent(comic.getComicId()));
                }
            });
        }
        return convertView;
    }
}
