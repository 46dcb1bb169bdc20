/*
 * All methods are synchronized, so the map and the running size mSize stay consistent across
 * loader threads.
 */
package cn.qualeria.shCultureCloud.util.imageLoader;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片内存缓存(LRU),总大小超过可用内存的1/8时移除最久未用的图片,并交给delegate.recycleImage处理。
 */
public class MemoryCache {

	public ImageHandler delegate;
	/**
	 * The true flag orders entries by access, so get moves an entry to the end and iteration
	 * starts from the least recently used.
	 */
	private Map<String, Bitmap> mCache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
	private long mSize = 0;
	/**
	 * Example: a 256 MB heap limit gives a 32 MB cache.
	 */
	private long mLimit = Runtime.getRuntime().maxMemory() / 8;

	public synchronized Bitmap get(String id) {
		return mCache.get(id);
	}

	public synchronized void put(String id, Bitmap bitmap) {
		if (id == null || bitmap == null) return;
		Bitmap old = mCache.put(id, bitmap);
		if (old != null) mSize -= sizeOf(old);
		mSize += sizeOf(bitmap);
		Iterator<Map.Entry<String, Bitmap>> it = mCache.entrySet().iterator();
		// A single bitmap larger than the limit removes every entry, itself included, since it is
		// last in order.
		while (mSize > mLimit && it.hasNext()) {
			Map.Entry<String, Bitmap> e = it.next();
			mSize -= sizeOf(e.getValue());
			it.remove();
			if (delegate != null) delegate.recycleImage(e.getKey(), e.getValue());
		}
	}

	public synchronized void clear() {
		mCache.clear();
		mSize = 0;
	}

	private long sizeOf(Bitmap bitmap) {
		return (long) bitmap.getRowBytes() * bitmap.getHeight();
	}
}
