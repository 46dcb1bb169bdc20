/*
 * Decodes a local image file on a background thread at a target width of a third of the screen,
 * then on the UI thread sets the ImageView's height so the bitmap keeps its aspect ratio at
 * Image_width. It then passes the bitmap, keyed by file name, to the ImageHandler delegate and
 * shows it.
 */
package cn.qualeria.shCultureCloud.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qualeria.shCultureCloud.util.imageLoader.ImageHandler;

import java.io.File;

public class ImageDownLoadAsyncTask extends AsyncTask<Void, Void, Bitmap> {

	private File mFile;
	private ImageHandler delegate;
	private ImageView imageView;
	private Context context;
	private int Image_width;
	private int screenWidth ;
	public ImageDownLoadAsyncTask(Context context, ImageHandler mDelegate, File file,
								  ImageView imageView, int image_width,
								  int screenWidth) {
		mFile = file;
		this.imageView = imageView;
		this.context = context;
		Image_width = image_width;
		this.delegate = mDelegate;
		this.screenWidth = screenWidth;
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(Void... arg0) {
		Bitmap mBitmap = null;
		try {
			// Target width is screenWidth/3, e.g. 1080 gives 360; any exception is logged and
			// leaves null, so onPostExecute does nothing.
			mBitmap = CommonUtil.decodeBitmapWithOps(mFile.getPath(), screenWidth/3, 0);
		} catch (Exception e) {
			BaseLog.printLog(LogLevel.ERROR, "ImageDownLoadAsyncTask",e.toString());
		}
		return mBitmap;
	}

	public int calculateInSampleSize(BitmapFactory.Options options) {
		//源图片的高度和宽度
		final int outHeight = options.outHeight;
		final int outWidth = options.outWidth;

		// Sample size is the source width over a third of the screen, rounded: width 1440 on a
		// 1080 screen gives 1440/360 = 4.
		return Math.round((float)outWidth/(screenWidth/3));
	}

	public void setLoadtext(TextView loadtext) {

	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (result != null) {
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
					int bitmapHeigt = result.getHeight();
					int bitmapWidth = result.getWidth();
					// Multiplying before dividing keeps integer precision: Image_width 300 with a
					// 400x200 bitmap gives 300*200/400 = 150.
					lp.height = Image_width*bitmapHeigt/bitmapWidth;
			delegate.handlerDownLoadImg(mFile.getName(), result, imageView);
			imageView.setLayoutParams(lp);
			imageView.setImageBitmap(result);
		}

	}
}
