/*
 * Requests each image through the ImageLoader singleton with memory and disk caching and sets the
 * bitmap on the target MyImageView only if that view still expects the same url. The view's url
 * must be recorded with setImageCache before setDrawableCache, or the match fails and the bitmap
 * is dropped.
 */
package com.ellaza.android.carnet.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads images by URL through the application's image loader (memory and disk cached) and puts
 * them on MyImageViews.
 */
public class ImageCache {

	/**
	 * One options object is shared by every load of this cache.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public ImageCache(Context context) {
	}

	/**
	 * The image is set on the main thread, and only if the view still waits for url.
	 */
	public void setDrawableCache(final String url, final MyImageView view) {
		ImageLoader.getInstance().loadImage(url, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View v,
							Bitmap bitmap) {
						// If the view has since been given another url, or none, equals returns
						// false and the late bitmap is discarded.
						if (bitmap != null && url.equals(view.getUrl())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
	}
}
