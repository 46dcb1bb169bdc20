/*
 * Stateless helpers for phone validation, URL encoding, sampled bitmap decoding, spherical
 * distance, and display strings for times and distances.
 */
package cn.qualeria.shCultureCloud.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {

	/**
	 * 大陆手机号:11位,以13~19开头
	 */
	public static boolean isPhoneNumber(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * URL编码为UTF-8,失败返回null
	 */
	public static String transformStringToUtf8(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			BaseLog.printLog(LogLevel.ERROR, "CommonUtil", e.toString());
			return null;
		}
	}

	/**
	 * 按目标宽高采样解码图片,宽或高为0时不以其为限。采样后两边仍不小于目标。
	 */
	public static Bitmap decodeBitmapWithOps(String path, int width, int height) {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		// The first pass reads only the image size, without allocating pixels.
		ops.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, ops);
		int sample = Integer.MAX_VALUE;
		if (width > 0) sample = ops.outWidth / width;
		if (height > 0) sample = Math.min(sample, ops.outHeight / height);
		// Example: a 3000 by 2000 photo with target 800 by 800 gives 3 and 2, so the sample is 2;
		// both limits at 0, or an image smaller than the target, gives 1.
		ops.inSampleSize = Math.max(1, sample == Integer.MAX_VALUE ? 1 : sample);
		ops.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, ops);
	}

	/**
	 * 解码拍照文件,缩小到约800像素以免内存溢出
	 */
	public static Bitmap decodeFile(File file) {
		return decodeBitmapWithOps(file.getPath(), 800, 800);
	}

	/**
	 * 两点间球面距离(米)
	 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1), radLat2 = Math.toRadians(lat2);
		// Haversine formula: a and b are the sines of half the latitude and longitude differences,
		// and 6378137 m is the radius used for the earth.
		double a = Math.sin((radLat1 - radLat2) / 2), b = Math.sin(Math.toRadians(lng1 - lng2) / 2);
		double h = a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b;
		// min(1, ...) keeps rounding error from passing a value above 1 to asin.
		return 2 * 6378137.0 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/**
	 * 距今的简短时间描述:刚刚、x分钟前、x小时前,更早显示日期
	 */
	public static String getReflashTime(Date date) {
		if (date == null) return "";
		// A date in the future gives a negative count and shows as 刚刚; 90 minutes gives 1小时前.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) return "刚刚";
		if (minutes < 60) return minutes + "分钟前";
		if (minutes < 24 * 60) return minutes / 60 + "小时前";
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/**
	 * 距离格式化:不足1公里显示米(850m),否则保留一位小数的公里(1.2km)
	 */
	public static String formatDistanceStr(double distance) {
		// Rounding happens after the 1000 test, so 999.6 shows as 1000m.
		if (distance < 1000) return Math.round(distance) + "m";
		return String.format(Locale.US, "%.1fkm", distance / 1000);
	}
}
