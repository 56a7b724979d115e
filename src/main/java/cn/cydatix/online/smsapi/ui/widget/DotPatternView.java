/*
 * Fills a white view with a fixed row of 75 light-grey dots along its top edge, sized from the
 * screen density.
 */
package cn.cydatix.online.smsapi.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class DotPatternView extends View {
	private Paint paint;

	public DotPatternView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setBackgroundColor(Color.WHITE);
		paint = new Paint();
		paint.setColor(Color.argb(255, 225, 225, 225));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float dotSize = getContext().getResources().getDisplayMetrics().density * 2;
		float startX = dotSize;
		float startY = dotSize / 2;
		float r = dotSize / 2;
		// With density 2, dotSize is 4: radius 2, centres at y 2 and x = 4, 12, ... 596, all drawn
		// whatever the view's width.
		for (int i = 0; i < 75; i++) {
			canvas.drawCircle(startX, startY, r, paint);
			startX += 2 * dotSize;
		}
	}
}
