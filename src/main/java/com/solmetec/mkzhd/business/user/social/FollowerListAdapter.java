/*
 * Backs a list of follower rows in which each row is identified by its uid. The add, prepend,
 * remove and update methods compare uids, skip duplicates, and redraw only when the list or a row
 * actually changed. getView binds each row's avatar, name, badges, info line and follow button,
 * and reuses a cached view holder. Avatar and follow-button taps go to a FollowerItemListener,
 * which decides what they do.
 */
package com.solmetec.mkzhd.business.user.social;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.PageImageLoader;
import com.umeng.umzid.cache.TextFormatUtils;
import com.umeng.umzid.cache.CalendarUtils;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.UserFollower;
import com.solmetec.mkzhd.common.utils.CommonUtils;
import com.solmetec.mkzhd.common.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class FollowerListAdapter extends ArrayListAdapter<UserFollower> {
    /**
     * Receives avatar taps by uid and follow-button taps with the whole row item.
     */
    private final FollowerItemListener listener;

    public FollowerListAdapter(Context context, FollowerItemListener listener) {
        super(context);
        // Starts with an empty list, so the uid loops below can run before any data is added.
        this.items = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Removes only the first entry whose uid matches. When nothing matches, the view is not
     * redrawn.
     */
    public void removeFollower(UserFollower follower) {
        boolean changed = false;
        for (Iterator<UserFollower> iterator = items.iterator(); iterator.hasNext(); ) {
            if (iterator.next().getUid().equals(follower.getUid())) {
                iterator.remove();
                changed = true;
                break;
            }
        }
        if (changed) {
            notifyDataSetChanged();
        }
    }

    /**
     * Appends only when no existing entry has the same uid, so a duplicate leaves both the list
     * and the view unchanged.
     */
    public void addFollower(UserFollower follower) {
        for (UserFollower item : items) {
            if (item.getUid().equals(follower.getUid())) {
                return;
            }
        }
        items.add(follower);
        notifyDataSetChanged();
    }

    /**
     * Puts a new follower at the top of the list, unless its uid is already listed.
     */
    public void prependFollower(UserFollower follower) {
        for (UserFollower item : items) {
            if (item.getUid().equals(follower.getUid())) {
                return;
            }
        }
        items.add(0, follower);
        notifyDataSetChanged();
    }

    /**
     * Finds the first entry with the same uid. If it is a separate object, only its follow flag is
     * copied, and only when the flag differs. For example, a stored false and an incoming true
     * sets the flag and redraws, while true and true does nothing. If the incoming object is the
     * stored object itself, the caller has already changed it, so the view is always redrawn.
     */
    public void updateFollower(UserFollower follower) {
        boolean changed = false;
        for (UserFollower item : items) {
            if (item.getUid().equals(follower.getUid())) {
                if (item != follower) {
                    changed = item.isFollow() != follower.isFollow();
                    if (changed) {
                        item.setIsFollow(follower.isFollow());
                    }
                } else {
                    changed = true;
                }
                break;
            }
        }
        if (changed) {
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FollowerViewHolder viewHolder;
        // Finds the child views once per inflated row and keeps them in the view's tag, so
        // recycled rows skip the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_follow_item, parent, false);
            viewHolder = new FollowerViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FollowerViewHolder) convertView.getTag();
        }
        final UserFollower follower = getItem(position);
        // A size suffix is added to the avatar URL, and the image is loaded at 44dp converted to
        // pixels.
        String avatarUrl = PageImageLoader.appendSuffixForUrl(follower.getAvatar(), "!avatar-100");
        PageImageLoader.load(context, avatarUrl, viewHolder.avatarImg, DensityUtils.dpToPx(context, 44.0F));
        // A single listener serves both the content area and the avatar area, so a tap on either
        // reports this row's uid.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAvatarClick(follower.getUid());
            }
        };
        viewHolder.contentLayout.setOnClickListener(onClickListener);
        viewHolder.avatarLayout.setOnClickListener(onClickListener);
        // Identity rows show the type badge and a fixed official-author text instead of the built
        // info line.
        if (follower.isIdentity()) {
            viewHolder.typeImg.setVisibility(View.VISIBLE);
            viewHolder.infoText.setText(R.string.mkz_user_official_author);
        } else {
            viewHolder.typeImg.setVisibility(View.GONE);
            viewHolder.infoText.setText(buildInfoText(follower));
        }
        viewHolder.nameText.setText(follower.getUsername());
        // Both branches set the name drawables, so a recycled row never keeps the VIP icon from a
        // previous item.
        if (follower.isVip()) {
            viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_me_name_vip2, 0);
        } else {
            viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // Each branch sets the background, text, colour and icon, so a recycled view holds no
        // leftover state from the other follow state.
        if (follower.isFollow()) {
            viewHolder.followButton.setBackgroundResource(R.drawable.mkz_user_home_followed_bg);
            viewHolder.followText.setText(R.string.mkz_followed);
            viewHolder.followText.setTextColor(ContextCompat.getColor(context, R.color.mkz_gray7));
            viewHolder.followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_mypage_focus, 0, 0, 0);
        } else {
            viewHolder.followButton.setBackgroundResource(R.drawable.mkz_user_home_edit_bg);
            viewHolder.followText.setText(R.string.mkz_follow);
            viewHolder.followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_mypage_wait_focus, 0, 0, 0);
            viewHolder.followText.setTextColor(ContextCompat.getColor(context, R.color.mkz_black1));
        }
        // The listener closes over this position's follower, so a tap reports the item bound at
        // the time of the last getView.
        viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFollowClick(follower);
            }
        });
        return convertView;
    }

    /**
     * Builds at most two sentences, each ending in a full-width stop. The first is a city
     * sentence, added only when the city name is not blank after trimming. The second holds the
     * age, the formatted birthday and a sex label. Only sex values "1" and "2" map to a label; any
     * other value gives none. Example: blank city, birthday 0 and sex "0" give an empty string.
     */
    private String buildInfoText(UserFollower follower) {
        StringBuilder sb = new StringBuilder();
        String cityName = follower.getCityname();
        if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(cityName.trim())) {
            sb.append("现居");
            sb.append(TextFormatUtils.formatCityName(cityName));
            sb.append("。");
        }
        String sexText;
        if (TextUtils.equals("1", follower.getSex())) {
            sexText = "男生";
        } else if (TextUtils.equals("2", follower.getSex())) {
            sexText = "女生";
        } else {
            sexText = null;
        }
        long birthday = follower.getBirthdayTimeInMillions();
        // A birthday of 0 counts as unset. In that case only the sex label, if any, forms the
        // second sentence.
        if (birthday != 0) {
            sb.append(CalendarUtils.getAge(birthday)).append("岁");
            sb.append(CommonUtils.formatBirthday(birthday));
            if (TextUtils.isEmpty(sexText)) {
                sb.append("。");
            } else {
                sb.append(sexText).append("。");
            }
        } else if (!TextUtils.isEmpty(sexText)) {
            sb.append(sexText).append("。");
        }
        return sb.toString();
    }

    /**
     * Caches the child views of one row layout.
     */
    private static class FollowerViewHolder {
        View contentLayout;
        View avatarLayout;
        ImageView avatarImg;
        ImageView typeImg;
        TextView nameText;
        TextView infoText;
        View followButton;
        TextView followText;

        public FollowerViewHolder(View itemView) {
            contentLayout = itemView.findViewById(R.id.layout1);
            avatarLayout = itemView.findViewById(R.id.layout2);
            avatarImg = (ImageView) itemView.findViewById(R.id.avatar_img);
            typeImg = (ImageView) itemView.findViewById(R.id.type_img);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            infoText = (TextView) itemView.findViewById(R.id.tv_info);
            followButton = itemView.findViewById(R.id.btn_follow);
            followText = (TextView) itemView.findViewById(R.id.tv_follow);
        }
    }

    /**
     * Implemented by the hosting screen, which decides what each tap does.
     */
    public interface FollowerItemListener {
        void onAvatarClick(String uid);

        void onFollowClick(UserFollower follower);
    }
}
