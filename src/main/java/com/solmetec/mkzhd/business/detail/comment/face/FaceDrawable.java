/*
 * Stands in for a face image inside Html-built text. Until setDrawable supplies the loaded image,
 * drawing, alpha and colour filter calls are no-ops; afterwards they are passed on to that image.
 */
package com.solmetec.mkzhd.business.detail.comment.face;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Placeholder handed to Html for a face image. It draws nothing until the image has loaded and
 * been set with setDrawable; the bounds are set at the same time so the text lays out again.
 */
public class FaceDrawable extends Drawable {

    /**
     * Null until the image loads; every override checks for null before passing a call on.
     */
    private Drawable drawable;

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // Asks the drawable's callback, normally the hosting view, to redraw, so the image appears
        // once it is set.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // Always reports TRANSLUCENT, whatever the wrapped image is, because the placeholder draws
        // nothing until the image has loaded.
        return PixelFormat.TRANSLUCENT;
    }
}
