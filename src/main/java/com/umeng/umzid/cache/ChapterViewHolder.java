/*
 * Looks up every child view of a chapter row once, when the holder is created, so ChapterAdapter
 * can bind through these package-private final fields without searching the view tree again. The
 * grid path uses only the icons, number text and root; the list paths also use the date, download
 * text, nested layouts and cover views. A lookup that finds no view leaves its field null.
 */
package com.umeng.umzid.cache;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.common.views.ShadowLayout;

public class ChapterViewHolder extends RecyclerView.ViewHolder {
    final ImageView leftImage;
    final ImageView rightImage;
    final ImageView rightDownImage;
    final TextView numText;
    final FrameLayout root;
    final TextView rightDownText;
    final TextView timeText;
    final LinearLayout topLayout;
    final LinearLayout bottomLayout;

    final ImageView coverImage;
    final RelativeLayout rootParent;
    final ShadowLayout coverImageParent;

    public ChapterViewHolder(View view) {
        super(view);
        leftImage = (ImageView) view.findViewById(R.id.left_image);
        rightImage = (ImageView) view.findViewById(R.id.right_image);
        rightDownImage = (ImageView) view.findViewById(R.id.right_down_image);
        numText = (TextView) view.findViewById(R.id.num);
        root = (FrameLayout) view.findViewById(R.id.root);
        rightDownText = (TextView) view.findViewById(R.id.right_down_text);
        timeText = (TextView) view.findViewById(R.id.time);
        coverImage = (ImageView) view.findViewById(R.id.cover_image);
        rootParent = (RelativeLayout) view.findViewById(R.id.root_parent);

        topLayout = (LinearLayout) view.findViewById(R.id.top_layout);
        bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
        coverImageParent = (ShadowLayout) view.findViewById(R.id.cover_image_parent);
    }
}
