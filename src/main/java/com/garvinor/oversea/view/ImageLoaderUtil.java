/*
 * Creates one Universal Image Loader setup on first use, with the library's default configuration
 * and display options that cache in memory and on disk. It then displays image paths into
 * ImageViews with those options, or exposes the loader directly.
 */
package com.garvinor.oversea.view;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载（Universal Image Loader）
 */
public class ImageLoaderUtil {
	private static ImageLoaderUtil instance;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private ImageLoaderUtil(Context context) {
		imageLoader = ImageLoader.getInstance();
		// Runs only once per process, because the constructor runs only on the first getInstance
		// call.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * The first caller's context configures the loader. Contexts passed on later calls are
	 * ignored.
	 */
	public static ImageLoaderUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoaderUtil(context);
		}
		return instance;
	}

	public void displayImage(String imagePath, ImageView imgView) {
		imageLoader.displayImage(imagePath, imgView, options);
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
