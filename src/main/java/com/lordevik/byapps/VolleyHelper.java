/*
 * Keeps one process-wide Volley ImageLoader, created on first request, whose queue is bound to the
 * application context and whose bitmaps are kept in a small in-memory LRU cache keyed by URL.
 */
package com.lordevik.byapps;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyHelper {
	private static VolleyHelper instance;

	private final ImageLoader imageLoader;

	private VolleyHelper(Context context) {
		// sizeOf is not overridden, so the limit counts entries: at most 20 bitmaps, whatever
		// their size, and the least recently used goes first.
		final LruCache<String, Bitmap> cache = new LruCache<>(20);
		imageLoader = new ImageLoader(Volley.newRequestQueue(context), new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static synchronized VolleyHelper getInstance(Context context) {
		if (instance == null) {
			// Storing the application context keeps the singleton from holding an activity alive.
			instance = new VolleyHelper(context.getApplicationContext());
		}
		return instance;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
