/*
 * Loads images off the main thread and shows them in ImageViews. displayImage records which url
 * each view wants, then either shows a memory-cached bitmap at once or shows the placeholder and
 * queues a load on the worker threads. loadBitmap decodes local paths directly and, for web urls,
 * downloads into a file cache first. The result goes into MemoryCache and is shown on the main
 * thread only if the view still wants that url.
 */
package cn.qualeria.shCultureCloud.util.imageLoader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import cn.qualeria.shCultureCloud.R;
import cn.qualeria.shCultureCloud.util.BaseLog;
import cn.qualeria.shCultureCloud.util.CommonUtil;
import cn.qualeria.shCultureCloud.util.LogLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片(http/https地址或本地路径),先查内存缓存,再查cacheDir中的文件缓存,最后下载。
 * 加载时显示defaultpic;图片按构造时的宽高采样。
 */
public class ImageLoader {

	private Resources mResources;
	private File mCacheDir;
	private int mWidth, mHeight;
	private MemoryCache mMemoryCache = new MemoryCache();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Three worker threads, so at most three loads run at once.
	 */
	private ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	// 每个ImageView最后请求的url,复用的View只显示最后一次请求的图片
	private Map<ImageView, String> mViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context, File cacheDir, int width, int height) {
		mResources = context.getResources();
		mCacheDir = cacheDir;
		mWidth = width;
		mHeight = height;
		if (!mCacheDir.exists()) mCacheDir.mkdirs();
	}

	/**
	 * @param isBackground true设为View的背景,false设为ImageView的图片(src)
	 */
	public void displayImage(final String url, final ImageView imageView, final boolean isBackground) {
		// Recorded first, so an earlier request still running for a reused view sees a different
		// url and drops its result.
		mViews.put(imageView, url);
		Bitmap bitmap = url == null ? null : mMemoryCache.get(url);
		if (bitmap != null) {
			show(imageView, bitmap, isBackground);
			return;
		}
		if (isBackground) imageView.setBackgroundResource(R.drawable.defaultpic);
		else imageView.setImageResource(R.drawable.defaultpic);
		if (url == null) return;
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Skips work for views that asked for another url while this task waited in the
				// queue.
				if (!url.equals(mViews.get(imageView))) return;
				final Bitmap bm = loadBitmap(url);
				if (bm == null) return;
				mMemoryCache.put(url, bm);
				// Views may only be changed on the main thread, hence the post through the
				// main-looper handler.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(mViews.get(imageView))) show(imageView, bm, isBackground);
					}
				});
			}
		});
	}

	private void show(ImageView imageView, Bitmap bitmap, boolean isBackground) {
		if (isBackground) imageView.setBackground(new BitmapDrawable(mResources, bitmap));
		else imageView.setImageBitmap(bitmap);
	}

	private Bitmap loadBitmap(String url) {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			return CommonUtil.decodeBitmapWithOps(url, mWidth, mHeight);
		}
		// The cache file name is the url's hash code, so the same url maps to the same file across
		// runs.
		File file = new File(mCacheDir, String.valueOf(url.hashCode()));
		if (!file.exists()) {
			// The download goes to a .tmp file that is renamed on success, so an interrupted
			// download is never read as a cached image.
			File tmp = new File(mCacheDir, file.getName() + ".tmp");
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(tmp);
				byte[] buf = new byte[8192];
				for (int n; (n = is.read(buf)) != -1;) os.write(buf, 0, n);
				os.close();
				is.close();
				conn.disconnect();
				tmp.renameTo(file);
			} catch (IOException e) {
				// On failure the partial file is deleted and null is returned, leaving the
				// placeholder in place.
				tmp.delete();
				BaseLog.printLog(LogLevel.ERROR, "ImageLoader", url + " " + e);
				return null;
			}
		}
		return CommonUtil.decodeBitmapWithOps(file.getPath(), mWidth, mHeight);
	}

	/**
	 * 清空内存缓存和文件缓存
	 */
	public void clearCache() {
		mMemoryCache.clear();
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File f : files) f.delete();
		}
	}

	/**
	 * 停止加载线程,之后不能再使用
	 */
	public void destroyLoader() {
		mExecutor.shutdownNow();
		mViews.clear();
	}
}
