/*
 * Lists BookBean items with a cover image, a title and a comic count, reusing rows through a
 * ViewHolder kept in each view's tag.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midafen.xmtj.book.bean.BookBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.common.utils.DensityUtils;

public class SelectBookAdapter extends ArrayListAdapter<BookBean> {
	private LayoutInflater inflater2;
	private int imageHeight;
	private int imageWidth;
	
	public SelectBookAdapter(Context context) {
		super(context);
		inflater2=LayoutInflater.from(context);
		// The cover target size is converted once from 120 by 80 dp to pixels for this context's
		// density and reused for every row.
		imageWidth = DensityUtils.dp2px(this.context,120);
		imageHeight= DensityUtils.dp2px(this.context, 80);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater2.inflate(R.layout.mkz_layout_select_book_add_comic_item, null, false);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.book_Iv);
			holder.title = (TextView) convertView.findViewById(R.id.title_tv);
			holder.comicCount = (TextView) convertView.findViewById(R.id.comic_count_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BookBean t = getItem(position);
		holder.title.setText(t.getTitle());
		// The count is shown with the character 部 appended.
		holder.comicCount.setText(t.getComic_count()+"部");

		// Loads the cover with its placeholder drawable, the precomputed pixel size and the suffix
		// passed as the last argument.
		PageImageLoader.load(context,t.getCover(),R.drawable.mkz_bg_loading_img_3_2, holder.cover, imageWidth,imageHeight,false, "!banner-600-x");
		return convertView; 
  }
public class ViewHolder
{
	ImageView cover;
	TextView title;
	TextView comicCount;
}
	
}
