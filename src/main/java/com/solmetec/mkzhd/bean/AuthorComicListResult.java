/*
 * Regroups the comics of a wrapped AuthorComicResult into rows of at most three, computed again on
 * each call; a null wrapped result makes both methods throw NullPointerException.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.solmetec.library.base.bean.CountedDataList;

import java.util.ArrayList;
import java.util.List;

@Keep
public class AuthorComicListResult implements CountedDataList<List<AuthorComic>>{
    int count;
    List<AuthorComic> list;
    private AuthorComicResult authorComicResult;

    public AuthorComicListResult(AuthorComicResult authorComicResult) {
        this.authorComicResult = authorComicResult;
    }

    @Override
    public int getCount() {
        // The row count is the comic count divided by three and rounded up: 7 gives (7 - 1) / 3 +
        // 1 = 3, 3 gives 1, and 0 gives 0.
        return authorComicResult.getCount() == 0 ? 0 : (authorComicResult.getCount() - 1) / 3+1;
    }

    @Override
    public List<List<AuthorComic>> getDataList(int pageNumber) {
        List<List<AuthorComic>> datas = new ArrayList<>();
        List<AuthorComic> comics = authorComicResult.getDataList(pageNumber);
        int total = comics.size();
        // Each step starts a row at i and adds the next two comics only if they exist, so 7 comics
        // give rows of 3, 3 and 1.
        for(int i = 0;i < total;i += 3){
            List<AuthorComic> item = new ArrayList<>();
            item.add(comics.get(i));
            if(i + 1 < total){
                item.add(comics.get(i + 1));
            }
            if(i + 2 < total){
                item.add(comics.get(i + 2));
            }
            datas.add(item);
        }
        return datas;
    }
}
