/*
 * Adapter for comment rows, or reply rows when replyMode is set, whose positions run first through
 * comments added locally with addComment and then through the items held by ArrayListAdapter.
 * Which rows show as liked comes from the likedIds set, filled on construction and reload from the
 * server (with a per-source cache in reply mode) and from ids stored by CommentCacheHelper, then
 * changed by setLiked and updateLikeCount. getView binds each row from a CommentBean and
 * recomputes its like status from likedIds, while taps on the like count, reply count, avatar and
 * image all go through the single onClick, told apart by view id and tags.
 */
package com.solmetec.mkzhd.business.detail.comment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.CalendarUtils;
import com.umeng.umzid.cache.ListUtils;
import rx.Observable;
import com.umeng.umzid.cache.PageImageLoader;
import com.umeng.umzid.cache.SchemeRouter;
import rx.schedulers.Schedulers;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.CommentBean;
import com.solmetec.mkzhd.bean.CommentLikeBean;
import com.solmetec.mkzhd.business.detail.comment.db.CommentCacheHelper;
import com.solmetec.mkzhd.business.detail.comment.db.CommentLikeCache;
import com.solmetec.mkzhd.business.detail.comment.face.FaceImageGetter;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.common.utils.FaceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class CommentListAdapter extends ArrayListAdapter implements View.OnClickListener {

    /**
     * Receives like taps from onClick with the tapped view, the row position and the comment at
     * that position.
     */
    public interface OnLikeClickListener {
        /**
         * 点赞点击回调
         */
        void onLikeClick(View view, int itemIndex, CommentBean commentBean);
    }

    /**
     * Receives taps on a comment image; the position comes from the image view's
     * R.id.comment_image tag set in getView.
     */
    public interface OnCommentImageClickListener {
        /**
         * 评论图片点击回调
         */
        void onCommentImageClick(View clickedView, int itemIndex, CommentBean commentBean);
    }


    /**
     * Comments added locally, newest first at index 0; they come before ArrayListAdapter's items
     * in every position lookup.
     */
    private List<CommentBean> comments = new ArrayList<>();//每一条就是一层评论
    private OnLikeClickListener likeClickListener;
    private OnCommentImageClickListener imageClickListener;
    private RequestManager requestManager;
    /**
     * Source id sent with the like-state requests and cache lookups, and passed to the reply list
     * screen.
     */
    private String sourceId;
    /**
     * True for a reply list: like state is keyed by getCommentReplyId instead of getCommentId, and
     * reply counts are hidden.
     */
    private boolean replyMode;
    private SimpleDateFormat timeFormat;
    private final int likeCountColor;
    /**
     * Ids (comment or reply ids, per replyMode) the current user has liked; getView reads it on
     * every bind, so changing it and calling notifyDataSetChanged is what updates the like icons.
     */
    private final Set<String> likedIds;

    /**
     * Row views cached on the row's tag so recycled views skip findViewById;
     * BaseCommentListFragment reads contentView from it to drive face animations.
     */
    public class ViewHolder {
        final ImageView avatar, vIcon, flagIcon, imageView;
        final TextView nameView, contentView, replyView, likeView, timeView, gifTag;

        final FrameLayout imageContainer;

        ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.user_avatar);
            vIcon = (ImageView) view.findViewById(R.id.user_v);
            nameView = (TextView) view.findViewById(R.id.user_name);
            flagIcon = (ImageView) view.findViewById(R.id.user_flag);
            likeView = (TextView) view.findViewById(R.id.like_count);
            replyView = (TextView) view.findViewById(R.id.reply_count);
            timeView = (TextView) view.findViewById(R.id.comment_time);
            contentView = (TextView) view.findViewById(R.id.comment_content);
            imageView = (ImageView) view.findViewById(R.id.comment_image);
            gifTag = (TextView) view.findViewById(R.id.comment_txt);
            imageContainer = (FrameLayout) view.findViewById(R.id.comment_image_fl);
        }
    }

    public CommentListAdapter(Context context, RequestManager requestManager, String sourceId, boolean replyMode) {
        super(context);
        this.requestManager = requestManager;
        this.sourceId = sourceId;
        this.replyMode = replyMode;
        this.timeFormat = CalendarUtils.getDateFormat("yyyy-MM-dd HH:mm");
        this.likeCountColor = Color.parseColor("#FF5700");
        this.likedIds = new HashSet<>();
        // Starts the asynchronous like-state loads right away, so constructing the adapter while
        // logged in issues network and database requests.
        loadLikeState();
    }

    /**
     * 设置监听
     */
    public void setOnLikeClickListener(OnLikeClickListener likeClickListener) {
        this.likeClickListener = likeClickListener;
    }

    public void setOnImageClickListener(OnCommentImageClickListener listener){
        imageClickListener = listener;
    }

    /**
     * 将点赞数改为指定值
     */
    public void updateLikeCount(int position, int likeCount) {
        // Sets the count to an absolute value and infers the state from its direction: with a
        // stored 4, a new 5 marks the comment liked, a new 3 marks it unliked, and an equal 4
        // changes nothing, not even the liked set.
        CommentBean bean = getComment(position);
        if (bean.getLikeCount() < likeCount) {
            bean.setLikeCount(likeCount);
            bean.setLikeStatus(true);

            if (replyMode) {
                likedIds.add(bean.getCommentReplyId());
            } else {
                likedIds.add(bean.getCommentId());
            }

            notifyDataSetChanged();
        } else if (bean.getLikeCount() > likeCount) {
            bean.setLikeCount(likeCount);
            bean.setLikeStatus(false);

            if (replyMode) {
                likedIds.remove(bean.getCommentReplyId());
            } else {
                likedIds.remove(bean.getCommentId());
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Adjusts the stored count by one, so calling it twice with the same flag counts twice; the
     * liked set follows the flag.
     */
    public void setLiked(int position, boolean like) {
        CommentBean bean = getComment(position);
        if (like) {
            bean.setLikeCount(bean.getLikeCount() + 1);
            bean.setLikeStatus(true);
            if (replyMode) {
                likedIds.add(bean.getCommentReplyId());
            } else {
                likedIds.add(bean.getCommentId());
            }
        } else {
            bean.setLikeCount(bean.getLikeCount() - 1);
            bean.setLikeStatus(false);
            if (replyMode) {
                likedIds.remove(bean.getCommentReplyId());
            } else {
                likedIds.remove(bean.getCommentId());
            }
        }
        notifyDataSetChanged();

        // Only comments written by the current user are saved back to the local comment cache,
        // keyed by uid and sourceId.
        if (TextUtils.equals(bean.getUid(), UserManager.getInstance().getUid())) {
            CommentCacheHelper.updateCommentAsync(UserManager.getInstance().getUid(), sourceId, bean);
        }
    }

    /**
     * Fetches like state again; ids already in likedIds stay until a non-empty server list
     * replaces them.
     */
    public void reload() {
        loadLikeState();
    }

    @Override
    public void setItems(List list) {
        super.setItems(list);
    }

    private void loadLikeState() {
        // Logged-out users get no like state, leaving likedIds empty and every row unliked.
        if (!UserManager.getInstance().isLoggedOut()) {
            final String uid = UserManager.getInstance().getUid();
            final String sign = UserManager.getInstance().getSign();
            Observable<List<String>> mem;
            if (replyMode) {
                // Reply mode first tries CommentLikeCache for this source; a null entry means
                // nothing cached, so the server list is fetched and stored, while a cached list is
                // applied at once without a request.
                List<CommentLikeBean> list = CommentLikeCache.getInstance().getLikeBeans(sourceId);
                if (list == null) {
                    ApiManager.getInstance(context).getCommentReplyLikes(uid, sign, sourceId)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<List<CommentLikeBean>>() {
                                @Override
                                public void call(List<CommentLikeBean> beans) {
                                    applyLikeList(beans);
                                    CommentLikeCache.getInstance().putLikeBeans(sourceId, beans);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable error) {

                                }
                            });
                } else {
                    applyLikeList(list);
                }
            } else {
                // Comment mode always asks the server, with no per-source cache.
                ApiManager.getInstance(context).getCommentLikes(uid, sign, sourceId)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<CommentLikeBean>>() {
                            @Override
                            public void call(List<CommentLikeBean> beans) {
                                applyLikeList(beans);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable error) {

                            }
                        });
            }


            // Ids stored locally by CommentCacheHelper are read on the IO scheduler alongside the
            // server request; they are added to the set rather than replacing it, and the two
            // loads can finish in either order.
            mem = Observable.fromCallable(new Callable<List<String>>() {
                @Override
                public List<String> call() throws Exception {
                    return loadIds();
                }

                public List<String> loadIds() {
                    return CommentCacheHelper.loadLikedIds(uid, sourceId, replyMode);
                }
            });

            mem.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<String>>() {
                        @Override
                        public void call(List<String> ids) {
                            // An empty result skips the redraw; ids already present are kept
                            // because addAll only adds.
                            if (!ids.isEmpty()) {
                                likedIds.addAll(ids);
                                notifyDataSetChanged();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable error) {

                        }
                    });
        }
    }

    private void applyLikeList(List<CommentLikeBean> list) {
        // A list ListUtils judges empty leaves the set unchanged; otherwise the server list
        // replaces it entirely, so a liked id absent from that list becomes unliked.
        if (!ListUtils.isEmpty(list)) {
            likedIds.clear();

            for (CommentLikeBean bean : list) {
                if (replyMode) {
                    // Reply likes carry getReplyId, which getView compares against
                    // getCommentReplyId.
                    likedIds.add(bean.getReplyId());
                } else {
                    likedIds.add(bean.getCommentId());
                }
            }

            notifyDataSetChanged();
        }
    }

    public void addComment(CommentBean bean) {
        // New comments go to the top, ahead of earlier local comments and all loaded pages.
        comments.add(0, bean);
        notifyDataSetChanged();
    }

    public void incrementReplyCount(int index, List<CommentBean> data) {
        // Raises the shown reply count of the comment at index by one, for example 2 becomes 3,
        // and redraws.
        CommentBean bean = getComment(index);
        int childPos = bean.getReplyCount();
        bean.setReplyCount(childPos + 1);
        notifyDataSetChanged();
    }

    public List<CommentBean> getComments() {
        return comments;
    }

    @Override
    public int getCount() {
        // Total rows are local comments plus loaded items; 2 local and 15 loaded give 17.
        return comments.size() + super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    /**
     * Positions below the local size index comments directly, and later ones are shifted down:
     * with 2 local comments, position 5 maps to ArrayListAdapter item 3.
     */
    public CommentBean getComment(int position) {
        if (position < comments.size()) {
            return comments.get(position);
        }

        return (CommentBean) super.getItem(position - comments.size());
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A new row gets its holder and avatar listener once; recycled rows reuse both, so
        // everything else is rebound on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.mkz_layout_comment_list_item, parent, false);
            holder = new ViewHolder(view);
            holder.avatar.setOnClickListener(this);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final CommentBean bean = getComment(position);
        //头像
        holder.avatar.setTag(R.id.mkz_image_user, bean.getUid());
        // The avatar uid is stored under R.id.mkz_image_user so onClick can tell it from the
        // Integer tags on other views; the avatar URL gets a size suffix and falls back to the
        // default avatar.
        PageImageLoader.load(context, PageImageLoader.appendSuffixForUrl(bean.getAvatar(), "!avatar-100"), holder.avatar, 0, R.drawable.mkz_default_avatar);

        //图片
        if (TextUtils.isEmpty(bean.getImage())) {
            holder.imageContainer.setVisibility(View.GONE);
        } else {
            holder.imageContainer.setVisibility(View.VISIBLE);
            // The image size is parsed from the URL; when both parts are non-zero the view is
            // 150dp wide with height in proportion, so a 400x300 image gets 0.75 of that width,
            // truncated to whole pixels. Otherwise the current layout params are kept.
            int wh[] = PageImageLoader.parseSizeFromUrl(bean.getImage());
            if (wh[0] != 0 && wh[1] != 0) {
                float width = DensityUtils.dp2px(context, 150);
                float height = (float) wh[1] / wh[0] * width;
                ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
                params.width = (int) width;
                params.height = (int) height;
                holder.imageView.setLayoutParams(params);
            }

            //gif标识
            if (bean.getImage().endsWith(".gif")) {
                holder.gifTag.setVisibility(View.VISIBLE);
            } else {
                holder.gifTag.setVisibility(View.GONE);
            }
            PageImageLoader.load(context,
                    PageImageLoader.appendSuffixForUrl(bean.getImage(), "!cover-400-x"),
                    R.drawable.default_comment_bg, holder.imageView);
        }

        // The click listener and position tag are set even when the image container is hidden; the
        // keyed tag keeps this position apart from the like and reply tags.
        holder.imageView.setOnClickListener(this);
        holder.imageView.setTag(R.id.comment_image, position);
        //昵称
        // 隐藏V标识
        holder.vIcon.setVisibility(View.GONE);
        // A missing name is cleared explicitly so a recycled row doesn't show the previous user's
        // name.
        if (bean.getUserName() != null) {
            holder.nameView.setText(bean.getUserName());
        } else {
            holder.nameView.setText("");
        }
        //昵称颜色
        if (bean.isAuthor()) {//作者
            // Author takes priority over official and official over VIP; only VIP names get a
            // different colour.
            holder.flagIcon.setImageResource(R.drawable.mkz_ic_comment_list_author);
            holder.flagIcon.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(getColor2(R.color.mkz_gray8));
        } else if (bean.isOfficial()) {//官方
            holder.flagIcon.setImageResource(R.drawable.mkz_ic_comment_list_official);
            holder.flagIcon.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(getColor2(R.color.mkz_gray8));
        } else if (bean.isVip()) {
            holder.flagIcon.setImageResource(R.drawable.mkz_svg_ic_my_name_vip);
            holder.flagIcon.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(getColor2(R.color.mkz_color_ff5e50));
        } else {
            holder.flagIcon.setVisibility(View.GONE);
            holder.nameView.setTextColor(getColor2(R.color.mkz_gray8));
        }
        //回复数
        if (replyMode) {
            // 回复列表 无回复数
            holder.replyView.setVisibility(View.GONE);
        } else {
            // In comment mode the reply count shows only when non-zero, tagged with the position
            // for the reply-list click.
            if (bean.getReplyCount() == 0) {
                holder.replyView.setVisibility(View.GONE);
            } else {
                holder.replyView.setVisibility(View.VISIBLE);
                holder.replyView.setText(bean.getReplyCount() + "条回复");
                holder.replyView.setTag(position);
                holder.replyView.setOnClickListener(this);
            }
        }

        //点赞状态(评论)
        boolean isLiked = false;
        if (replyMode) {
            // Like state always comes from likedIds, not the bean, and is written back into the
            // bean so later reads match the icon.
            isLiked = likedIds.contains(bean.getCommentReplyId());
        } else {
            isLiked = likedIds.contains(bean.getCommentId());
        }
        bean.setLikeStatus(isLiked);
        //点赞
        if (isLiked) {
            holder.likeView.setTextColor(getColor2(R.color.mkz_red));
            holder.likeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_comment_like_on, 0);
        } else {
            holder.likeView.setTextColor(getColor2(R.color.mkz_gray8));
            holder.likeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_comment_like_off, 0);
        }
        holder.likeView.setTag(position);
        holder.likeView.setOnClickListener(this);
        holder.likeView.setText(String.valueOf(bean.getLikeCount()));
        //时间
        holder.timeView.setText(timeFormat.format(bean.getCreateTime() * 1000L));
        //内容
        Spanned spanned;
        //FaceImageGetter动画用
        FaceImageGetter getter = new FaceImageGetter(requestManager, holder.contentView);
        // Face tags in the content become HTML first; the FaceImageGetter bound to contentView
        // loads face images through requestManager, and the fragment later starts, stops or
        // releases their animations through the same view.
        spanned = Html.fromHtml(FaceUtils.getInstance().replaceFaceTags(bean.getContent()), getter, null);
        holder.contentView.setText(spanned);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Plain Integer tags are set only on the like and reply-count views, so any Integer-tagged
        // view that is not the like count is handled as the reply-count view and opens the reply
        // list with request code 1301.
        if (v.getTag() instanceof Integer) {
            if (v.getId() == R.id.like_count) {//点赞
                int pos = (Integer) v.getTag();
                if (this.likeClickListener != null) {
                    likeClickListener.onLikeClick(v, pos, getComment(pos));
                }
            } else {//多少条回复
                int pos = (Integer) v.getTag();
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(CommentReplyListActivity.createIntentWithScroll(context, sourceId, pos, getComment(pos), true), 1301);
                }
            }
        } else if (v.getId() == R.id.user_avatar && v.getTag(R.id.mkz_image_user) instanceof String) {//头像
            // Opens the user home route for that uid through SchemeRouter, only when the context
            // is an Activity.
            String uid = (String) v.getTag(R.id.mkz_image_user);
            if (context instanceof Activity) {
                SchemeRouter.open(context, "xmtj://mkzhd/user/home?uid=" + uid);
            }
        }else if(v.getId() == R.id.comment_image){
            // Image taps reach this branch because the image view has no plain tag; the position
            // is read from its keyed tag.
            if(imageClickListener!=null){
                int pos = (Integer) v.getTag(R.id.comment_image);
                imageClickListener.onCommentImageClick(v, pos, getComment(pos));
            }
        }
    }
}
