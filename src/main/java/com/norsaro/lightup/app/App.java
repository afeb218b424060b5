/*
 * Application subclass that builds process-wide objects once in onCreate and exposes them through
 * static getters: the application context and label, a Volley request queue with a shared retry
 * policy, three Roboto typefaces, the DAO factory, the image loader and analytics. Every static
 * accessor depends on onCreate having run; called earlier, they find these fields still null. The
 * version helpers query the package manager for a given package name and fall back to a default
 * when it is not installed.
 */
package com.norsaro.lightup.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.norsaro.lightup.R;
import com.norsaro.lightup.database.DaoFactory;
import com.norsaro.lightup.google.analytics.AnalyticsManager;
import com.norsaro.lightup.model.Version;
import com.norsaro.lightup.net.ImageLoader;
import com.norsaro.lightup.net.URLFactory;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class App extends Application {

	/**
	 * Socket timeout for every queued request: 1000 * 90 = 90000 ms, i.e. 90 seconds.
	 */
	public static final int REQUEST_TIMEOUT_MS = 1000 * 90;
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
	private static Context context;
	private static String appName;
	private static RequestQueue sRequestQueue;
	private static DefaultRetryPolicy sRequestRetryPolicy;
	private static Typeface sTitleTypeface;
	private static Typeface sContentTypeface;
	private static Typeface sBoldTypeface;

	public static Context getContext() {
		return context;
	}

	public static String getAppName() {
		return appName;
	}

	/**
	 * Tags the request with the application label, so all requests queued through this overload
	 * share one tag.
	 */
	public static RequestQueue addRequestQueue(Request<?> request) {
		return addRequestQueue(request, getAppName());
	}

	public static RequestQueue addRequestQueue(Request<?> request, String tag) {
		request.setRetryPolicy(sRequestRetryPolicy);
		request.setTag(tag);
		sRequestQueue.add(request);
		return sRequestQueue;
	}

	/**
	 * Cancels every queued request whose full URL contains the endpoint's value as a substring, so
	 * URLs with a query string or a longer path under the same prefix match too.
	 */
	public static void cancelAllRequestQueue(final URLFactory.URL url) {
		sRequestQueue.cancelAll(new RequestQueue.RequestFilter() {

			@Override
			public boolean apply(Request<?> request) {
				return request.getUrl().contains(url.getValue());
			}
		});
	}

	public static int getDeviceWidth() {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public static int getDeviceHeight() {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}

	public static Typeface getTitleTypeface() {
		return sTitleTypeface;
	}

	public static Typeface getContentTypeface() {
		return sContentTypeface;
	}

	public static Typeface getBoldTypeface() {
		return sBoldTypeface;
	}

	public static Cache getCache() {
		return sRequestQueue.getCache();
	}

	@Override
	public void onCreate() {
		context = getApplicationContext();
		appName = getApplicationName();
		sRequestQueue = Volley.newRequestQueue(getApplicationContext());
		// Zero retries with backoff multiplier 1.0: each request is tried once and fails after 90
		// seconds without a response.
		sRequestRetryPolicy = new DefaultRetryPolicy(REQUEST_TIMEOUT_MS, 0, 1.0f);
		sTitleTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		sContentTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		sBoldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		DaoFactory.getInstance().initializer(getApplicationContext());
		initializerImageLoader();
		AnalyticsManager.getInstance().initializer(getApplicationContext(), PROPERTY_ID);
		VolleyLog.DEBUG = false;
		setTheme(R.style.AppTheme);
	}

	private void initializerImageLoader() {
		DisplayImageOptions displayImageOptions = ImageLoader.buildDisplayImageOptions();
		// Image loader: 10 threads at priority NORM_PRIORITY - 2 = 3, newest task served first
		// (LIFO), an unbounded disk cache in the app cache directory, and an LRU memory cache of 5
		// * 1024 * 1024 = 5242880 bytes keeping only one size per image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(displayImageOptions).threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(10)

				.diskCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(context)))
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(5 * 1024 * 1024)).tasksProcessingOrder(QueueProcessingType.LIFO)

				.build();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
	}

	/**
	 * Resolves the label resource from the application info; a label given as a literal string
	 * leaves labelRes at 0, and getString(0) throws Resources.NotFoundException.
	 */
	private String getApplicationName() {
		Context applicationContext = getApplicationContext();
		return getString(applicationContext.getApplicationInfo().labelRes);
	}

	/**
	 * Returns an empty string when the package is not found.
	 */
	public static String getVersionName(String packageName) {
		String ret = "";
		try {
			PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(packageName, 0);
			ret = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ret;
	}

	/**
	 * Returns -1 when the package is not found.
	 */
	public static int getVersionCode(String packageName) {
		int ret = -1;
		try {
			PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(packageName, 0);
			ret = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ret;
	}

	/**
	 * Builds a Version of type "android" from the package's code and name; returns null when the
	 * package is not found, which the version check then treats as valid.
	 */
	public static Version getVersion(String packageName) {
		Version ret = null;
		try {
			PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(packageName, 0);
			ret = new Version("android", packageInfo.versionCode, packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ret;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installs the secondary dex files as soon as the base context is attached, before
		// onCreate uses classes that may live in them.
		MultiDex.install(this);
	}

}
