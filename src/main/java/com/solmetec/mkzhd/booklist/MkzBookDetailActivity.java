/*
 * Shows one book list's details through BookDetailFragment, held in the inherited presenter field.
 * It also handles the toolbar actions the base detail activity leaves open: deleting the list
 * (through onQualityChanged), sharing it and cancelling the share. Each action is a network call
 * observed on the main thread and bound to the activity lifecycle. The fragment drives the header
 * through the scroll listener and callback set on it, and publishes its comic total through the
 * static comicCountSubject; this activity turns that total into the count label and the
 * batch-manage icon. It also preloads the user's collection into UserManager when that cache is
 * empty, and forwards activity results to UMShareAPI.
 */
package com.solmetec.mkzhd.booklist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.midafen.xmtj.book.BookDialogs;
import com.midafen.xmtj.book.bean.BookBean;
import com.midafen.xmtj.book.ui.activity.MkzBaseBookDetailActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.PreferenceKeys;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.solmetec.library.base.BaseApplication;
import com.solmetec.library.utils.StatusBarUtil;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.views.pulltorefresh.ObservableScrollView;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ComicBeanListResult;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;

/**
 * 书单详情界面
 */
public class MkzBookDetailActivity extends MkzBaseBookDetailActivity {
    /**
     * Static, so every instance shares it. A PublishSubject delivers only values emitted after
     * subscribing, so a count emitted before onCreate subscribes is not seen here.
     */
    public static final PublishSubject<Integer> comicCountSubject = PublishSubject.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are set by newIntent; either can be null if the activity is started some
        // other way.
        String bookId = getIntent().getStringExtra("book_id");
        String authorId = getIntent().getStringExtra("author_id");

        // for fragment
        presenter = BookDetailFragment.newInstance(bookId, authorId);
        FragmentManager fm = this.getSupportFragmentManager();
        // commit() is asynchronous, so the scroll listener and callback set on the next lines are
        // already in place when the fragment starts its lifecycle.
        fm.beginTransaction().replace(R.id.content, presenter).commit();
        presenter.setScrollListener(this);
        presenter.setCallback(this);

        // 显示“添加”按钮 -- 用户登录、当前视图为自己的书单list
        if (!TextUtils.isEmpty(authorId) && authorId.equals(UserManager.getInstance().getUid())) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // show add comic menu
                presenter.addComic();
            }
        });

        // 书单批量管理事件
        batchManageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty PreferenceKeys.firstText sends the user to login. Otherwise batch
                // management opens only when the fragment's adapter holds at least one item.
                if (TextUtils.isEmpty(PreferenceKeys.firstText)) {
                    launchLogin();
                } else {
                    // 跳转到书单批量管理
                    if (presenter != null && presenter.adapter != null && presenter.adapter.getCount() > 0) {
                        presenter.batchManageComics();
                    }
                }
            }
        });

        // 获取漫画列表
        if (UserManager.getInstance().getComics().size() == 0) {
            ApiManager.getInstance(MkzBookDetailActivity.this)
                    .getUserCollection(
                            UserManager.getInstance().getUid(),
                            UserManager.getInstance().getSign(),
                            1, 100)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            // success
                            new Action1() {
                        @Override
                        public void call(Object result) {
                            ComicBeanListResult result1 = (ComicBeanListResult) result;
                            UserManager.getInstance().setComics(result1.getDataList());
                        }
                    },
                            // fail
                            new Action1() {
                        @Override
                        public void call(Object error) {
                        }
                    }
                    );
        }

        // bindUntilEvent ends this subscription on DESTROY. Emissions can arrive on any thread, so
        // the handler switches to the UI thread before touching views.
        comicCountSubject.compose(this.<Integer>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1() {
            @Override
            public void call(Object integer) {
                onComicCountReceived((Integer) integer);
            }

            protected void onComicCountReceived(final Integer comicCount) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateComicCount(comicCount);
                    }
                });
            }
        });
    }

    /**
     * A count of 3 shows "全部漫画（3）" and the "on" batch icon. A count of 0 shows "全部漫画（0）" and the
     * "off" icon.
     */
    protected void updateComicCount(int comicCount) {
        countText.setText("全部漫画（" + comicCount + "）");
        if (comicCount > 0) {
            Drawable drawable = ContextCompat.getDrawable(BaseApplication.getInstance(), R.drawable.mkz_ic_bookdetail_comic_batch_manage_on);
            batchManageButton.setImageDrawable(drawable);
        } else {
            Drawable drawable = ContextCompat.getDrawable(BaseApplication.getInstance(), R.drawable.mkz_ic_bookdetail_comic_batch_manage_off);
            batchManageButton.setImageDrawable(drawable);
        }
    }

    @Override
    protected void onQualityChanged() {
        // 删除该书单
        ApiManager.getInstance(MkzBookDetailActivity.this)
                .deleteBook(
                        presenter.getBookBean().getBook_id(),
                        PreferenceKeys.firstText,
                        PreferenceKeys.secondText)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                           @Override
                           public void call(Object result) {
                               BaseResult baseResult = (BaseResult) result;
                               if (baseResult.isSuccess()) {
                                   BookDialogs.showToast((Context) MkzBookDetailActivity.this, (Object) "删除书单成功", false);
                                   Intent intent = new Intent();
                                   // Receivers registered with LocalBroadcastManager for
                                   // "bc_book_delete" get the deleted id under
                                   // "key_bc_operate_book_id".
                                   intent.setAction("bc_book_delete");
                                   intent.putExtra("key_bc_operate_book_id", presenter.getBookBean().getBook_id());
                                   LocalBroadcastManager.getInstance(MkzBookDetailActivity.this).sendBroadcast(intent);
                                   // finish() runs after the broadcast, so listeners hear about
                                   // the deletion even though this screen closes.
                                   finish();
                               } else {
                                   Log.d("mkz_log", "删除书单失败：" + baseResult.getMessage());
                                   BookDialogs.showToast((Context) MkzBookDetailActivity.this, (Object) baseResult.getMessage(), false);
                               }
                           }
                       },
                        new Action1() {
                            @Override
                            public void call(Object error) {
                                // Transport errors show the Throwable's own message rather than a
                                // fixed text.
                                BookDialogs.showToast((Context) MkzBookDetailActivity.this,
                                        (Object) ((Throwable) error).getMessage(), false);
                            }
                        }
                );
    }

    @Override
    protected void share() {
        // 分享该书单
        ApiManager
                .getInstance(MkzBookDetailActivity.this)
                .commitBookShare(
                        PreferenceKeys.firstText,
                        PreferenceKeys.secondText,
                        presenter.getBookBean().getBook_id()
                )
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1() {
                            @Override
                            public void call(Object o) {
                                onShareResult((BaseResult) o);
                            }

                            protected void onShareResult(BaseResult baseResult) {
                                // The server message is shown whether or not the share succeeded.
                                BookDialogs.showToast((Context) MkzBookDetailActivity.this,
                                        (Object) baseResult.getMessage(), false);
                                if (baseResult.isSuccess()) {
                                    // presenter显示状态更新
                                    presenter.getBookBean().setStatus(1);
                                }
                            }
                        },

                        new Action1() {
                            @Override
                            public void call(Object throwable) {
                                onShareError((Throwable) throwable);
                            }

                            protected void onShareError(Throwable throwable) {
                                BookDialogs.showToast((Context) MkzBookDetailActivity.this, (Object) "分享书单失败", false);
                            }
                        }
                );
    }

    @Override
    protected void cancelShare() {
        // 取消分享该书单
        ApiManager
                .getInstance(MkzBookDetailActivity.this)
                .cancelBookShare(
                        PreferenceKeys.firstText,
                        PreferenceKeys.secondText,
                        presenter.getBookBean().getBook_id()
                )
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1() {
                            @Override
                            public void call(Object o) {
                                onCancelShareResult((BaseResult) o);
                            }

                            protected void onCancelShareResult(BaseResult baseResult) {
                                // A successful cancel also closes the screen, while a failure
                                // leaves it open.
                                if (baseResult.isSuccess()) {
                                    BookDialogs.showToast((Context) MkzBookDetailActivity.this, (Object) "取消分享书单成功", false);
                                    finish();
                                } else {
                                    BookDialogs.showToast((Context) MkzBookDetailActivity.this, (Object) "取消分享书单失败", false);
                                }
                            }
                        },

                        new Action1() {
                            @Override
                            public void call(Object throwable) {
                                onCancelShareError((Throwable) throwable);
                            }

                            protected void onCancelShareError(Throwable throwable) {
                                BookDialogs.showToast((Context) MkzBookDetailActivity.this, (Object) "取消分享书单失败", false);
                            }
                        }
                );
    }

    @Override
    public void onScrollChanged(ObservableScrollView source, int l, int t, int oldl, int oldt) {
        // Each array receives an x,y position in the window; index 1 is the y coordinate used
        // below.
        int[] loc1 = new int[2];
        int[] loc2 = new int[2];
        headTabParent.getLocationInWindow(loc1);
        presenter.getHeadTabParent().getLocationInWindow(loc2);
        // 头部分割线与分享封面底部重合时
        if (loc1[1] >= loc2[1]) {
            headTabParent.setVisibility(View.VISIBLE);
            titleBar.setBackgroundColor(Color.parseColor("#FFFFFF"));
            backButton.setImageResource(R.drawable.mkz_ic_nav_back_red1);
            moreButton.setImageResource(R.drawable.ic_bookdetail_more_red);
            titleText.setText(presenter.getTitle());
            // updateComicCount on the next line writes the same text again and also picks the
            // batch icon for presenter.totalCount.
            countText.setText("全部漫画（" + presenter.totalCount + "）");
            updateComicCount(presenter.totalCount);
            StatusBarUtil.setColor(this, getResources().getColor(R.color.mkz_choice_bg));
        } else {
            headTabParent.setVisibility(View.INVISIBLE);
            titleBar.setBackgroundColor(0x00000000);
            backButton.setImageResource(R.drawable.mkz_ic_nav_back_white1);
            moreButton.setImageResource(R.drawable.ic_bookdetail_more);
            titleText.setText("");
            StatusBarUtil.setTranslucent(this);
        }
    }

    protected void launchLogin() {
        Intent intent = new Intent(BaseApplication.getInstance(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share SDK so a share flow can finish after returning from
        // the share target.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 跳转详情入口
     *
     * @param context  context
     * @param bookBean 书单JavaBean
     * @return Intent
     */
    public static Intent newIntent(Context context, BookBean bookBean) {
        // These keys must match the ones onCreate reads.
        Intent intent = new Intent(context, MkzBookDetailActivity.class);
        intent.putExtra("book_id", bookBean.getBook_id());
        intent.putExtra("author_id", bookBean.getAuthor_id());
        return intent;
    }
}
