/*
 * Lets the user pan the image with one finger and pinch-zoom with two by editing one Matrix: each
 * gesture starts from a saved copy in mSavedMatrix and rebuilds mMatrix from it on every move, so
 * movement is measured from the gesture start rather than summed step by step.
 */
package cn.qualeria.shCultureCloud.ui.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可单指拖动、双指缩放的ImageView。初始按居中适应显示,第一次触摸时转为矩阵模式。
 */
public class DragImageView extends ImageView {

	private static final int NONE = 0, DRAG = 1, ZOOM = 2;
	private int mMode = NONE;
	private final Matrix mMatrix = new Matrix();
	private final Matrix mSavedMatrix = new Matrix();
	private float mStartX, mStartY, mMidX, mMidY, mStartDist;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) return super.onTouchEvent(event);
		// On the first touch the matrix that the current scale type produced is copied, so
		// switching to MATRIX does not make the image jump.
		if (getScaleType() != ScaleType.MATRIX) {
			// 保留当前居中显示的位置和比例
			mMatrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(mMatrix);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mSavedMatrix.set(mMatrix);
			mStartX = event.getX();
			mStartY = event.getY();
			mMode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mStartDist = spacing(event);
			// Fingers closer than 10 pixels are ignored, since a tiny start distance would make
			// dist / mStartDist huge.
			if (mStartDist > 10f) {
				mSavedMatrix.set(mMatrix);
				mMidX = (event.getX(0) + event.getX(1)) / 2;
				mMidY = (event.getY(0) + event.getY(1)) / 2;
				mMode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMode == DRAG) {
				mMatrix.set(mSavedMatrix);
				mMatrix.postTranslate(event.getX() - mStartX, event.getY() - mStartY);
			} else if (mMode == ZOOM && event.getPointerCount() > 1) {
				float dist = spacing(event);
				if (dist > 10f) {
					// Example: fingers 200 px apart at the start and 300 px apart now give scale
					// 1.5 about the starting midpoint.
					float scale = dist / mStartDist;
					mMatrix.set(mSavedMatrix);
					mMatrix.postScale(scale, scale, mMidX, mMidY);
				}
			}
			setImageMatrix(mMatrix);
			break;
		case MotionEvent.ACTION_UP:
		// Lifting one of two fingers ends zooming too; the remaining finger only drags again after
		// a new ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			mMode = NONE;
			break;
		}
		return true;
	}

	/** 两指间距 */
	private float spacing(MotionEvent event) {
		if (event.getPointerCount() < 2) return 0;
		float x = event.getX(0) - event.getX(1), y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
