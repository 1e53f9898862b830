/*
 * Builds the VIP area screen: a header with the user's avatar, a VIP hint and an open-or-renew
 * button, a banner, an advert grid, popular and new grids with a featured card, and a fast-rising
 * grid. createObservable starts five API requests. Each fills its own part of one shared
 * VipFeatureResult, and a countdown emits that result through a subject once all five succeed,
 * while any failure errors it. showData builds each grid's adapter on the first result and only
 * swaps items later, hiding empty sections. The header follows user state events, and clicks lead
 * to comic details, scheme links or other screens.
 */
package com.solmetec.mkzhd.business.main.vip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.library.base.fragment.BaseRefreshDetailFragment;
import com.solmetec.library.utils.StatusBarUtil;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.CacheControlUtil;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.PageImageLoader;
import com.umeng.umzid.cache.SchemeRouter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.AppInitializer;
import com.solmetec.mkzhd.MainActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.Advert;
import com.solmetec.mkzhd.bean.CategoryTabBean;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.VIPRecommendComic;
import com.solmetec.mkzhd.bean.VipFeatureResult;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.business.pay.ChargeVipActivity;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.common.views.autopager.AutoVipBanner;
import com.solmetec.mkzhd.common.views.autopager.BannerItem;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class VipPrefectureFragment extends BaseRefreshDetailFragment<VipFeatureResult> implements View.OnClickListener, AdapterView.OnItemClickListener, AutoVipBanner.OnBannerClickListener {

    private ImageView avatarImage;
    private TextView hintText;
    private TextView businessButton;

    private AutoVipBanner bannerView;
    private View popularityLayout;

    private GridView advertGrid;
    private GridView popularityGrid;

    private View newLayout;

    private RecommendVIPTopView topVipView;
    private GridView newGrid;

    private View ascensionLayout;
    private GridView ascensionGrid;
    /**
     * Set by refreshUserState, which onViewCreated calls. openChargeOrLogin reads it, so it stays
     * null until the view has been created.
     */
    private UserManager userManager;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarImage = (ImageView) view.findViewById(R.id.vip_avatar);
        hintText = (TextView) view.findViewById(R.id.vip_hint);
        businessButton = (TextView) view.findViewById(R.id.vip_business);

        // Tints the hosting activity's status bar with the VIP title color.
        StatusBarUtil.setColor(getActivity(),getResources().getColor(R.color.mkz_vip_title));

        businessButton.setOnClickListener(this);

        // Must come after the three findViewById calls, because it writes into those views and
        // also assigns userManager.
        refreshUserState();

        initBanner(view);
        initSectionTabs(view);
        initGrids(view);
        // The subscription ends at the fragment's DESTROY event, so the header is not updated once
        // the fragment is gone.
        subscribeUserEvents();
    }

    private void subscribeUserEvents() {
        // Each state item is cast to Integer, so this stream must carry only integer state codes.
        UserManager.getInstance().getStateObservable()
          .compose(bindUntilEvent(FragmentEvent.DESTROY))
          .subscribe(new Action1() {

              @Override
              public void call(Object o) {
                  onRefreshEvent((Integer) o);
              }

              public void onRefreshEvent(Integer evt) {
                  // State events 5 and 2 (logout) refresh the header; all other user state
                  // events are ignored.
                  if (evt.intValue() == 5 || evt.intValue() == 2) {
                      refreshUserState();
                  }
              }

          });
    }

    private void refreshUserState() {
        // Read again on every refresh and kept in the field for openChargeOrLogin.
        userManager = UserManager.getInstance();
        // When logged out the header goes back to the default avatar and the register hint.
        if (userManager.isLoggedIn()) {
            // There are three header states. A logged-in VIP gets the continue texts, while
            // logged-in non-VIP users and logged-out users both get the register hint and the
            // start button. Only the logged-in branch loads an avatar.
            String avatarUrl = userManager.getUserInfo().getAvatar();
            PageImageLoader.load(getContext(),
                    PageImageLoader.appendSuffixForUrl(avatarUrl, "!avatar-100"), avatarImage);
            if (userManager.isVip()) {
                hintText.setText(getText(R.string.mkz_vip_continue));
                businessButton.setText(getText(R.string.mkz_vip_continue_btn));
            } else {
                hintText.setText(getText(R.string.mkz_vip_register));
                businessButton.setText(getText(R.string.mkz_vip_start_btn));
            }
        } else {
            avatarImage.setImageResource(R.drawable.mkz_default_avatar);
            hintText.setText(getText(R.string.mkz_vip_register));
            businessButton.setText(getText(R.string.mkz_vip_start_btn));
        }
    }

    /**
     * @return [0] - itemWidth, [1] - itemHeight
     */
    private int[] calculateItemSize(int numColumns, int imageWidth, int imageHeight) {
        // The 5 dp gaps sit only between columns, numColumns - 1 of them, and integer division
        // truncates. With a 1080 px screen and 5 dp = 15 px, 3 columns of 3:4 give (1080 - 30) / 3
        // = 350 px wide and 350 * 4 / 3 = 466 px high. imageWidth must not be 0.
        int padding = DensityUtils.dipToPx(getContext(),5.0F);
        int usableWidth = AppInitializer.screenWidth - padding * (numColumns - 1);
        int itemWidth = usableWidth / numColumns;
        int itemHeight = itemWidth * imageHeight / imageWidth;
        return new int[]{itemWidth, itemHeight};
    }

    private void initBanner(View rootView) {
        bannerView = (AutoVipBanner) rootView.findViewById(R.id.auto_banner);
        // Banner taps go to onBannerClick.
        bannerView.setBannerClickListener(this);
    }

    /**
     * Each section header is the same included layout, so its tab_title is looked up inside that
     * header and given its own text and left icon. All three headers share onClick.
     */
    private void initSectionTabs(View rootView) {
        popularityLayout = rootView.findViewById(R.id.vip_popularity_layout);
        TextView disp = (TextView) popularityLayout.findViewById(R.id.tab_title);
        disp.setText(R.string.mkz_vip_serialize);
        disp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_ic_vip_lefttitle, 0, 0, 0);

        newLayout = rootView.findViewById(R.id.vip_new_layout);
        disp = (TextView) newLayout.findViewById(R.id.tab_title);
        disp.setText(R.string.mkz_new_works);
        disp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_ic_vip_lefttitle, 0, 0, 0);

        ascensionLayout = rootView.findViewById(R.id.vip_ascension_layout);
        disp = (TextView) ascensionLayout.findViewById(R.id.tab_title);
        disp.setText(R.string.mkz_ascension_fast);
        disp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_ic_vip_lefttitle, 0, 0, 0);

        popularityLayout.setOnClickListener(this);
        newLayout.setOnClickListener(this);
        ascensionLayout.setOnClickListener(this);
    }

    /**
     * These column counts must match the first argument of the calculateItemSize calls in
     * showData: 2 columns of 16:9 for adverts and fast-rising, 3 columns of 3:4 for popular and
     * new.
     */
    private void initGrids(View rootView) {

        advertGrid = (GridView) rootView.findViewById(R.id.vip_first_grid_layout);
        advertGrid.setNumColumns(2);
        popularityGrid = (GridView) rootView.findViewById(R.id.vip_popularity_grid_layout);
        popularityGrid.setNumColumns(3);
        newGrid = (GridView) rootView.findViewById(R.id.vip_new_grid_layout);
        newGrid.setNumColumns(3);

        ascensionGrid = (GridView) rootView.findViewById(R.id.vip_ascension_grid_layout);
        ascensionGrid.setNumColumns(2);

        advertGrid.setOnItemClickListener(this);
        popularityGrid.setOnItemClickListener(this);
        newGrid.setOnItemClickListener(this);
        ascensionGrid.setOnItemClickListener(this);

        // Featured card that showData binds to getVipLatestFirstItem() or hides.
        topVipView = (RecommendVIPTopView) rootView.findViewById(R.id.vip_new);
    }

    @Override
    protected View createRefreshContent() {
        // With a null parent, the root's layout params from the XML are not applied.
        return layoutInflater.inflate(R.layout.mkz_fragment_vip_prefecture, null);
    }

    @Override
    protected Observable<VipFeatureResult> createObservable(boolean fromCache) {
        // the result is emitted only after all five requests have returned
        final AtomicInteger counter = new AtomicInteger(5);
        // A PublishSubject does not replay, so only subscribers attached when onNext or onError
        // fires receive the result. The responses come later, after observeOn hands them to the
        // main thread.
        final PublishSubject subject = PublishSubject.create();
        // Each success callback writes a different setter of this one object. observeOn runs all
        // callbacks on the main thread, so the writes never overlap.
        final VipFeatureResult result = new VipFeatureResult();

        // Only the two advert requests take this header; the three comic list requests are sent
        // the same way whether fromCache is true or false.
        String cacheControl = "no-control";

        if (fromCache) {
            cacheControl = CacheControlUtil.maxAge(30L);
        }

        // 幻灯片
        ApiManager.getInstance(getContext()).getVipSlideAdverts(cacheControl)
          .compose(bindToLifecycle())
          .subscribeOn(Schedulers.computation())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1() {
              @Override
              public void call(Object o) {
                  onAdvertsLoaded((List) o);
              }

              public void onAdvertsLoaded(List<Advert> adverts) {
                  result.setVipAdvert(adverts);
                  // Whichever of the five callbacks comes last brings the count from 1 to 0 and
                  // emits. For example, after four successes the count is 1, and the fifth success
                  // emits the filled result.
                  if (counter.decrementAndGet() == 0) {
                      subject.onNext(result);
                  }
              }
          }, new Action1() {
              @Override
              public void call(Object o) {
                  onAdvertError((Throwable) o);
              }

              public void onAdvertError(Throwable throwable) {
                  // One failed request errors the subject. A PublishSubject ignores any later
                  // onNext, so the other results are dropped.
                  subject.onError(throwable);
              }
          });

        ApiManager.getInstance(getContext()).getVipRecommendAdvert(cacheControl)
          .compose(bindToLifecycle())
          .subscribeOn(Schedulers.computation())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1() {
              @Override
              public void call(Object o) {
                  onRecommendLoaded((VIPRecommendComic) o);
              }

              public void onRecommendLoaded(VIPRecommendComic result2) {
                  // The records of this response become the advert grid's items in showData.
                  result.setVipPerOneAdvert(result2.getRecords());
                  if (counter.decrementAndGet() == 0) {
                      subject.onNext(result);
                  }
              }
          }, new Action1() {
              @Override
              public void call(Object o) {
                  onRecommendError((Throwable) o);
              }

              public void onRecommendError(Throwable throwable) {
                  subject.onError(throwable);
              }
          });

        ApiManager.getInstance(getContext()).getTopAscensionVipComics(1, 1, 6)
          .compose(bindToLifecycle())
          .subscribeOn(Schedulers.computation())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1() {
              @Override
              public void call(Object o) {
                  onAscensionLoaded((ComicBeanNoCountResult) o);
              }

              public void onAscensionLoaded(ComicBeanNoCountResult result2) {
                  // Stored as the fast-rising items; showData hides that section when the list is
                  // empty.
                  result.setVipAscensionItem(result2.getDataList(6));
                  if (counter.decrementAndGet() == 0) {
                      subject.onNext(result);
                  }
              }
          }, new Action1() {
              @Override
              public void call(Object o) {
                  onAscensionError((Throwable) o);
              }

              public void onAscensionError(Throwable throwable) {
                  subject.onError(throwable);
              }
          });

        ApiManager.getInstance(getContext()).getPopularVipComicsByType(1, 1, 6)
          .compose(bindToLifecycle())
          .subscribeOn(Schedulers.computation())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1() {
              @Override
              public void call(Object o) {
                  onPopularLoaded((ComicBeanNoCountResult) o);
              }

              public void onPopularLoaded(ComicBeanNoCountResult result2) {
                  // Feeds the popular grid in showData.
                  result.setVipPopularItem(result2.getDataList(6));
                  if (counter.decrementAndGet() == 0) {
                      subject.onNext(result);
                  }
              }
          }, new Action1() {
              @Override
              public void call(Object o) {
                  onPopularError((Throwable) o);
              }

              public void onPopularError(Throwable throwable) {
                  subject.onError(throwable);
              }
          });

        ApiManager.getInstance(getContext()).getLatestComicsByType(1, 1, 6)
          .compose(bindToLifecycle())
          .subscribeOn(Schedulers.computation())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1() {
              @Override
              public void call(Object o) {
                  onLatestLoaded((ComicBeanNoCountResult) o);
              }

              public void onLatestLoaded(ComicBeanNoCountResult result2) {
                  // Stored as the latest items, which showData puts into the new grid.
                  result.setVipLatestItem(result2.getDataList(6));
                  if (counter.decrementAndGet() == 0) {
                      subject.onNext(result);
                  }
              }
          }, new Action1() {
              @Override
              public void call(Object o) {
                  onLatestError((Throwable) o);
              }

              public void onLatestError(Throwable throwable) {
                  subject.onError(throwable);
              }
          });

        // asObservable hides the subject, so callers can subscribe but cannot push values into it.
        return subject.asObservable();
    }

    @Override
    protected void showError(Throwable throwable) {
    }

    @Override
    protected void showData(VipFeatureResult result) {
        // The result can arrive after the fragment's view is gone. The fields would then point to
        // detached views, so nothing is updated.
        if (getView() == null) {
            return;
        }

        // The adapter is built once, with sizes computed at that moment. Later results only
        // replace its items and keep the first cell size.
        if (advertGrid.getAdapter() instanceof VipBannerAdapter) {
            ((VipBannerAdapter) advertGrid.getAdapter()).setItems(result.getVipPerOneAdvert());
        } else {
            // For 2 columns of 16:9 on a 1080 px screen with a 15 px gap: (1080 - 15) / 2 = 532 px
            // wide and 532 * 9 / 16 = 299 px high.
            int[] sizes = calculateItemSize(2, 16, 9);
            advertGrid.setAdapter(new VipBannerAdapter(getContext(), result.getVipPerOneAdvert(), sizes[0], sizes[1]));
        }

        // top 6 popularity items，3x2 grid layout
        if (popularityGrid.getAdapter() instanceof VipPopularAdapter) {
            ((VipPopularAdapter) popularityGrid.getAdapter()).setItems(result.getPopularItem());
        } else {
            int[] sizes = calculateItemSize(3, 3, 4);
            popularityGrid.setAdapter(new VipPopularAdapter(getContext(), result.getPopularItem(), sizes[0],sizes[1]));
        }

        // The featured card is hidden whenever the result has no first latest item.
        if (result.getVipLatestFirstItem() != null) {
            topVipView.setVisibility(View.VISIBLE);
            topVipView.bindComic(result.getVipLatestFirstItem());
        } else {
            topVipView.setVisibility(View.GONE);
        }

        // top 6 new items，3x2 grid layout
        if (newGrid.getAdapter() instanceof VipPopularAdapter) {
            ((VipPopularAdapter) newGrid.getAdapter()).setItems(result.getVipLatestItem());
        } else {
            int[] sizes = calculateItemSize(3, 3, 4);
            // The new grid reuses VipPopularAdapter, so its clicks take the same route to the
            // comic detail as the popular grid.
            newGrid.setAdapter(new VipPopularAdapter(getContext(), result.getVipLatestItem(), sizes[0], sizes[1]));
        }

        //飙升快
        if (ListUtils.isEmpty(result.getVipAscensionItem())) {
            // An empty or missing list hides both the section header and its grid.
            ascensionLayout.setVisibility(View.GONE);
            ascensionGrid.setVisibility(View.GONE);
        } else {
            // Looks up the same header that the ascensionLayout field holds.
            getView().findViewById(R.id.vip_ascension_layout).setVisibility(View.VISIBLE);
            ascensionGrid.setVisibility(View.VISIBLE);
            if (ascensionGrid.getAdapter() instanceof VipComicAdapter) {
                ((VipComicAdapter) ascensionGrid.getAdapter()).setItems(result.getVipAscensionItem());
            } else {
                int[] sizes = calculateItemSize(2, 16, 9);
                ascensionGrid.setAdapter(new VipComicAdapter(getContext(), result.getVipAscensionItem(), sizes[0], sizes[1]));
            }
        }

        //banner  幻灯片
        if (ListUtils.isEmpty(result.getVipAdvert())) {
            // Without slide adverts, the whole banner container is hidden instead of showing an
            // empty banner.
            getView().findViewById(R.id.banner_layout).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.banner_layout).setVisibility(View.VISIBLE);
            bannerView.setData(result.getVipAdvert());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip_business://开通或者续费
                openChargeOrLogin();
                break;
            case R.id.vip_popularity_layout:
            case R.id.vip_new_layout:
            case R.id.vip_ascension_layout:
                // Every section header opens MainActivity with the same CategoryTabBean, whichever
                // section was tapped.
                CategoryTabBean categoryTabBean = new CategoryTabBean("VIP", 0, 0, 3);
                startActivity(MainActivity.createIntent(getContext(), categoryTabBean));
                break;

        }
    }
    //开通或者充值
    private void openChargeOrLogin() {
        FragmentActivity activity = getActivity();
        // Needs refreshUserState to have run so that userManager is set. Logged-in users go to
        // charging and an analytics event is recorded, while others go to login.
        if (userManager.isLoggedIn()){
            startActivity(new Intent(activity,ChargeVipActivity.class));
            MobclickAgent.onEvent(activity,"myChargeVIP");
        }else{
            startActivity(new Intent(activity,LoginActivity.class));
        }
    }

    @Override
    public void onBannerClick(int position, BannerItem bannerItem) {
        // The banner item's link is passed to SchemeRouter, which opens it from the activity.
        SchemeRouter.open(getActivity(), bannerItem.getLink());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // All four grids share this listener, so the adapter type picks the action. The popular
        // and new grids hold VipPopularAdapter, the advert grid VipBannerAdapter and the
        // fast-rising grid VipComicAdapter. Comic items with an empty id are ignored, and advert
        // links go to SchemeRouter.
        if (parent.getAdapter() instanceof VipPopularAdapter) {
            ComicBean item = ((VipPopularAdapter) parent.getAdapter()).getItem(position);
            String comicId = item.getComicId();
            if (!TextUtils.isEmpty(comicId)) {
                startActivity(ComicDetailActivity.buildDetailIntent(comicId));
            }
        } else if (parent.getAdapter() instanceof VipBannerAdapter) {
            String url = ((VipBannerAdapter) parent.getAdapter()).getItem(position).getLink();
            SchemeRouter.open(getActivity(),url);
        }else if(parent.getAdapter() instanceof VipComicAdapter){
            ComicBean item = ((VipComicAdapter) parent.getAdapter()).getItem(position);
            String comicId = item.getComicId();
            if (!TextUtils.isEmpty(comicId)) {
                startActivity(ComicDetailActivity.buildDetailIntent(comicId));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // bannerView is assigned in onViewCreated; this check covers a fragment whose view was
        // never created.
        if (bannerView != null) {
            bannerView.setAutoPlaying(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerView != null) {
            bannerView.setAutoPlaying(true);
        }
    }

}
