/*
 * Keeps a static reference to the running application, sets up the shared image loader and the
 * crash handler at startup, and frees the loader's memory cache when the system runs low on
 * memory.
 */
package com.garvinor.oversea.app;

import android.app.Application;
import android.widget.ImageView;

import com.garvinor.oversea.utils.CrashHandler;
import com.garvinor.oversea.view.ImageLoaderUtil;

public class MyApplication extends Application{
	/**
	 * 单例对象
	 */
	private static MyApplication instance;
	public ImageLoaderUtil imageLoaderUtil;
	
	public static MyApplication getInstance() {
		return MyApplication.instance;
	}
	
	//在程序入口中初始化ImageLoader
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Until this runs, getInstance returns null; callers such as AppStartActivity rely on
		// Application.onCreate finishing before any activity starts.
		instance = this;
		imageLoaderUtil = ImageLoaderUtil.getInstance(getApplicationContext());
		this.initCrashHandler();
	}
	

	/**
	 * 初始化全局异常捕获器
	 */
	private void initCrashHandler() {
		CrashHandler.getInstance().init(this);
		CrashHandler.getInstance().setCrashFilePrefix("EShop-Crash");
	}
	
	/**
	 * 加载图片总接口
	 * @param imagePath
	 * @param imgView
	 */
	public void displayImage (String imagePath, ImageView imgView) {
		imageLoaderUtil.displayImage(imagePath, imgView);
	}
	
	@Override
	public void onLowMemory() {
		 super.onLowMemory();
		 imageLoaderUtil.getImageLoader().clearMemoryCache();
		 System.gc();
	}
}
