/*
 * Wraps a parsed page of bought comics and presents it as rows of two, halving the count with
 * rounding up and pairing list items in their original order.
 */
package com.solmetec.mkzhd;

import com.solmetec.library.base.bean.CountedDataList;
import com.solmetec.mkzhd.bean.BuyComic;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups bought comics in pairs, so that each item is one row of two.
 */
public class BuyHorizontalComicListResult implements CountedDataList<List<BuyComic>> {

    private BuyComicListResult buyComicListResult;

    public BuyHorizontalComicListResult(BuyComicListResult buyComicListResult) {
        this.buyComicListResult = buyComicListResult;
    }

    @Override
    public int getCount() {
        int count = buyComicListResult.getCount();
        // Rows needed, rounded up: 5 gives (5-1)/2+1 = 3 and 4 gives 3/2+1 = 2. Zero is
        // special-cased because (0-1)/2+1 would give 1.
        return count == 0 ? 0 : (count - 1) / 2 + 1;
    }

    @Override
    public List<List<BuyComic>> getDataList(int page) {
        List<List<BuyComic>> rows = new ArrayList<>();
        List<BuyComic> comics = buyComicListResult.getDataList(page);
        if (comics == null) {
            return rows;
        }
        int size = comics.size();
        // Steps by two, so an odd size leaves a last row of one: 5 comics give rows [0,1], [2,3],
        // [4].
        for (int i = 0; i < size; i += 2) {
            List<BuyComic> row = new ArrayList<>();
            row.add(comics.get(i));
            if (i + 1 < size) {
                row.add(comics.get(i + 1));
            }
            rows.add(row);
        }
        return rows;
    }
}
