/*
 * Draws a rounded progress bar whose size and colours come from the ProgressStyle loaded by
 * ConfigLoader, filling a gradient from the left in proportion to a 0–100 value. setProgress
 * rebuilds the shader so the gradient spans only the filled width, then invalidates; onDraw picks
 * a fill shape for that width.
 */
package cn.cydatix.online.smsapi.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import cn.cydatix.online.smsapi.nc.config.ConfigLoader;
import cn.cydatix.online.smsapi.nc.config.ProgressStyle;

public class GradientProgressView extends View {
	private Paint bgPaint;
	private Paint fillPaint;
	private final RectF bgRect;
	private final RectF fillRect;
	private int width;
	private int height;
	private int progress;
	private Context context;
	private ProgressStyle style;

	public GradientProgressView(Context context) {
		super(context);
		this.context = context;
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setAntiAlias(true);
		style = (ProgressStyle) ConfigLoader.load(this.context, 101);
		bgPaint = new Paint();
		bgPaint.setColor(style.backgroundColor);
		height = style.barHeight;
		width = style.barWidth;
		bgRect = new RectF(0, 0, width, height);
		fillRect = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer maths, then clamping: width 200 and progress 37 give 74; values outside 0–100
		// clamp to 0 or the full width.
		int progressWidth = progress * width / 100;
		if (progressWidth > width) {
			progressWidth = width;
		}
		if (progressWidth < 0) {
			progressWidth = 0;
		}
		canvas.drawRoundRect(bgRect, height / 2, height / 2, bgPaint);
		// Fill cases by filled width w and bar height h: w under h/2 draws no fill; h/2 ≤ w ≤ h
		// draws the left half of a disc in an h-sized square; w above h draws a rounded rect w
		// wide. With h 10, w 4 shows nothing and w 6 shows the half-disc.
		if (progressWidth >= height / 2 && progressWidth <= height) {
			fillRect.right = height;
			fillRect.bottom = height;
			canvas.drawArc(fillRect, 90f, 180f, true, fillPaint);
		} else if (progressWidth <= width && progressWidth > height) {
			fillRect.right = progressWidth;
			fillRect.bottom = height;
			canvas.drawRoundRect(fillRect, height / 2, height / 2, fillPaint);
		}
	}

	public void setProgress(int progress) {
		this.progress = progress;
		Shader shader = new LinearGradient(0, 0, 1f * width * progress / 100, 0, style.startColor, style.endColor,
				Shader.TileMode.CLAMP);
		fillPaint.setShader(shader);
		invalidate();
	}
}
