/*
 * Draws a row of upward-facing half-discs along the top of a white view, 3 dp in radius with 4 dp
 * gaps; the setters take pixels and don't redraw, and the paint keeps its default colour until
 * setColor.
 */
package cn.cydatix.online.smsapi.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import cn.cydatix.online.util.DisplayUtil;

public class SemiCircleRowView extends View {
	private Paint paint;
	private int radius;
	private int distance;
	private Context context;
	private RectF rect;

	public SemiCircleRowView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		setBackgroundColor(Color.WHITE);
		radius = DisplayUtil.dpToPx(context, 3);
		distance = DisplayUtil.dpToPx(context, 4);
		paint = new Paint();
		rect = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each arc sweeps 180° from the left through the top, so its flat edge lies at y = radius;
		// a shape starts while its left edge is inside the width, so the last may be clipped.
		for (int startX = distance; startX < getWidth(); startX += radius * 2 + distance) {
			rect.set(startX, 0, startX + radius * 2, radius * 2);
			canvas.drawArc(rect, 180, 180, true, paint);
		}
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	public void setDistance(int px) {
		distance = px;
	}

	public void setRadius(int px) {
		radius = px;
	}
}
