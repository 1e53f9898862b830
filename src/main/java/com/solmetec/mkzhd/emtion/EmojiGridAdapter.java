/*
 * Supplies the cells of one emotion grid page from a list of face entries, in two modes chosen by
 * emotionType. When it is 1, each cell is a large centered TextView showing the entry's title, and
 * getItem gives that title. In any other mode, each cell stacks an image loaded with Glide from
 * the entry's url over its title, and getItem gives a "[#id]" token. The grid calls getCount,
 * getView and getItem, and the list and mode are fixed at construction.
 */
package com.solmetec.mkzhd.emtion;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solmetec.mkzhd.common.utils.FaceUtils;

import java.util.List;

/**
 * <pre>
 * 根据表情类型显示文字或图片
 * </pre>
 */

public class EmojiGridAdapter extends BaseAdapter {
    private Context                      context;
    private List<FaceUtils.FaceBean>     faces;
    /**
     * Cell width and height in pixels; an eighth of it is used as padding on each side of the text
     * or image.
     */
    private int                          itemSize;
    private int                          emotionType;

    @Override
    public Object getItem(int position) {
        return getFaceText(position);
    }

    /**
     * @param faces  页面数据
     * @param itemSize  item大小
     * @param emotionType  表情类型
     */
    public EmojiGridAdapter(Context context, List<FaceUtils.FaceBean> faces, int itemSize, int emotionType) {
        this.context = context;
        this.faces = faces;
        this.itemSize = itemSize;
        this.emotionType = emotionType;
    }

    @Override
    public int getCount() {
        return faces.size();
    }

    /**
     * Gives the text a tap on this cell stands for. In mode 1 it is the title itself; in the other
     * mode an entry with id 12 yields "[#12]".
     */
    public String getFaceText(int position) {
        String text;
        if (emotionType == 1) {
            text = faces.get(position).title;
        } else {
            text = "[#"+faces.get(position).id+"]";
        }
        return text;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Mode 1 padding is itemSize/8 per side, so a 96-pixel cell keeps 72 pixels in the middle
        // for the 24sp text.
        if (emotionType == 1) {
            TextView textView = new TextView(context);
            textView.setPadding(itemSize/8,itemSize/8,itemSize/8,itemSize/8);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(Color.BLACK);
            textView.setText(faces.get(position).title);
            textView.setTextSize(24);
            textView.setGravity(Gravity.CENTER);
            view = textView;
        } else {
            // Other modes stack a square image on top and a title sized to its own text below it,
            // both centered horizontally.
            LinearLayout faceLayout  = new LinearLayout(context);
            faceLayout.setOrientation(LinearLayout.VERTICAL);
            faceLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            ImageView faceImg = new ImageView(context);
            faceImg.setPadding(itemSize/8,itemSize/8,itemSize/8,itemSize/8);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
            faceImg.setLayoutParams(layoutParams);

            String title = faces.get(position).title;
            String url = faces.get(position).url;

            // The url gets a fixed suffix appended before Glide loads it into the image view.
            Glide.with(context).load(url + "!face-100").into(faceImg);

            faceLayout.addView(faceImg);

            TextView faceTitle = new TextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            faceTitle.setLayoutParams(params);
            faceTitle.setText(title);
            faceLayout.addView(faceTitle);

            view = faceLayout;
        }
        return view;
    }


}
