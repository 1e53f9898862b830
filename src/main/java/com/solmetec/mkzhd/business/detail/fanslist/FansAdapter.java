/*
 * Binds ranking rows for a ListView, reusing each row's views through a tag-stored ViewHolder. The
 * rank type is fixed at construction and picks the string format used for every row's score.
 * updateFollowState edits the shown items in place and redraws only when a flag actually changed.
 */
package com.solmetec.mkzhd.business.detail.fanslist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ComicFans;
import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.PageImageLoader;

/**
 * Rows of one comic ranking: place, avatar, user name and the user's score, labelled by the rank
 * type (1 fans activity, 2 monthly-ticket votes, 3 gifts; anything else as fans).
 */
public class FansAdapter extends ArrayListAdapter<ComicFans> {

    /**
     * Fixed for the life of the adapter, so one adapter serves exactly one ranking tab.
     */
    private final int rankType;

    public FansAdapter(Context context, int rankType) {
        super(context);
        this.rankType = rankType;
    }

    /**
     * Sets the follow flag of every row of that user and redraws when one changed.
     */
    public void updateFollowState(String uid, boolean follow) {
        // Does nothing when there are no items or the uid is empty.
        if (items == null || TextUtils.isEmpty(uid)) {
            return;
        }
        boolean changed = false;
        for (ComicFans fans : items) {
            // Only rows whose flag differs count as changed, so repeating a call with the same
            // state does not redraw; a user listed twice is updated in both rows.
            if (uid.equals(fans.getUid()) && fans.isFollow() != follow) {
                fans.setFollow(follow);
                changed = true;
            }
        }
        if (changed) {
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is given; recycled rows bring their
        // ViewHolder back through the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_comic_fans_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ComicFans fans = getItem(position);
        // The server rank is used when given; otherwise the row's place in the list.
        int rank = fans.getRank() > 0 ? fans.getRank() : position + 1;
        holder.rankText.setText(String.valueOf(rank));
        // The avatar URL gets a size suffix before loading, and the default avatar is shown when
        // it cannot be loaded.
        PageImageLoader.load(context, PageImageLoader.appendSuffixForUrl(fans.getAvatar(), "!avatar-100"),
                holder.avatarImage, 0, R.drawable.mkz_default_avatar);
        holder.nameText.setText(fans.getUsername());
        int format;
        switch (rankType) {
            case 2:
                format = R.string.mkz_fans_rank_ticket_format;
                break;
            case 3:
                format = R.string.mkz_fans_rank_gift_format;
                break;
            case 1:
            default:
                format = R.string.mkz_fans_rank_active_format;
                break;
        }
        // The score is formatted into the string picked by the switch above, so each tab labels
        // the same number differently.
        holder.countText.setText(context.getString(format, fans.getScore()));
        return convertView;
    }

    private static final class ViewHolder {
        final TextView rankText;
        final ImageView avatarImage;
        final TextView nameText;
        final TextView countText;

        ViewHolder(View itemView) {
            rankText = (TextView) itemView.findViewById(R.id.fans_rank);
            avatarImage = (ImageView) itemView.findViewById(R.id.fans_avatar);
            nameText = (TextView) itemView.findViewById(R.id.fans_name);
            countText = (TextView) itemView.findViewById(R.id.fans_count);
        }
    }
}
