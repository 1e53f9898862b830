package com.solmetec.mkzhd.business.push;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.CalendarUtils;
import com.umeng.umzid.cache.PageImageLoader;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.MyPushMessage;
import com.solmetec.mkzhd.business.detail.comment.face.FaceImageGetter;
import com.solmetec.mkzhd.business.detail.comment.face.FaceTextView;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.common.utils.FaceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 描述: 通讯列表适配器</p>
 */

class MessageAdapter extends ArrayListAdapter<MyPushMessage> {

    /** 支持的消息类型 */
    private static final String[] TYPE_CODES = new String[]{"109", "301", "901"};

    /**
     * Built from TYPE_CODES, so a code added there is kept by filterTypes; getItemViewType and
     * getViewTypeCount must be updated to match.
     */
    private static final Set<String> SUPPORTED_TYPES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(TYPE_CODES)));

    private final SimpleDateFormat dateFormat = CalendarUtils.getDateFormat("MM-dd HH:mm");

    private final OnMessageActionListener listener;

    /** 高亮色 */
    private final int highlightColor;

    public MessageAdapter(Context context, OnMessageActionListener listener) {
        super(context);
        highlightColor = ContextCompat.getColor(context, R.color.mkz_red);
        this.listener = listener;
    }

    /**
     * 将所有消息标为已读
     */
    public void markAllAsRead() {
        // Only refreshes when there is at least one item, so an empty or null list triggers no
        // redraw.
        if (null != items && !items.isEmpty()) {
            for (MyPushMessage message : items) {
                message.markAsRead();
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view type picks the layout. The list recycles rows per type, so each bind method
        // only receives views it inflated itself.
        int type = getItemViewType(position);
        final boolean last = position == getCount() - 1;
        switch (type) {
            case 1:
                convertView = bindFollowView(position, convertView, parent, last);
                break;
            case 3:
                convertView = bindReplyView(position, convertView, parent, last);
                break;
            default:
                convertView = bindDefaultView(position, convertView, parent, last);
                break;
        }
        return convertView;
    }

    /**
     * 创建关注消息视图
     *
     * @param last 是否为最后一条
     */
    private View bindFollowView(int position, View convertView, ViewGroup parent, boolean last) {
        FollowViewHolder holder;
        // A null convertView means a fresh row. A non-null one was created by this same method for
        // the same view type, so its tag is a holder of this class.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.mkz_message_follow_item, parent, false);
            holder = new FollowViewHolder();
            holder.redDot = convertView.findViewById(R.id.red_dot);
            holder.timeView = convertView.findViewById(R.id.tv_time);
            holder.avatarView = convertView.findViewById(R.id.other_avatar_img);
            holder.nameView = convertView.findViewById(R.id.tv_other_name);
            holder.contentView = convertView.findViewById(R.id.tv_focus_content);
            convertView.setTag(holder);
        } else {
            holder = (FollowViewHolder) convertView.getTag();
        }
        final MyPushMessage message = getItem(position);

        // 小红点
        if (message.isRead()) {
            // Both branches set visibility, because a recycled row would otherwise keep the state
            // from its previous item.
            holder.redDot.setVisibility(View.INVISIBLE);
        } else {
            holder.redDot.setVisibility(View.VISIBLE);
        }

        // 头像
        String avatarUrl = message.getExtra("avatar", "");
        if (TextUtils.isEmpty(avatarUrl)) {
            // Clearing first cancels any Glide load still pending for a recycled view. Without it,
            // that load could overwrite the default avatar set on the next line.
            Glide.with(context).clear(holder.avatarView);
            holder.avatarView.setImageResource(R.drawable.mkz_default_avatar);
        } else {
            avatarUrl = PageImageLoader.appendSuffixForUrl(avatarUrl, "!avatar-100");
            PageImageLoader.load(context, avatarUrl, holder.avatarView);
        }
        final String uid = message.getExtra("uid", "");
        // Replaced on every bind, so the click always uses the uid of the item currently shown,
        // which may be empty.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onUserClick(uid);
                }
            }
        });

        // 关注的人
        String otherName = message.getExtra("user_name", "");
        holder.nameView.setText(otherName);

        // 时间
        holder.timeView.setText(dateFormat.format(new Date(1000L * message.getUpdateTime())));
        return convertView;
    }

    /**
     * 创建回复视图
     *
     * @param last 是否为最后一条
     */
    private View bindReplyView(final int position, View convertView, ViewGroup parent, boolean last) {
        ReplyViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.mkz_message_comic_reply_item, parent, false);
            holder = new ReplyViewHolder();
            holder.redDot = convertView.findViewById(R.id.red_dot);
            holder.avatarView = convertView.findViewById(R.id.avatar_img);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.titleView = convertView.findViewById(R.id.tv_title);
            holder.timeView = convertView.findViewById(R.id.tv_time);
            holder.replyView = convertView.findViewById(R.id.tv_reply);
            holder.comicNameView = convertView.findViewById(R.id.comic_name);
            holder.commentImageView = (ImageView) convertView.findViewById(R.id.comment_image);
            holder.commentImageContainer = convertView.findViewById(R.id.comment_image_fl);
            holder.commentContentView = convertView.findViewById(R.id.tv_comment_content);
            holder.gifLabel = convertView.findViewById(R.id.comment_iv_gif_txt);
            holder.commentView = convertView.findViewById(R.id.comment_iv_view);
            convertView.setTag(holder);
        } else {
            holder = (ReplyViewHolder) convertView.getTag();
        }
        final MyPushMessage message = getItem(position);

        // 小红点
        if (message.isRead()) {
            holder.redDot.setVisibility(View.INVISIBLE);
        } else {
            holder.redDot.setVisibility(View.VISIBLE);
        }

        // 时间
        holder.timeView.setText(dateFormat.format(new Date(1000L * message.getUpdateTime())));

        // 用户名
        String replyUser = message.getExtra("user_name", "");
        if (TextUtils.isEmpty(replyUser)) {
            holder.titleView.setText("有人回复了您的评论");
        } else {
            SpannableString spannableString = new SpannableString(replyUser);
            int index = replyUser.indexOf(replyUser);
            spannableString.setSpan(new ForegroundColorSpan(highlightColor), index,
                    index + replyUser.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.titleView.setText(spannableString);
        }

        // 回复内容
        holder.replyView.setText(message.getExtra("reply_content", ""));

        // 头像
        String avatarUrl = message.getExtra("avatar", "");
        if (TextUtils.isEmpty(avatarUrl)) {
            // Cancels a pending load from the view's previous item before the default avatar is
            // shown.
            Glide.with(context).clear(holder.avatarView);
            holder.avatarView.setImageResource(R.drawable.mkz_default_avatar);
        } else {
            avatarUrl = PageImageLoader.appendSuffixForUrl(avatarUrl, "!avatar-100");
            PageImageLoader.load(context, avatarUrl, holder.avatarView);
        }
        final String uid = message.getExtra("uid", "");
        // Replaced on every bind for the same reason as in the follow view; the uid may be empty.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onUserClick(uid);
                }
            }
        });

        // 回复内容（含表情）
        String replyContent = message.getExtra("reply_content", "");
        // Empty content is set directly and skips the HTML conversion of face codes.
        if (TextUtils.isEmpty(replyContent)) {
            holder.replyView.setText(replyContent);
        } else {
            FaceImageGetter imageGetter = new FaceImageGetter(Glide.with(context), holder.replyView);
            // FaceUtils turns face codes into HTML, and FaceImageGetter loads their images through
            // Glide into this TextView.
            Spanned spanned = Html.fromHtml(FaceUtils.getInstance().replaceFaceTags(replyContent), imageGetter, null);
            holder.replyView.setText(spanned);
        }

        // 漫画名
        String comicName = message.getExtra("comic_title", "");
        // Adds the book-title marks only where they are missing, so "abc" becomes "《abc》" and an
        // already wrapped name stays unchanged. An empty title shows as "《》".
        if (!comicName.startsWith("《")) {
            comicName = "《" + comicName;
        }
        if (!comicName.endsWith("》")) {
            comicName = comicName + "》";
        }
        holder.comicNameView.setText(comicName);

        // 评论内容
        String commentContent = message.getExtra("comment_content", "");
        if (TextUtils.isEmpty(commentContent)) {
            holder.commentContentView.setText(replyContent);
        } else {
            FaceImageGetter imageGetter = new FaceImageGetter(Glide.with(context), holder.commentContentView);
            Spanned spanned = Html.fromHtml(FaceUtils.getInstance().replaceFaceTags(commentContent), imageGetter, null);
            holder.commentContentView.setText(spanned);
        }

        // 评论的图片
        final String commentImage = message.getExtra("comment_image", "");
        Log.d("mkz_log", "my message " + comicName + " comment image : " + (TextUtils.isEmpty(commentImage) ? "" : commentImage));
        if (TextUtils.isEmpty(commentImage)) {
            holder.commentImageContainer.setVisibility(View.GONE);
        } else {
            holder.commentImageContainer.setVisibility(View.VISIBLE);

            // Stays 0 when either parsed dimension is 0. In that case the layout params from the
            // previous bind are kept, and the image load receives a height of 0.
            int imageHeight = 0;
            int[] picSizes = PageImageLoader.parseSizeFromUrl(commentImage);
            // Checking both values for zero avoids dividing by a zero width and avoids a zero
            // height.
            if (picSizes[0] != 0 && picSizes[1] != 0) {
                float width = DensityUtils.dp2px(context, 150.0F);
                // The width is fixed at 150dp and the height keeps the source aspect ratio. For
                // example, a 300x600 image at density 2 gives a width of 300px and a height of
                // 600px, which the 500 cap then limits to 500.
                float height = (float) picSizes[1] / picSizes[0] * width;
                ViewGroup.LayoutParams params = holder.commentImageView.getLayoutParams();
                // This cap is in pixels, not dp, so the maximum height on screen does not scale
                // with density.
                final float maxHeight = 500;
                if (height > maxHeight) {
                    height = maxHeight;
                }
                params.width = (int) width;
                params.height = (int) height;
                imageHeight = params.height;
                holder.commentImageView.setLayoutParams(params);
            }
            // The check is only on the URL suffix, so an upper-case ".GIF" is treated as a still
            // image.
            if (commentImage.endsWith(".gif")) {
                holder.gifLabel.setVisibility(View.VISIBLE);
                holder.commentView.setVisibility(View.GONE);
            } else {
                holder.gifLabel.setVisibility(View.GONE);
                holder.commentView.setVisibility(View.VISIBLE);
            }
            PageImageLoader.load(context, commentImage,
                    R.drawable.default_comment_bg, holder.commentImageView,
                    DensityUtils.dp2px(context, 150.0F), imageHeight, false, "!cover-400-x");
        }
        // An anonymous class can only capture final locals, so the holder and position are copied
        // into finals here. The image view is read when the click happens.
        final ReplyViewHolder finalHolder = holder;
        // Set on every bind, even while the container is hidden, so a recycled row never fires
        // with the previous item's image or message.
        holder.commentImageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onReplyImageClick(finalHolder.commentImageView, commentImage, position, message);
                }
            }
        });

        // 是否显示分割线
        if (last) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * 创建默认视图
     *
     * @param last 是否为最后一条
     */
    private View bindDefaultView(int position, View convertView, ViewGroup parent, boolean last) {
        DefaultViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.mkz_message_default_item, parent, false);
            holder = new DefaultViewHolder();
            holder.redDot = convertView.findViewById(R.id.red_dot);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.titleView = convertView.findViewById(R.id.tv_title);
            holder.timeView = convertView.findViewById(R.id.tv_time);
            holder.contentView = convertView.findViewById(R.id.tv_message_content);
            convertView.setTag(holder);
        } else {
            holder = (DefaultViewHolder) convertView.getTag();
        }
        final MyPushMessage message = getItem(position);

        // 小红点
        if (message.isRead()) {
            holder.redDot.setVisibility(View.INVISIBLE);
        } else {
            holder.redDot.setVisibility(View.VISIBLE);
        }

        // 时间
        holder.timeView.setText(dateFormat.format(new Date(1000L * message.getUpdateTime())));

        // 是否显示分割线
        if (last) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // The default layout shows only the "comic_feature" extra, with an empty string when it is
        // absent.
        holder.contentView.setText(message.getExtra("comic_feature", ""));
        return convertView;
    }

    @Override
    public void setItems(List<MyPushMessage> items) {
        // Filtering happens before the base class stores the list, so getItemViewType only sees
        // supported codes.
        super.setItems(filterTypes(items));
    }

    /**
     * 过滤掉不支持的消息类型
     */
    private List<MyPushMessage> filterTypes(List<MyPushMessage> items) {
        List<MyPushMessage> filterList;
        // A null or empty input becomes an immutable empty list, so adding to the result in that
        // case throws. Otherwise a new list holds only messages whose type is in SUPPORTED_TYPES,
        // in their original order.
        if (null != items && !items.isEmpty()) {
            filterList = new ArrayList<>();
            for (MyPushMessage message : items) {
                if (SUPPORTED_TYPES.contains(message.getType())) {
                    filterList.add(message);
                }
            }
        } else {
            filterList = Collections.emptyList();
        }
        return filterList;
    }

    @Override
    public int getViewTypeCount() {
        // Three supported codes plus type 0 gives 4 view types. Every value returned by
        // getItemViewType must stay below this count, so a new type id needs a matching entry in
        // TYPE_CODES.
        return TYPE_CODES.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        final MyPushMessage message = getItem(position);
        int type;
        // 109 uses the reply layout, 301 the follow layout, and 901 falls through to the default
        // layout in getView. Type 0 only appears for codes outside SUPPORTED_TYPES, which setItems
        // filters out.
        switch (message.getType()) {
            case "109":
                type = 3;
                break;
            case "901":
                type = 2;
                break;
            case "301":
                type = 1;
                break;
            default:
                type = 0;
                break;
        }
        return type;
    }

    /**
     * ViewHolder基类
     */
    private static class BaseViewHolder {
        public View redDot;
        public TextView titleView;
        public TextView timeView;
        public View divider;
    }

    private static class DefaultViewHolder extends BaseViewHolder {
        TextView contentView;
    }

    private static class FollowViewHolder extends BaseViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView contentView;
    }

    private static class ReplyViewHolder extends CommentBaseViewHolder {
        ImageView avatarView;
        FaceTextView replyView;
        ImageView commentImageView;
        FrameLayout commentImageContainer;
        FaceTextView commentContentView;
        TextView gifLabel;
        ImageView commentView;
    }

    private static class CommentBaseViewHolder extends BaseViewHolder {
        TextView comicNameView;
    }

    public interface OnMessageActionListener {
        void onReplyImageClick(View imageView, String commentImage, int position, MyPushMessage pushMessage);

        void onUserClick(String uid);
    }
}
