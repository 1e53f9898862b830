/*
 * Binds timeline events into rows, each showing one avatar, the event's content and its comic
 * title. The avatar URL is fixed when the adapter is built, so every row shows the same picture,
 * and only text comes from each event. Views are reused from convertView and looked up by ID on
 * each bind.
 */
package com.solmetec.mkzhd.business.user.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.PageImageLoader;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.UserActiveEvent;

/**
 * Rows of a user's timeline on their home page: the user's avatar, what they did, and the comic
 * it was about.
 */
class UserActivityAdapter extends ArrayListAdapter<UserActiveEvent> {
    /**
     * One URL for all rows, given by the creator. Events are never asked for an avatar.
     */
    private final String avatarUrl;

    UserActivityAdapter(Context context, String avatarUrl) {
        super(context);
        this.avatarUrl = avatarUrl;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only inflated when there is no view to reuse. Every field is set on each bind, so a
        // reused row carries nothing over.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_user_activity_item, parent, false);
        }
        UserActiveEvent event = getItem(position);
        // A default avatar drawable is used while loading, and whenever the load gives no image.
        PageImageLoader.load(context, PageImageLoader.appendSuffixForUrl(avatarUrl, "!avatar-100"),
                R.drawable.mkz_default_avatar, (ImageView) convertView.findViewById(R.id.avatar_img));
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(event.getContent());
        ((TextView) convertView.findViewById(R.id.comic_name)).setText(event.getComicTitle());
        return convertView;
    }
}
