/*
 * Keeps one lazily created instance that looks up cover bitmaps in ImageLoader's memory cache. On
 * a miss it posts a load request to the main thread and returns at once, without waiting.
 */
package com.zendanor.denonaudio.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

/**
 * Cover images by URL for the notification and the widgets, from the image loader's memory cache.
 * A miss returns null and starts loading the image into that cache, so a later call finds it.
 */
public class ImageCache {

	private static ImageCache instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Synchronized, so threads racing on first use all get the same instance.
	 */
	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public Bitmap getBitmap(final String url) {
		final ImageLoader loader = ImageLoader.getInstance();
		// Any cached size of the image will do, and the first one found is returned.
		List<Bitmap> cached = MemoryCacheUtil.findCachedBitmapsForImageUri(url, loader.getMemoryCache());
		if (!cached.isEmpty()) {
			return cached.get(0);
		}
		// The loader is started from the main thread, as it expects; callers may be on a worker.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The listener ignores the result. Every miss posts another load request until the
				// image turns up in the cache.
				loader.loadImage(url, new SimpleImageLoadingListener());
			}
		});
		return null;
	}
}
