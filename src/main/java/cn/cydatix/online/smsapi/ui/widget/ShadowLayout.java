/*
 * A LinearLayout that switches its background between a drawn soft shadow and a plain white
 * rounded shape. The constructor reads the shadow width and corner radius from the AnimConfig
 * loaded by ConfigLoader and builds one ShadowDrawable that is reused each time the shadow is
 * turned on. setShadow applies the padding and background for the requested state only when it
 * differs from the last one.
 */
package cn.cydatix.online.smsapi.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.widget.LinearLayout;

import cn.cydatix.online.smsapi.interfaces.Shadow;
import cn.cydatix.online.smsapi.nc.config.AnimConfig;
import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.smsapi.nc.util.GradientFactory;
import cn.cydatix.online.util.DisplayUtil;

public class ShadowLayout extends LinearLayout implements Shadow {
	/**
	 * Starts false, so a first setShadow(false) changes nothing and leaves the background as it
	 * was.
	 */
	protected boolean shadowOn;// 上次设置的阴影状态

	private Drawable shadowDrawable;

	private int padding;

	private AnimConfig style;

	public ShadowLayout(Context context) {
		super(context);
		style = (AnimConfig) ConfigLoader.load(context, 0);
		padding = style.shadowWidth;
		shadowDrawable = new ShadowDrawable(padding, DisplayUtil.dpToPx(context, style.cornerRadius));
	}

	public class ShadowDrawable extends Drawable {
		private Paint paint;

		private int steps;

		private float centerX;

		private float centerY;

		private int radius;

		RectF rect;

		public ShadowDrawable(int padding, int radius) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStrokeWidth(1);
			steps = padding;
			this.radius = radius;
			rect = new RectF();
		}

		@Override
		public void draw(Canvas canvas) {
			centerX = getBounds().exactCenterX();
			centerY = getBounds().exactCenterY();

			float alpha = 0;
			// Alpha climbs from 0 in increments of 255/steps, so the outermost ring is clear and
			// inner rings grow opaque; with 4 steps the rings at insets 0–3 get alpha 0, 63, 127,
			// 191.
			float step = 255f / steps;
			paint.setStyle(Paint.Style.STROKE);
			for (int i = 0; i < steps; i++, alpha += step) {
				paint.setColor(Color.argb((int) alpha, 239, 239, 239));
				rect.top = 0 + i;
				rect.left = 0 + i;
				rect.right = centerX * 2 - i;
				rect.bottom = centerY * 2 - i;
				canvas.drawRoundRect(rect, radius, radius, paint);
			}
			// Reuses the innermost ring's rect shrunk by one more pixel, so the white fill sits
			// just inside the last ring.
			rect.top += 1;
			rect.left += 1;
			rect.right -= 1;
			rect.bottom -= 1;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			canvas.drawRoundRect(rect, radius, radius, paint);
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
			invalidateSelf();
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
			invalidateSelf();
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}

	/**
	 * 设置阴影状态
	 */
	@Override
	@Keep
	public void setShadow(boolean shadowOn) {
		if (shadowOn == this.shadowOn) {
			return;
		}
		this.shadowOn = shadowOn;
		try {
			Drawable drawable;
			if (shadowOn) {
				// Padding equal to the shadow width on left, right and bottom keeps children off
				// the shadow rings there; the top gets none.
				setPadding(padding, 0, padding, padding);
				drawable = shadowDrawable;
			} else {
				setPadding(0, 0, 0, 0);
				float r = DisplayUtil.dpToPx(getContext(), style.cornerRadius);
				drawable = GradientFactory.create(Color.WHITE, 0, 0, new float[] { r, r, r, r, r, r, r, r });
			}
			setBackgroundDrawable(drawable);
		} catch (Exception e) {
		}
	}
}
