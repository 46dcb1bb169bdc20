/*
 * Builds process-wide state in onCreate: the activity manager, settings, screen metrics, an image
 * loader sized from those metrics, the local database and a configured location client. Other code
 * reads these public fields, so they are only usable after onCreate has run. Location is driven
 * through startLoctionScan and stopLoctionScan, and onTerminate releases the image loader.
 */
package cn.qualeria.shCultureCloud;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.qualeria.shCultureCloud.dto.SunActivity;
import cn.qualeria.shCultureCloud.dto.User;
import cn.qualeria.shCultureCloud.dto.Venues;
import cn.qualeria.shCultureCloud.util.BaseLog;
import cn.qualeria.shCultureCloud.util.LogLevel;
import cn.qualeria.shCultureCloud.util.Setting;
import cn.qualeria.shCultureCloud.util.db.DatabaseHelper;
import cn.qualeria.shCultureCloud.util.imageLoader.ImageLoader;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.PrintStream;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {

	/**
	 * 自定义Activity栈管理
	 */
	public MyActivityManager mActivityManager;
	/**
	 * 配置文件
	 */
	public Setting mSetting;
	/**
	 * 密度
	 */
	public float density;
	/**
	 * 屏幕宽度
	 */
	public int screenWidth;
	/**
	 * 屏幕高度
	 */
	public int screenHight;
	/**
	 * 图片显示框高度
	 */
	public int listImageHeight;
	/**
	 * 用户头像大小
	 */
	public static int faceSize;
	
	/**
	 * 获取本地图片路径
	 */
	public static final String PHOTO_SAVE_PATH =  "/mnt/sdcard/DCIM/Camera/";
	/**
	 * 图片加载工具类
	 */
	public ImageLoader mImageLoader;
	/**
	 * 本地数据库
	 */
	public DatabaseHelper mDatabaseHelper;
	
	private String systemOutTAG = "测试";
	
	/**
	 * 定位工具类
	 */
	public LocationClient mLocationClient;
	public boolean isLoadingMyLocal;
	/**
	 * Not set in onCreate, so these stay null until assigned.
	 */
	public List<Venues> mapVenues;
	public User loginUser;

	//用来临时存储某个活动的缓存数据
	public Map<String, List<SunActivity>> allSunActs;

	
	@Override
	public void onCreate() {
		mActivityManager = MyActivityManager.getInstance();
		mSetting = Setting.newIntance(this);
		// Only println(String) is overridden, so those lines go to BaseLog at INFO under the
		// systemOutTAG tag; other print calls still reach the wrapped stream.
		System.setOut(new PrintStream(System.out){
			@Override
			public synchronized void println(String str) {
				BaseLog.printLog(LogLevel.INFO, systemOutTAG,str);
			}
		});
		//初始化屏幕宽高和密度
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);   
		DisplayMetrics dm = new DisplayMetrics();   
		wm.getDefaultDisplay().getMetrics(dm);   
		density = dm.density;
		screenWidth = dm.widthPixels;
		screenHight = dm.heightPixels;
		// On a 1080x1920 screen the list image is 1920/8 = 240 px high, faceSize is 1080/6 = 180
		// px, and the image loader below gets 1080*2/3 = 720 by 240.
		listImageHeight = screenHight / 8;
		faceSize = screenWidth / 6;
		mImageLoader = new ImageLoader(getApplicationContext(),Setting.cacheDir,screenWidth * 2 / 3,listImageHeight); 
		mDatabaseHelper = new DatabaseHelper(this);
		
		//初始化定位
		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setProdName("cultureCloud");
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setPriority(2);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocationClient.setLocOption(option);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		clearDataCache();
	}

	
	/**
	 * 
	 * @Description 清除应用缓存
	 * @return void
	 */
	public void clearDataCache(){
		mActivityManager = null;
		// The cache is cleared before the loader is destroyed, and the field is nulled only after
		// both, so both calls reach a live loader.
		mImageLoader.clearCache();
		mImageLoader.destroyLoader();
		mImageLoader = null;
		System.gc();
	}
	
	
	/**
	 * 
	 * @Description  开始定位
	 * @param mBDLocationListener
	 * @return void
	 */
	public void startLoctionScan(BDLocationListener mBDLocationListener){
		mLocationClient.registerLocationListener(mBDLocationListener);
		// Each call registers the listener again; an already started client is asked for a fresh
		// fix instead of being started a second time.
		if(mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}else {
			mLocationClient.start();
		}
		
	}

	/**
	 * 
	 * @Description 停止定位
	 * @param mBDLocationListener
	 * @return void
	 */
	public void stopLoctionScan(BDLocationListener mBDLocationListener){
		mLocationClient.unRegisterLocationListener(mBDLocationListener);
		// stop() halts the client itself, so any other registered listeners also stop receiving
		// locations.
		mLocationClient.stop();
	}
}
