/*
 * Clips drawing to a circle centred in the view with a radius of half the shorter side; a 100 by
 * 60 view gets radius 30.
 */
package cn.qualeria.shCultureCloud.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像:按视图内切圆裁剪后再绘制图片
 */
public class RoundImageView extends ImageView {

	private final Path mClipPath = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		mClipPath.reset();
		mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// save and restore limit the clip to this image's own drawing.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
