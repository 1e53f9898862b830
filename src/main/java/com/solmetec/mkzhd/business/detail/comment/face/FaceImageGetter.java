/*
 * Supplies face images to Html.fromHtml. Each image source gets an empty FaceDrawable returned at
 * once, while Glide loads the picture into a target that later fills that drawable and sets the
 * TextView's text again so it redraws. The getter stores itself under a keyed tag on its TextView,
 * so the static helpers can find it from the view alone to stop, restart or release the animated
 * GIFs it collected. GIF sources load as looping GifDrawables, other sources as Bitmaps, and both
 * are shown 25 dp square.
 */
package com.solmetec.mkzhd.business.detail.comment.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.umeng.umzid.cache.PageImageLoader;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.common.utils.DensityUtils;

import java.util.HashSet;
import java.util.Set;

public class FaceImageGetter implements Html.ImageGetter{
	private RequestManager requestManager;
	private final TextView textView;
	//保存gif图动画
	private Set<GifDrawable> gifDrawables;
	/**
	 * Every target started by getDrawable is added here and stays referenced by the getter.
	 */
	private Set<SimpleTarget> pendingTargets;

	/**
	 * Returns null for a null view or for one that never had a getter constructed on it; the cast
	 * assumes only a FaceImageGetter is stored under that key.
	 */
	public static FaceImageGetter getImageGetter(View view) {
		if (view == null) {
			return null;
		}

		FaceImageGetter getter = null;
		Object tag = view.getTag(R.id.mkz_face_image_flag);
		if (tag != null) {
			getter = (FaceImageGetter) tag;
		}

		return getter;
	}

	/**
	 * Stops every collected GIF and detaches it from the view so its frame updates no longer reach
	 * it; startAnimations reverses both steps.
	 */
	public static void stopAnimations(TextView textView) {
		FaceImageGetter imageGetter = getImageGetter(textView);
		if (imageGetter != null && imageGetter.gifDrawables != null) {
			Set<GifDrawable> gifDrawables = imageGetter.gifDrawables;
			for (GifDrawable gifDrawable : gifDrawables) {
				if (gifDrawable != null) {
					gifDrawable.stop();
					gifDrawable.setCallback(null);
				}
			}
		}
	}

	public static void startAnimations(TextView textView) {
		FaceImageGetter imageGetter = getImageGetter(textView);
		if (imageGetter != null && imageGetter.gifDrawables != null) {
			Set<GifDrawable> gifDrawables = imageGetter.gifDrawables;
			for (GifDrawable gifDrawable : gifDrawables) {
				if (gifDrawable != null) {
					// The callback is attached before start so the first frames already invalidate
					// the view.
					gifDrawable.setCallback(textView);
					gifDrawable.start();
				}
			}
		}
	}

	public static void release(TextView textView) {
		FaceImageGetter imageGetter = getImageGetter(textView);
		// Clearing the text drops the image spans that draw the face drawables before their GIFs
		// are stopped.
		textView.setText(null);
		if (imageGetter != null) {
			releaseGifs(imageGetter.gifDrawables);
			clearTargets(imageGetter.pendingTargets, textView.getContext());
			textView.setTag(null);
		}
	}

	private static void releaseGifs(Set<GifDrawable> gifDrawables) {
		if (gifDrawables != null) {
			for (GifDrawable gifDrawable : gifDrawables) {
				if (gifDrawable != null) {
					gifDrawable.stop();
					gifDrawable.setCallback(null);
				}
			}
			// Once the set is emptied, a later startAnimations finds nothing to restart.
			gifDrawables.clear();
		}
	}

	private static void clearTargets(Set<SimpleTarget> simpleTargets, Context context) {
		if (simpleTargets != null) {
		    for (SimpleTarget simpleTarget : simpleTargets) {
            }
		}
	}

	public FaceImageGetter(RequestManager requestManager, TextView textView) {
		this.requestManager = requestManager;
		this.textView = textView;
		pendingTargets = new HashSet<>();
		gifDrawables = new HashSet<>();
		// Registering under the face tag key is what lets getImageGetter and the static helpers
		// find this getter; a second getter built on the same view replaces the first.
		textView.setTag(R.id.mkz_face_image_flag, this);
	}

	@Override
	public Drawable getDrawable(String url) {
		// The returned drawable stays empty until a target fills it, so the span is laid out empty
		// first.
		FaceDrawable faceDrawable = new FaceDrawable();

		RequestBuilder requestBuilder;
		SimpleTarget target;
		if (isGif(url)) {
			// GIFs go through buildUrl with Glide's resource disk cache, while bitmaps only have
			// the suffix appended; both request the same "!face-100" suffix.
			requestBuilder = requestManager.asGif().load(PageImageLoader.buildUrl(url, "!face-100", false))
					.apply(PageImageLoader.defaultOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE));
			target = new FaceGifTarget(faceDrawable);
		} else {
			requestBuilder = requestManager.asBitmap().load(PageImageLoader.appendSuffixForUrl(url, "!face-100"));
			target = new FaceBitmapTarget(faceDrawable);
		}

		pendingTargets.add(target);

		requestBuilder.into(target);

		return faceDrawable;
	}

	private static boolean isGif(String url) {
		// Case-sensitive check on the end of the string: "smile.gif" matches, while "smile.GIF"
		// and "smile.gif?x=1" do not.
		return url.endsWith("gif");
	}

	private final class FaceBitmapTarget extends SimpleTarget<Bitmap> {

		private final FaceDrawable drawableHolder;

		private FaceBitmapTarget(FaceDrawable drawableHolder) {
			this.drawableHolder = drawableHolder;
		}

		@Override
		public void onResourceReady(Bitmap resource, Transition transition) {
			showBitmap(resource, transition);
		}

		public void showBitmap(Bitmap resource, Transition<? super Bitmap> transition) {
			Drawable drawable = new BitmapDrawable(textView.getResources(), resource);
			// dp2px converts 25 dp to pixels for the current screen density.
			int sideLen25 = DensityUtils.dp2px(textView.getContext(), 25f);
			//宽高均为25dp
			Rect bounds = new Rect(0, 0, sideLen25, sideLen25);
			drawable.setBounds(bounds);

			drawableHolder.setBounds(bounds);
			drawableHolder.setDrawable(drawable);
			// Setting the same text again makes the view rebuild its spans with the new bounds;
			// the invalidate call then redraws it.
			textView.setText(textView.getText());
			textView.invalidate();
		}
	}

	private final class FaceGifTarget extends SimpleTarget<GifDrawable> {

		private final FaceDrawable drawableHolder;

		private FaceGifTarget(FaceDrawable drawableHolder) {
			this.drawableHolder = drawableHolder;
		}

		@Override
		public void onResourceReady(GifDrawable resource, Transition transition) {
			showGif(resource, transition);
		}

		@Override
		public void onLoadStarted(Drawable placeholder) {
			super.onLoadStarted(placeholder);
		}

		@Override
		public void onLoadFailed(Drawable errorDrawable) {
			super.onLoadFailed(errorDrawable);
		}

		public void showGif(GifDrawable resource, Transition<? super GifDrawable> transition) {
			int sideLen25 = DensityUtils.dp2px(textView.getContext(), 25f);
			Rect bounds = new Rect(0, 0, sideLen25, sideLen25);
			resource.setBounds(bounds);

			drawableHolder.setBounds(bounds);
			drawableHolder.setDrawable(resource);

			//表情Drawable图标动画
			gifDrawables.add(resource);
			resource.setCallback(textView);
			resource.start();
			// The loop count is set after start; the text is then set again, as for bitmaps.
			resource.setLoopCount(GifDrawable.LOOP_FOREVER);

			textView.setText(textView.getText());
			textView.invalidate();
		}

		@Override
		public void onLoadCleared(Drawable placeholder) {
			// A GIF placeholder is stopped before Glide clears the target.
			if (placeholder instanceof GifDrawable) {
				((GifDrawable) placeholder).stop();
			}
			super.onLoadCleared(placeholder);
		}
	}
}
