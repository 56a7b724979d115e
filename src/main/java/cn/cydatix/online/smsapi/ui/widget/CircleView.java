/*
 * Draws a filled circle in a colour given as a hex string and a radius given in dp, defaulting to
 * #D8D8D8 and 2 dp.
 */
package cn.cydatix.online.smsapi.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import cn.cydatix.online.util.DisplayUtil;

public class CircleView extends View {
	private Paint paint;
	private String colorValue;
	private int radius;

	public CircleView(Context context) {
		this(context, "#D8D8D8", 2);
	}

	public CircleView(Context context, String hexColor, int dpRadius) {
		super(context);
		paint = new Paint();
		setColor(hexColor);
		setRadius(dpRadius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// The string is parsed on each draw, so a malformed colour throws from onDraw rather than
		// from setColor.
		paint.setColor(Color.parseColor(colorValue));
		paint.setAntiAlias(false);
		// Centred at (radius, radius), so the circle touches the top and left edges; the setters
		// don't invalidate, so changes show on the next redraw.
		canvas.drawCircle(radius, radius, radius, paint);
	}

	public void setColor(String color) {
		if (color == null) {
			return;
		}
		colorValue = color;
	}

	public void setRadius(int dpRadius) {
		if (dpRadius < 0) {
			return;
		}
		radius = DisplayUtil.dpToPx(getContext(), dpRadius);
	}
}
