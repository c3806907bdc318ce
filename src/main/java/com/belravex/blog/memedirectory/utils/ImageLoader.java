package com.belravex.blog.memedirectory.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from memory, then from the cache folder (file named url.hashCode()), then from
 * the web. Large images are decoded scaled down to about widthImage px (<= 0: not scaled).
 */
public class ImageLoader {

	// Shared by every loader; downloads never run on the UI thread
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap b) {
			return b.getRowBytes() * b.getHeight();
		}
	};
	// The url last asked for each view, so a recycled view gets only its own image
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	// May be built on a background thread: bound to the main looper, not the current one
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;
	private final int widthImage;

	public ImageLoader(Context context, int widthImage) {
		cacheDir = context.getCacheDir();
		this.widthImage = widthImage;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageDrawable(null);
		executor.execute(new Runnable() {
			public void run() {
				if (!url.equals(imageViews.get(imageView)))
					return;
				final Bitmap bmp = getBitmapNow(url);
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(bmp);
					}
				});
			}
		});
	}

	/**
	 * The bitmap at once, downloading it in the calling thread if needed. Null on failure.
	 */
	public Bitmap getBitmapNow(String url) {
		Bitmap b = memoryCache.get(url);
		if (b != null)
			return b;
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		try {
			if (!f.exists()) {
				// Written to a temporary file first so no one decodes a half-written image
				File tmp = File.createTempFile("img", null, cacheDir);
				ImgDownloader.save(url, tmp);
				tmp.renameTo(f);
			}
			b = decodeFile(f);
			if (b != null)
				memoryCache.put(url, b);
			return b;
		} catch (Throwable e) {
			// OutOfMemoryError included
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decodes f; wider than twice widthImage it is subsampled by powers of 2.
	 */
	private Bitmap decodeFile(File f) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		if (widthImage > 0) {
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getPath(), o);
			int scale = 1;
			while (o.outWidth / (scale * 2) >= widthImage)
				scale *= 2;
			o = new BitmapFactory.Options();
			o.inSampleSize = scale;
		}
		return BitmapFactory.decodeFile(f.getPath(), o);
	}

	public void clearCache() {
		memoryCache.evictAll();
		File[] files = cacheDir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}
}
