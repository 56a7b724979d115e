/*
 * Draws a small filled triangle centred in the view that points up or down and can flip between
 * the two with a half-turn. The orientation lives in mIsTriangleUp and onDraw builds the path from
 * it; the animator, created only when the loaded AnimConfig is enabled and the API level is 11 or
 * higher, rotates 0 to 180 degrees, then its end listener flips the flag and resets rotation to 0
 * so the redrawn triangle matches the final pose.
 */
package cn.cydatix.online.smsapi.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.view.View;

import cn.cydatix.online.smsapi.nc.config.AnimConfig;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.smsapi.nc.util.AnimatorEndListener;
import cn.cydatix.online.util.DisplayUtil;

/**
 * 解决方案功能箭头
 */
public class ArrowView extends View {

	private Paint mPaint;

	private Path mPath;

	private float mSideLength; //三角形边长
	private float mTriangleHeight; //三角形高度

	private boolean mIsTriangleUp; //箭头是否朝上
	private ObjectAnimator mAnimator;

	private AnimConfig mAnimConfig;

	public ArrowView(Context context) {
		super(context);
		mAnimConfig = (AnimConfig) ConfigLoader.load(context, 0);
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.BLACK);
		float sideLength = DisplayUtil.dpToPx(context, 7);
		setSideLength(sideLength);
		mPath = new Path();
		if (mAnimConfig.enabled && Build.VERSION.SDK_INT >= 11) {
			mAnimator = ObjectAnimator.ofFloat(this, "rotation", new float[] { 0, 180 });
			mAnimator.setDuration(mAnimConfig.duration);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					if (Build.VERSION.SDK_INT >= 11) {
						float value = (float) animation.getAnimatedValue();
						setRotation(value);
					}
				}
			});
			mAnimator.addListener(new AnimatorEndListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Flipping the flag and clearing rotation together causes no visible jump: a
					// down triangle turned 180 degrees looks the same as the up one drawn at 0.
					mIsTriangleUp = !isPointingUp();
					setRotation(0);
					invalidate();
				}
			});
		}
	}

	public boolean isPointingUp() {
		return mIsTriangleUp;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		mPath.reset();
		if (mIsTriangleUp) {
			// The apex sits two thirds of the height above centre and the base one third below,
			// putting the centroid at the view centre so rotation about the default centre pivot
			// keeps the triangle in place.
			mPath.moveTo(w / 2, h / 2 - mTriangleHeight / 3 * 2);
			mPath.lineTo(w / 2 + mSideLength / 2, h / 2 + mTriangleHeight / 3);
			mPath.lineTo(w / 2 - mSideLength / 2, h / 2 + mTriangleHeight / 3);
		} else {
			mPath.moveTo(w / 2 - mSideLength / 2, h / 2 - mTriangleHeight / 3);
			mPath.lineTo(w / 2 + mSideLength / 2, h / 2 - mTriangleHeight / 3);
			mPath.lineTo(w / 2, h / 2 + mTriangleHeight / 3 * 2);
		}
		mPath.close();
		canvas.drawPath(mPath, mPaint);
	}

	public void setColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	public void setOrientationDown(boolean needAnim) {
		// Ending a running animation fires its end listener, which flips the state, so the check
		// below sees the settled orientation.
		if (mAnimator != null && mAnimator.isRunning()) {
			mAnimator.end();
		}
		if (!isPointingUp()) { //当前朝下直接返回
			return;
		}
		if (needAnim && mAnimConfig.enabled && Build.VERSION.SDK_INT >= 11) {
			mAnimator.start();
		} else {
			mIsTriangleUp = false;
			setRotation(0);
			invalidate();
		}
	}

	public void setOrientationUp(boolean needAnim) {
		if (mAnimator != null && mAnimator.isRunning()) {
			mAnimator.end();
		}
		if (isPointingUp()) { //当前朝上直接返回
			return;
		}
		if (needAnim && mAnimConfig.enabled && Build.VERSION.SDK_INT >= 11) {
			mAnimator.start();
		} else {
			mIsTriangleUp = true;
			setRotation(0);
			invalidate();
		}
	}

	public void setSideLength(float sideLength) {
		mSideLength = sideLength;
		// Height of an equilateral triangle, side times sqrt(3)/2: the 7dp default side gives
		// about 6.06dp.
		mTriangleHeight = (float) Math.sqrt(mSideLength * mSideLength - (mSideLength / 2) * (mSideLength / 2));
	}
}
