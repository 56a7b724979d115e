/*
 * Draws plain text with its own Paint, wrapping it into lines by measured width with no regard for
 * word boundaries. onMeasure splits the text into lines and records line height, the baseline
 * offset and the size of the text box; onDraw then draws those lines with the configured spacing,
 * offset by the view's own padding array. Setters that affect size request a layout as well as a
 * redraw, because lines are only recomputed in onMeasure.
 */
package cn.cydatix.online.smsapi.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MultiLineTextView extends View {
	private int textHeight;
	private int textWidth;
	private int descent;
	private Paint paint;
	private String text;
	private float lineSpacingMultiplier;
	private float lineSpacingExtra;
	private int[] padding;
	private int lineHeight;
	private List<String> lines;

	public MultiLineTextView(Context context) {
		this(context, null);
	}

	public MultiLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(20);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setAntiAlias(true);
		text = "";
		lineSpacingMultiplier = 1;
		lineSpacingExtra = 0;
		padding = new int[] { 0, 0, 0, 0 };
		setWillNotDraw(false);
	}

	/**
	 * Grows the current line one character at a time until the measured run exceeds width, then
	 * closes the line one character earlier; if width fits 3 characters, "abcdefg" gives "abc",
	 * "def", "g". Text that fits, including "", is a single line.
	 */
	private List<String> splitLines(String content, Paint paint, float width) {
		int len = content.length();
		float textWidth = paint.measureText(content);
		int startX = 0;
		List<String> lines = new ArrayList<String>();
		if (textWidth <= width) {
			lines.add(content);
		} else {
			for (int i = 1; startX < len; i++) {
				if (paint.measureText(content, startX, i) > width) {
					lines.add((String) content.subSequence(startX, i - 1));
					startX = i - 1;
				}
				if (i == len) {
					lines.add((String) content.subSequence(startX, len));
					break;
				}
			}
		}
		return lines;
	}
	
	/**
	 * Measures with a copy of the view's paint set to the given sp size, so the view's own paint
	 * and lines are left untouched.
	 */
	public int countLines(String text, int textSize, float width){
		float pxSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
				getContext().getResources().getDisplayMetrics());
		Paint paint = new Paint(this.paint);
		paint.setTextSize(pxSize);
		List<String> lines = splitLines(text, paint, width);
		return lines == null ? 0 : lines.size();
	}

	public void centerText() {
		paint.setTextAlign(Paint.Align.CENTER);
		invalidate();
	}

	public void setLineSpacing(float multiplier, float extra) {
		lineSpacingMultiplier = multiplier;
		lineSpacingExtra = extra;
		requestLayout();
		invalidate();
	}

	@Override
	public int getBaseline() {
		return textHeight + padding[1];
	}

	public int getLineCount() {
		if (lines != null)
			return lines.size();
		return 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.translate(padding[0], padding[1]);
		// Centred text is anchored at the middle of the text box.
		int startX = paint.getTextAlign() == Paint.Align.CENTER ? (int) (textWidth * 1f / 2) : 0;
		int startY = descent;
		// Extra gap beyond one line height: with line height 20, multiplier 1.5 and extra 0 it is
		// 10, so baselines fall at descent, descent+30, descent+60.
		int space = (int) ((lineSpacingMultiplier - 1) * lineHeight + lineSpacingExtra);
		if (lines != null)
			for (String str : lines) {
				canvas.drawText(str, startX, startY, paint);
				startY += lineHeight + space;
			}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int textWidth = (int) paint.measureText(text);
		Rect bound = new Rect();
		paint.getTextBounds(text, 0, text.length(), bound);
		// bound.height() - bound.bottom equals -bound.top, the distance from the glyph top to the
		// baseline; onDraw uses it as the first line's y.
		descent = bound.height() - bound.bottom; // 计算出baseLine
		lineHeight = bound.height();
		// Wrap to the narrower of the text's own width and the offered width; with no width
		// offered (UNSPECIFIED) the text keeps its own width.
		lines = splitLines(text, paint, mode == MeasureSpec.UNSPECIFIED || textWidth < width ? textWidth : width);
		if (lines.size() > 1) {// 非单行则填充布局
			this.textWidth = width;
			// Height of n lines plus n-1 gaps: with line height 20, multiplier 1.5, extra 0 and 3
			// lines, 30*3 - 10 = 80.
			textHeight = (int) ((lineHeight * lineSpacingMultiplier + lineSpacingExtra) * lines.size()
					- lineHeight * (lineSpacingMultiplier - 1) - lineSpacingExtra);
		} else {// 仅一行则仅占所需空间
			switch (mode) {
			case MeasureSpec.AT_MOST:
			case MeasureSpec.UNSPECIFIED:
				this.textWidth = textWidth;
				break;
			case MeasureSpec.EXACTLY:
				this.textWidth = width;
				break;
			}
			textHeight = lineHeight;
		}
		// Padding here comes only from the padding array.
		setMeasuredDimension(this.textWidth + padding[0] + padding[2], textHeight + padding[1] + padding[3]);
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// The override never calls super.setPadding, so the View's own padding stays unchanged;
		// the null check covers a call made before the constructor assigns the array.
		if (padding == null) {
			padding = new int[] { 0, 0, 0, 0 };
		}
		padding[0] = left;
		padding[1] = top;
		padding[2] = right;
		padding[3] = bottom;
		requestLayout();
		invalidate();
	}

	public void setPaddingBottom(int bottom) {
		padding[3] = bottom;
		requestLayout();
		invalidate();
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		requestLayout();
		invalidate();
	}

	public void setTextColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setTextSize(int textSizeDP) {
		Context ctx = getContext();
		Resources r = ctx == null ? Resources.getSystem() : ctx.getResources();
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeDP, r.getDisplayMetrics());
		paint.setTextSize(textSize);
		requestLayout();
		invalidate();
	}
}
