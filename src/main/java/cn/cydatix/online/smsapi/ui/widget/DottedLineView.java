/*
 * Draws a horizontal row of round dots, vertically centred on a white background, with the dot
 * radius and the gap both defaulting to 2 dp; the setters take pixels and don't trigger a redraw.
 */
package cn.cydatix.online.smsapi.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import cn.cydatix.online.util.DisplayUtil;

public class DottedLineView extends View {
	private Paint paint;
	private RectF dotRect;
	private RectF startCap;
	private RectF endCap;
	private int radius;
	private int distance;
	private int color;

	public DottedLineView(Context context) {
		super(context);
		color = Color.parseColor("#F1F1F1");
		setBackgroundColor(Color.WHITE);
		init(context);
	}

	private void init(Context context) {
		distance = DisplayUtil.dpToPx(context, 2);
		radius = DisplayUtil.dpToPx(context, 2);
		paint = new Paint();
		dotRect = new RectF();
		startCap = new RectF();
		endCap = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(color);
		canvas.drawArc(startCap, 0, 360, true, paint);
		canvas.drawArc(endCap, 0, 360, true, paint);
		// Dots start one gap in from the left and continue while a whole dot still fits one gap
		// short of the right edge; with width 100, radius 2 and gap 2, starts are 2, 8, ..., 92,
		// giving 16 dots.
		for (int startX = distance; startX + radius * 2 <= getWidth() - distance; startX += radius * 2 + distance) {
			dotRect.set(startX, getHeight() / 2 - radius, startX + radius * 2, getHeight() / 2 + radius);
			canvas.drawArc(dotRect, 0, 360, true, paint);
		}
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setDistance(int px) {
		distance = px;
	}

	public void setRadius(int px) {
		radius = px;
	}
}
