/*
 * Entry screen for adding a given list of comics to a book list. The list arrives as a
 * serializable extra and goes to the SelectBookAddComicFragment shown in the content area. The
 * create-book buttons also use it: they convert each entry to a ComicBean for
 * CreatBookListActivity. When that activity returns OK under request 101, this screen closes too.
 */
package com.solmetec.mkzhd.booklist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midafen.xmtj.book.bean.BookComicBean;
import com.umeng.umzid.cache.ListUtils;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * "加入书单"的总入口界面, 启动此界面需要传入一个参数-漫画列表
 */
public class SelectBookAddComicActivity extends BaseToolBarActivity implements View.OnClickListener {

    private LinearLayout createBookLayout;
    private TextView createBookText;

    private SelectBookAddComicFragment selectFragment;

    private List<BookComicBean> comicList;

    /**
     * The list is cast to Serializable, so it must be a serializable type such as ArrayList;
     * otherwise the cast throws ClassCastException.
     */
    public static Intent newIntent(Context context, List<BookComicBean> comicList) {
        Intent intent = new Intent(context, SelectBookAddComicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("comic_list", (Serializable) comicList);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_select_book_add_comic);
        setNavigationIconRes(R.drawable.mkz_ic_nav_back_red1);
        createBookLayout = (LinearLayout) findViewById(R.id.creat_book_ll);
        createBookText = (TextView) findViewById(R.id.creat_book_tv);
        createBookLayout.setOnClickListener(this);
        createBookText.setOnClickListener(this);
        if (getIntent() != null) {
            setTitle(getString(R.string.mkz_add_to_booklist));
            // Null if the extra is absent; onClick then opens the plain create screen.
            comicList = (List<BookComicBean>) getIntent().getSerializableExtra("comic_list");
            selectFragment = SelectBookAddComicFragment.newInstance();
            selectFragment.setSelectedComics(comicList);
            selectFragment.setListener(new SelectBookAddComicFragment.OnSelectFinishListener() {

            });
            // The fragment is added only when an intent exists, and commitAllowingStateLoss lets
            // the commit go through even after state has been saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, selectFragment, "fragment_select_book_add_comic")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.creat_book_ll:
            case R.id.creat_book_tv:
                // Each BookComicBean is converted with covertComicBean so the new book list starts
                // with these comics; an empty or null list opens an empty create screen.
                if (ListUtils.isNotEmpty(comicList)) {
                    List<ComicBean> comics = new ArrayList<>();
                    for (int i = 0; i < comicList.size(); i ++) {
                        comics.add(comicList.get(i).covertComicBean());
                    }
                    Intent intent = CreatBookListActivity.newIntentWithComics(this, comics);
                    startActivityForResult(intent, 101);
                } else {
                    Intent intent = CreatBookListActivity.newIntent(this);
                    startActivityForResult(intent, 101);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 101 closes this screen; a cancelled create leaves it open.
        if (resultCode == RESULT_OK && requestCode == 101) {
            finish();
        }
    }
}
