/*
 * TextView for face text. When notified of detachment, it releases its FaceImageGetter resources.
 * It redraws itself whenever any drawable using it as callback requests invalidation, which is how
 * GIF frames reach the screen.
 */
package com.solmetec.mkzhd.business.detail.comment.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class FaceTextView extends TextView implements View.OnAttachStateChangeListener {

	public FaceTextView(Context context) {
		super(context);
	}

	public FaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onViewAttachedToWindow(View v) {

	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		// Clears the text and stops every collected GIF through FaceImageGetter.release.
		FaceImageGetter.release(this);
	}

	@Override
	public void invalidateDrawable(Drawable drawable) {
		invalidate();
	}
}
