/*
 * Implements a slide-out drawer. attachToActivity moves the activity's views into an inner frame,
 * mAbove, and the menu view sits beneath it as the first child. Opening animates mAbove's
 * horizontal translation by the view width minus behindOffset, so the menu width set in onMeasure
 * matches the exposed gap, and the menu's alpha follows the slide. mOpen is set when a slide
 * starts, not when it ends, so the touch logic and isMenuShowing see the target state during the
 * animation. Touch handling opens the menu on a horizontal swipe in the allowed zone and closes it
 * on a gesture that starts on the exposed content.
 */
package cn.qualeria.shCultureCloud.ui.SlibingMenuLib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：菜单放在Activity内容的后面，打开时内容向一侧平移，露出菜单。
 * 菜单宽度为本控件宽度减去behindOffset（打开后内容露出的宽度）。
 */
public class SlidingMenu extends FrameLayout {

	/** 菜单在左侧/右侧 */
	public static final int LEFT = 0, RIGHT = 1;
	/** 内容上的手势区域：边缘、全屏、不响应 */
	public static final int TOUCHMODE_MARGIN = 0, TOUCHMODE_FULLSCREEN = 1, TOUCHMODE_NONE = 2;
	/** 挂载方式：整个窗口 / 只是内容区 */
	public static final int SLIDING_WINDOW = 0, SLIDING_CONTENT = 1;

	/**
	 * mTouchModeAbove starts as edge-only swiping; the other values stay zero until their setters
	 * run.
	 */
	private int mMode, mTouchModeAbove = TOUCHMODE_MARGIN, mShadowWidth, mBehindOffset;
	private float mFadeDegree, mDownX, mDownY;
	private boolean mOpen, mSwiped;
	private View mMenu;
	/** 承载Activity原有内容的容器 */
	private final FrameLayout mAbove;
	private GradientDrawable mShadow;
	/**
	 * The platform's minimum distance before a move counts as a swipe.
	 */
	private final int mTouchSlop;

	public SlidingMenu(Context context) {
		super(context);
		mAbove = new FrameLayout(context);
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Calling setMode here ensures mShadow exists before the first draw.
		setMode(LEFT);
	}

	public void setMode(int mode) {
		mMode = mode;
		// The gradient runs from the transparent start color to the darker end color, and the
		// darker end always lies at the content edge.
		mShadow = new GradientDrawable(mode == LEFT ? GradientDrawable.Orientation.LEFT_RIGHT
				: GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0, 0x66000000 });
		// A menu added earlier is re-anchored here; one added later takes its gravity from mMode
		// in setMenu.
		if (mMenu != null) {
			((LayoutParams) mMenu.getLayoutParams()).gravity = mode == LEFT ? Gravity.LEFT : Gravity.RIGHT;
			requestLayout();
		}
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	/** 菜单打开后内容露出的宽度(px) */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		// The menu width depends on this offset, so a new layout pass is requested.
		requestLayout();
	}

	/** 菜单关闭过程中的淡出程度 0~1 */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/**
	 * 把Activity的内容(或整个窗口)移入本控件，再把本控件放回原处
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) (slideStyle == SLIDING_WINDOW ? activity.getWindow().getDecorView()
				: activity.findViewById(android.R.id.content));
		// Always takes child 0, so removing never skips a view and the original order is kept.
		while (parent.getChildCount() > 0) {
			View child = parent.getChildAt(0);
			parent.removeViewAt(0);
			mAbove.addView(child);
		}
		// 内容用窗口背景遮住后面的菜单
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		// Without a windowBackground the id is 0, and setBackgroundResource(0) clears the
		// background.
		mAbove.setBackgroundResource(a.getResourceId(0, 0));
		// A TypedArray must be recycled after use.
		a.recycle();
		// Takes the moved children's place in the same parent, so the activity's layout now lives
		// inside this view.
		parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		// Inflated with this as parent but not attached, so the XML layout params resolve; the
		// overload below adds the view.
		setMenu(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
	}

	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		// A menu set while closed starts invisible, so it neither draws nor takes touches behind
		// the content.
		menu.setVisibility(mOpen ? VISIBLE : INVISIBLE);
		// Index 0 puts the menu under mAbove, which therefore draws on top of it.
		addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				mMode == LEFT ? Gravity.LEFT : Gravity.RIGHT));
	}

	public boolean isMenuShowing() {
		return mOpen;
	}

	public void toggle() {
		slide(!mOpen);
	}

	public void showMenu() {
		slide(true);
	}

	public void showContent() {
		slide(false);
	}

	/** 菜单完全打开时内容的位移 */
	private int openOffset() {
		// With width 1080 and offset 270, LEFT gives +810 and RIGHT gives -810; an offset larger
		// than the width gives 0.
		return (mMode == LEFT ? 1 : -1) * Math.max(0, getWidth() - mBehindOffset);
	}

	private void slide(boolean open) {
		// Set at once, so a gesture during the animation is judged against the target state.
		mOpen = open;
		if (open && mMenu != null) {
			// Shown before the slide starts, and hidden again only in the end action of a closing
			// slide.
			mMenu.setVisibility(VISIBLE);
		}
		// Moves only the drawing of mAbove, not its layout; a new call replaces any running
		// animation of the same property.
		mAbove.animate().translationX(open ? openOffset() : 0).setDuration(250)
				.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						if (mMenu != null) {
							// The fraction of the way open, with a divisor of at least 1 before
							// layout. With fade 0.35 the menu's alpha is 0.65 closed, 0.825
							// halfway and 1 fully open.
							float opened = Math.abs(mAbove.getTranslationX()) / Math.max(1, Math.abs(openOffset()));
							mMenu.setAlpha(1 - mFadeDegree * (1 - opened));
						}
						// Redraws so the shadow drawn in dispatchDraw follows the moving edge.
						invalidate();
					}
				}).withEndAction(new Runnable() {
					@Override
					public void run() {
						// Checks the state when the slide ends, so the menu is hidden only if it
						// is still meant to be closed.
						if (!mOpen && mMenu != null) {
							mMenu.setVisibility(INVISIBLE);
						}
					}
				});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMenu != null) {
			// Must run before super.onMeasure so this pass uses the new width: a 1080 px spec with
			// offset 270 gives an 810 px menu, equal to openOffset.
			mMenu.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 打开状态下尺寸变化，内容跟着新的菜单宽度停靠
		if (mOpen) {
			// Without this, the content would keep the offset computed for the old width.
			mAbove.setTranslationX(openOffset());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The shadow is drawn after the children so it lies over them.
		super.dispatchDraw(canvas);
		float x = mAbove.getTranslationX();
		if (mShadowWidth > 0 && x != 0) {
			// 在内容靠菜单的一边画阴影
			int edge = (int) x + (mMode == LEFT ? 0 : getWidth());
			// In LEFT mode the content's left edge is at x, in RIGHT mode its right edge is at x
			// plus the width; the shadow lies on the menu side, so x 810 with width 27 spans 783
			// to 810.
			mShadow.setBounds(mMode == LEFT ? edge - mShadowWidth : edge, 0,
					mMode == LEFT ? edge : edge + mShadowWidth, getHeight());
			mShadow.draw(canvas);
		}
	}

	/** 点是否落在(平移后)露出的内容上 */
	private boolean isOnAbove(float x) {
		float left = mAbove.getTranslationX();
		// Compares against the translated span: with translation 810, a touch at x 100 is on the
		// menu, not on the content.
		return x >= left && x <= left + getWidth();
	}

	/** 菜单关闭时，是否是向打开方向的横向滑动 */
	private boolean isOpenSwipe(MotionEvent ev) {
		// The sign flips for RIGHT, so a swipe toward opening is always positive.
		float dx = (ev.getX() - mDownX) * (mMode == LEFT ? 1 : -1);
		float fromEdge = mMode == LEFT ? mDownX : getWidth() - mDownX;
		// All must hold: the menu is closed, swiping is enabled, the move exceeds the slop, it is
		// more horizontal than vertical, and in margin mode it started within the outer tenth of
		// the width, under 108 px for 1080.
		return !mOpen && mTouchModeAbove != TOUCHMODE_NONE && dx > mTouchSlop
				&& dx > Math.abs(ev.getY() - mDownY)
				&& (mTouchModeAbove == TOUCHMODE_FULLSCREEN || fromEdge < getWidth() / 10);
	}

	/** 记录手势：横滑打开菜单；菜单打开时点按露出的内容则收起。返回本次手势是否归菜单处理 */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Reset for each gesture, so an earlier swipe has no effect on this one.
			mSwiped = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isOpenSwipe(ev)) {
				mSwiped = true;
				// Opens during the move, as soon as the threshold is crossed, not on release.
				showMenu();
			}
			break;
		case MotionEvent.ACTION_UP:
			// A gesture that started on the exposed content closes the menu on release, but a
			// gesture that has just opened it does not.
			if (mOpen && !mSwiped && isOnAbove(mDownX)) {
				showContent();
			}
			break;
		}
		// Returning true from onInterceptTouchEvent takes the gesture from the children: after an
		// opening swipe, or for any gesture that starts on the exposed content while the menu is
		// open.
		return mSwiped || (mOpen && isOnAbove(mDownX));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		// Claims the event so the rest of the gesture comes here, unless the menu is closed and
		// swiping is turned off.
		return mOpen || mTouchModeAbove != TOUCHMODE_NONE;
	}
}
