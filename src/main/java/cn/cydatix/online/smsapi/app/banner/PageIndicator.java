/*
 * Draws a row of count filled circles in onDraw and lays a single child Dot over the circle at
 * index current + offset in onLayout. All geometry comes from radius and padding: circle i is
 * centred at x = padding + radius + i·(2·radius + padding). The position and size setters request
 * a layout, which moves the dot; setColor only redraws the row, and setDotColor only redraws the
 * dot. count starts at 0, so nothing is drawn until setCount or configure is called.
 */
package cn.cydatix.online.smsapi.app.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class PageIndicator extends LinearLayout {
  private int color;
  private int count;
  private Dot dot;
  private int radius;
  private Paint paint;
  private int padding;
  /**
   * current + offset is the slot index that onLayout places the dot over.
   */
  private int current;
  private int offset;
  private int dotColor;

  public PageIndicator(Context context) {
    this(context, null);
  }

  public PageIndicator(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    // The defaults are in pixels.
    this.radius = 10;
    this.padding = 10;
    this.paint = new Paint();
    this.paint.setAntiAlias(true);
    this.paint.setStyle(Paint.Style.FILL);
    this.paint.setColor(Color.GRAY);
    this.setOrientation(HORIZONTAL);
    // LinearLayout skips onDraw by default; clearing this flag lets the circle row draw.
    this.setWillNotDraw(false);

    this.dot = new Dot(context);
    addView(this.dot);
  }

  public void updatePosition(int toIndicatorPos, int offsetIndicatorPos) {
    current = toIndicatorPos;
    offset = offsetIndicatorPos;
    // A layout is requested rather than a redraw because the dot moves only in onLayout.
    requestLayout();
  }

  public void configure(int count, int radius, int padding) {
    this.count = count;
    this.radius = radius;
    this.padding = padding;
    requestLayout();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // A color of 0 keeps the paint's last color, gray at first; setting 0 after another color does
    // not bring back gray.
    if (this.color != 0) {
      this.paint.setColor(this.color);
    }
    for (int i = 0; i < this.count; i++) {
      // With radius 10 and padding 10, circles sit at x = 20, 50, 80 and so on, all at y = 20.
      canvas.drawCircle(padding + radius + 2 * i * radius + padding * i, padding + radius, radius, paint);
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Example: radius 10, padding 10, slot 2 gives left 70 and right 90, a 20px box centred on x =
    // 80, the same as circle 2.
    int i = padding + (radius * 2 + padding) * (current + offset);
    int j = padding;
    int k = (radius * 2 + padding) * (current + offset + 1);
    int m = padding + radius * 2;
    dot.layout(i, j, k, m);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Example: 3 dots with radius 10 and padding 10 give 60 + 40 = 100px wide and 40px tall, so
    // the last circle ends one padding before the edge.
    setMeasuredDimension(radius * 2 * count + padding * (count + 1), (radius + padding) * 2);
  }

  public void setColor(int color) {
    this.color = color;
    invalidate();
  }

  public void setCount(int count) {
    this.count = count;
    requestLayout();
  }

  public void setDotColor(int dotColor) {
    this.dotColor = dotColor;
    if (this.dot != null) {
      this.dot.invalidate();
    }
  }

  public void setPadding(int padding) {
    this.padding = padding;
    requestLayout();
  }

  public void setRadius(int radius) {
    this.radius = radius;
    requestLayout();
  }

  private class Dot extends View {
    private Paint paint = new Paint();

    public Dot(Context context) {
      super(context);
      this.paint.setAntiAlias(true);
      this.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // 0 means no dot color was set, so a fixed light fill is used.
      if (PageIndicator.this.dotColor == 0) {
        this.paint.setColor(Color.parseColor("#f3f3f3"));
      } else {
        this.paint.setColor(PageIndicator.this.dotColor);
      }
      canvas.drawCircle(PageIndicator.this.radius, PageIndicator.this.radius, PageIndicator.this.radius, this.paint);
      Paint paint1 = new Paint();
      paint1.setStyle(Paint.Style.STROKE);
      paint1.setAntiAlias(true);
      paint1.setStrokeWidth(0.5F);
      paint1.setColor(Color.GRAY);
      // The outline radius is shrunk by half a pixel so the stroke stays inside the 2·radius view.
      canvas.drawCircle(PageIndicator.this.radius, PageIndicator.this.radius, PageIndicator.this.radius - 0.5F, paint1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      // The dot is always a 2·radius square whatever the spec says; the parent's onLayout decides
      // where it goes.
      setMeasuredDimension(PageIndicator.this.radius * 2, PageIndicator.this.radius * 2);
    }
  }
}
