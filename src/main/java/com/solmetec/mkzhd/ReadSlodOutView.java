/*
 * Builds a full-size panel with a title, a horizontal list of recommended comics, and buttons that
 * open the comic detail, feedback and ranking screens or finish the hosting activity.
 * loadRecommendations stores the comic id and fetches recommendations on the IO scheduler; the
 * result comes back on the main thread and goes to showRecommendations, which either hides the
 * recommendation block or installs a new RecommendAdapter. The adapter binds each ComicBean into a
 * ComicViewHolder and sends taps to one shared listener, which reads the bean back from the item
 * view's tag.
 */
package com.solmetec.mkzhd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.umzid.cache.HeaderFooterAdapter;
import com.umeng.umzid.cache.ListUtils;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.utils.ImageQualityUtil;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.business.FeedbackActivity;
import com.solmetec.mkzhd.business.detail.comicdetail.ComicDetailBaseActivity;
import com.solmetec.mkzhd.business.main.rank.RankActivity;
import com.solmetec.mkzhd.common.retrofit.ApiClient;
import com.solmetec.mkzhd.common.retrofit.ApiConstants;
import com.solmetec.mkzhd.common.utils.CommonUtils;
import com.solmetec.mkzhd.common.utils.DensityUtils;

import java.util.HashMap;
import java.util.List;

public class ReadSlodOutView extends FrameLayout implements View.OnClickListener {
    private Context context;
    private InterceptParentRecyclerView recyclerView;
    private TextView titleView;
    private TextView rankButton;
    private ImageView detailButton;
    private TextView feedbackButton;
    private ImageView closeButton;
    /**
     * Set by loadRecommendations and read by the detail button, so that call has to come before
     * the button opens the right comic.
     */
    private String comicId;

    public ReadSlodOutView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ReadSlodOutView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReadSlodOutView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shared by all three constructors; inflating with attachToRoot true makes the layout's views
     * children of this FrameLayout, so findViewById works on this view directly.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_reader_slodout, this, true);
        // Gives the panel match-parent size in both directions at construction time.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView = (InterceptParentRecyclerView) findViewById(R.id.rv_recommend_list);
        rankButton = (TextView) findViewById(R.id.ichart_tv);
        detailButton = (ImageView) findViewById(R.id.slodout_detail_iv);
        titleView = (TextView) findViewById(R.id.slodout_title_tv);
        feedbackButton = (TextView) findViewById(R.id.feedback_tv);
        closeButton = (ImageView) findViewById(R.id.close_iv);
        closeButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        rankButton.setOnClickListener(this);

        // Lays the recommendations out sideways and draws the divider drawable between items along
        // the same horizontal orientation.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_h_read_slodout));
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slodout_detail_iv:
                context.startActivity(ComicDetailBaseActivity.createIntent(comicId));

                break;
            case R.id.close_iv:
                ((Activity) context).finish();
                break;
            case R.id.feedback_tv:
                context.startActivity(FeedbackActivity.createIntent(context, "", null));
                break;
            case R.id.ichart_tv:
                context.startActivity(new Intent(context, RankActivity.class));
                break;
            default:
                break;
        }

    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Recomputes visibility on every call: an empty result hides the whole recommend_view block,
     * otherwise a fresh adapter replaces any earlier one.
     */
    public void showRecommendations(List<ComicBean> comicBeans) {
        if (ListUtils.isEmpty(comicBeans)) {
            findViewById(R.id.recommend_view).setVisibility(GONE);
        } else {
            findViewById(R.id.recommend_view).setVisibility(VISIBLE);
            recyclerView.setAdapter(new RecommendAdapter(getContext(), comicBeans));
        }
    }

    public void loadRecommendations(String comicId) {
        this.comicId = comicId;
        // Requests page 1 with 10 items under the default API policy; the network work runs on the
        // IO scheduler and the callbacks on the main thread, which showRecommendations needs
        // because it touches views.
        ApiClient.getInstance(context)
                .getRecommendComics(comicId, 1, 10, ApiConstants.DEFAULT_POLICY)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ComicBeanNoCountResult>() {
                    @Override
                    public void call(ComicBeanNoCountResult comicBeanNoCountResult) {
                        showRecommendations(comicBeanNoCountResult.getDataList(10));
                    }
                }, new Action1<Throwable>() {
                    // Failures are ignored, leaving the recommendation block in whatever state it
                    // already had.
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Static, so it holds no reference to the outer view; it keeps its own context for image
     * loading and for starting activities.
     */
    private static class RecommendAdapter extends HeaderFooterAdapter<ComicBean, ComicViewHolder> implements View.OnClickListener {
        private Context context;
        private LayoutInflater inflater;

        public RecommendAdapter(Context context, List<ComicBean> data) {
            super(data);
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        protected void bindItem(ComicViewHolder holder, ComicBean comicBean, int position, int viewType) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof RecyclerView.LayoutParams) {
                RecyclerView.LayoutParams layoutParams1 = (RecyclerView.LayoutParams) layoutParams;
                if (position == 0){
                    layoutParams1.leftMargin = DensityUtils.dpToPx(context, 15.0F);
                }else {
                    layoutParams1.leftMargin = DensityUtils.dpToPx(context, 0.0F);
                }
            }
            // Loads the cover from the URL built with the "!cover-200-x" suffix, with
            // oval_default_icon as the fallback image.
            ImageQualityUtil.loadImageWithFallback(context, ImageQualityUtil.buildImageUrl(comicBean.getCover(), "!cover-200-x"), R.drawable.oval_default_icon, holder.coverView);
            holder.titleView.setText(comicBean.getComicName());
            // onClick reads this bean back from the tag, because one listener instance serves
            // every item.
            holder.itemView.setTag(comicBean);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        protected ComicViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_detail_recommend, parent, false);
            return new ComicViewHolder(view);
        }

        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof ComicBean) {
                ComicBean comicBean = (ComicBean) v.getTag();
                context.startActivity(ComicDetailBaseActivity.createIntent(comicBean.getComicId()));
                HashMap<String, String> map = new HashMap<>();
                map.put("comicTitle", comicBean.getComicName());
                map.put("authorTitle", comicBean.getAuthorName());
                map.put("themeTitle", CommonUtils.formatLabel(comicBean.getLabel()));
                MobclickAgent.onEvent(context, "readEndRecommend", map);
            }
        }
    }

    /**
     * Looks up the title and cover views once per inflated item, so bindItem can set them without
     * searching again.
     */
    private static class ComicViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView coverView;

        public ComicViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_comic_name);
            coverView = (ImageView) itemView.findViewById(R.id.iv_comic_cover);
        }
    }
}
