/*
 * Shows the chapters picked for caching, their total price and the user's gold, and buys them one
 * by one when the user taps. onCreate reads the comic id, the auto-buy flag and the chapter list
 * from the intent, then sums the price. buyChapters checks login and balance, then sends one buy
 * request per chapter in list order. onBought pairs each result with its chapter and lowers the
 * local gold by the amount spent. It then either closes with RESULT_OK or shrinks the list to the
 * unbought chapters, so the next tap retries only those. priceOf is the one price rule used for
 * the total, for each request and for the amount spent.
 */
package com.solmetec.mkzhd.business.cache;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ChapterBuyResult;
import com.solmetec.mkzhd.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.business.user.account.MyAccountActivity;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.BuyComicFragment;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Buys the chapters chosen for caching that are not bought yet, one chapter/buy request each,
 * and answers RESULT_OK once all of them are bought.
 */
public class BuyCacheChapterActivity extends BaseRxActivity implements View.OnClickListener {

    /**
     * Intent extra keys shared by createIntent and onCreate; both must use the same names.
     */
    private static final String EXTRA_COMIC_NAME = "extra_comic_name";
    private static final String EXTRA_COMIC_ID = "extra_comic_id";
    private static final String EXTRA_AUTO_BUY = "extra_auto_buy";
    private static final String EXTRA_CHAPTERS = "extra_chapters";

    private String comicId;
    private boolean autoBuy;
    /**
     * Chapters still to buy; after a partial failure, onBought removes the bought ones, so the
     * list can shrink between taps.
     */
    private List<ChapterCacheInfo> chapters;
    /**
     * Sum of priceOf over chapters, in gold; onCreate and onBought keep it in step with the list.
     */
    private long totalPrice;
    private TextView summaryText;

    public static Intent createIntent(Context context, String comicName, String comicId, boolean autoBuy,
                                      List<ChapterCacheInfo> chapters) {
        Intent intent = new Intent(context, BuyCacheChapterActivity.class);
        intent.putExtra(EXTRA_COMIC_NAME, comicName);
        intent.putExtra(EXTRA_COMIC_ID, comicId);
        intent.putExtra(EXTRA_AUTO_BUY, autoBuy);
        // Copied into an ArrayList so it can go in as a Serializable extra whatever list type the
        // caller passed; each ChapterCacheInfo must serialize as well.
        intent.putExtra(EXTRA_CHAPTERS, new ArrayList<>(chapters));
        return intent;
    }

    /**
     * The price the reader pays too: VIP users pay 80% (rounded up) of paid chapters and nothing
     * for VIP chapters.
     */
    private static int priceOf(ChapterCacheInfo chapter) {
        // Free chapters, and any price of zero or less, cost 0 for every user before the VIP check
        // runs.
        if (chapter.getPrice() <= 0) {
            return 0;
        }
        // VIP state is read from UserManager on every call, so the total, the price sent and the
        // amount spent all follow the state current at that moment.
        if (UserManager.getInstance().isVip()) {
            // For a VIP, a price of 7 gives ceil(0.8 × 7 = 5.6) = 6, and a price of 3 gives
            // ceil(2.4) = 3. Non-VIP users pay full price, VIP chapters included.
            return chapter.isVip() ? 0 : (int) Math.ceil(0.8f * chapter.getPrice());
        }
        return chapter.getPrice();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_buy_cache_chapter);
        comicId = getIntent().getStringExtra(EXTRA_COMIC_ID);
        autoBuy = getIntent().getBooleanExtra(EXTRA_AUTO_BUY, false);
        // The cast is unchecked; a missing extra is replaced by an empty list, so later loops
        // never see null.
        chapters = (List<ChapterCacheInfo>) getIntent().getSerializableExtra(EXTRA_CHAPTERS);
        if (chapters == null) {
            chapters = new ArrayList<>();
        }
        // The total is summed once here and recomputed only after a partial failure in onBought.
        for (ChapterCacheInfo chapter : chapters) {
            totalPrice += priceOf(chapter);
        }
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra(EXTRA_COMIC_NAME));
        summaryText = findViewById(R.id.tv_summary);
        findViewById(R.id.btn_buy).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        showSummary();
    }

    private void showSummary() {
        UserManager userManager = UserManager.getInstance();
        // A logged-out user sees a balance of 0, and getUserFundInfo is read only when logged in.
        long balance = userManager.isLoggedIn() ? userManager.getUserFundInfo().getGold() : 0;
        // The format string takes the chapter count, the total price and the balance, in that
        // order.
        summaryText.setText(getString(R.string.mkz_cache_buy_summary, chapters.size(), totalPrice, balance));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_buy) {
            buyChapters();
        }
    }

    private void buyChapters() {
        final UserManager userManager = UserManager.getInstance();
        // A logged-out user is sent to log in and nothing is bought; the tap has to be repeated
        // afterwards.
        if (!userManager.isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // Compares the locally held gold with the whole total; a shortfall opens the account
        // screen instead of buying part of the list.
        if (userManager.getUserFundInfo().getGold() < totalPrice) {
            DialogUtils.showToast(this, R.string.mkz_read_balance_less_to_charge, false);
            startActivity(new Intent(this, MyAccountActivity.class));
            return;
        }
        // The dialog is dismissed in both the success and the error callback below.
        final Dialog dialog = DialogUtils.createLoadingDialog(this, "", false, null);
        // concatMap sends one request at a time in list order, so results arrive in chapter order,
        // and onBought pairs results.get(i) with chapters.get(i) on that basis. toList waits for
        // every request. An error from any request ends the chain in the error callback, which
        // only shows a toast.
        Observable.from(chapters).concatMap(new Func1<ChapterCacheInfo, Observable<ChapterBuyResult>>() {
            @Override
            public Observable<ChapterBuyResult> call(ChapterCacheInfo chapter) {
                // The price is recomputed through priceOf, the auto-buy flag goes as 1 or 0, and
                // the last argument is always 1.
                return ApiManager.getInstance(BuyCacheChapterActivity.this).addChapterBuy(userManager.getUid(),
                        userManager.getSign(), comicId, chapter.getChapterId(), priceOf(chapter), autoBuy ? 1 : 0, 1);
            }
        }).toList()
                .compose(this.<List<ChapterBuyResult>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ChapterBuyResult>>() {
                    @Override
                    public void call(List<ChapterBuyResult> results) {
                        DialogUtils.dismissDialog(dialog);
                        onBought(results);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogUtils.dismissDialog(dialog);
                        DialogUtils.showToast(BuyCacheChapterActivity.this, R.string.mkz_loading_error, false);
                    }
                });
    }

    /**
     * Chapters reported as bought before count as bought. The gold spent is taken off the local
     * balance; the screen closes with RESULT_OK only when every chapter is bought.
     */
    private void onBought(List<ChapterBuyResult> results) {
        UserManager userManager = UserManager.getInstance();
        long spent = 0;
        String failure = null;
        // Walks results and chapters by the same index. A failure that is neither a success nor
        // already bought keeps only the first message; later messages are dropped.
        for (int i = 0; i < results.size(); i++) {
            ChapterBuyResult result = results.get(i);
            if (result.isSuccess()) {
                spent += priceOf(chapters.get(i));
                chapters.get(i).setHasBought();
            } else if (result.hasBought()) {
                chapters.get(i).setHasBought();
            } else if (failure == null) {
                failure = result.getMessage();
            }
        }
        // For example, three chapters at 6, 6 and 0 that all succeed give spent 12, and a balance
        // of 20 is saved as 8. When nothing is spent, the balance and the login refresh are left
        // alone.
        if (spent > 0) {
            userManager.saveGold(this, userManager.getUserFundInfo().getGold() - spent);
            BuyComicFragment.requestLoginRefresh();
        }
        // failure stays null when every result was a success or already bought. An empty chapter
        // list also ends here with RESULT_OK, since toList then emits an empty list.
        if (failure == null) {
            setResult(RESULT_OK);
            finish();
        } else {
            DialogUtils.showToast(this, failure, false);
            // What is left to buy are the chapters still not bought.
            totalPrice = 0;
            // Loops backwards so that removing index i does not shift the indexes still to visit.
            // Dropping bought chapters also keeps the next tap's requests and results aligned with
            // the shortened list.
            for (int i = chapters.size() - 1; i >= 0; i--) {
                if (chapters.get(i).hasBought()) {
                    chapters.remove(i);
                } else {
                    totalPrice += priceOf(chapters.get(i));
                }
            }
            // Refreshes the count and total for what remains; the balance shown is the one just
            // saved.
            showSummary();
        }
    }
}
