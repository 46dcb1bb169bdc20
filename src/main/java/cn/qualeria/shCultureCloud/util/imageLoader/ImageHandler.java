/*
 * Declares callbacks that receive a downloaded bitmap with its URL and target ImageView, and that
 * recycle a bitmap by URL.
 */
package cn.qualeria.shCultureCloud.util.imageLoader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageHandler {
    public void handlerDownLoadImg(String url,Bitmap bm,ImageView imageView);

    public void recycleImage(String url,Bitmap bmp);
}
