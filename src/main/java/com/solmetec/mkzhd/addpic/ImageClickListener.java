/*
 * Single-method callback; since both arguments may be null, implementations check them before use.
 */
package com.solmetec.mkzhd.addpic;

import android.net.Uri;
import android.widget.ImageView;

/**
 * Called when an attached picture is tapped, with the view showing it and its Uri. Upload
 * callers reuse it as a plain "done" signal and pass nulls.
 */
public interface ImageClickListener {
    void onImageClick(ImageView view, Uri uri);
}
