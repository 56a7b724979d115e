/*
 * Draws the drawable's bitmap clipped to a circle, with a disc in the background color underneath
 * and an optional stroked ring on top. Image, padding, size and background-color changes all lead
 * to initializeDrawing, which rebuilds the paints and geometry. That method does nothing until the
 * view has a nonzero size and a BitmapDrawable-backed bitmap, so onSizeChanged completes setup for
 * images assigned before layout. The circle sits in the largest square centred inside the padding.
 * A scale-and-translate matrix on a clamped BitmapShader centre-crops the bitmap into that square.
 */
package cn.cydatix.online.smsapi.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class CircleImageView extends ImageView {
    /**
     * Fill paint in backgroundColor, drawn as a disc beneath the shader so transparent bitmap
     * pixels show this color.
     */
    private final Paint bitmapPaint = new Paint();
    /**
     * Radius of the ring's stroke centre, inset by half the stroke width so the stroke's outer
     * edge stays inside the square.
     */
    private float borderRadius;
    private final RectF borderRect = new RectF();
    private int borderWidth = 0;
    private int borderColor = 0;
    /**
     * Null when the current drawable is not a BitmapDrawable; onDraw then draws nothing.
     */
    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    private float radius;
    private int backgroundColor = 0;
    private final Paint shaderPaint = new Paint();
    private final RectF contentRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();

    private final Paint borderPaint = new Paint();

    public CircleImageView(Context context) {
        super(context);
    }

    /**
     * A borderWidth of 0 makes onDraw skip the ring.
     */
    public CircleImageView(Context context, int borderWidth, int borderColor) {
        super(context);
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    /**
     * Runs after every image setter so the shader follows the new drawable; other Drawable types
     * clear the bitmap.
     */
    private void updateBitmap() {
        Drawable drawable = getDrawable();
        if ((drawable instanceof BitmapDrawable)) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = null;
        }
        initializeDrawing();
    }

    private void initializeDrawing() {
        // Before layout both sizes are zero; onSizeChanged calls back in once real dimensions
        // exist.
        if ((getWidth() == 0) || (getHeight() == 0)) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setColor(backgroundColor);
        // The centre-crop matrix makes the scaled bitmap cover the whole square, so the clamped
        // edge pixels only fill the area outside it.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shaderPaint.setAntiAlias(true);
        shaderPaint.setShader(shader);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();
        RectF localBitmapRect = getSquareBounds();
        borderRect.set(localBitmapRect);
        // Example: a 100px square with a 4px border gives borderRadius 48, so the stroke spans
        // radii 46 to 50 and its outer edge touches the square.
        borderRadius = Math.min((borderRect.height() - borderWidth) / 2.0F,
                (borderRect.width() - borderWidth) / 2.0F);

        contentRect.set(localBitmapRect);
        // The image circle uses the full half side, so the ring overlaps the image's outer edge
        // rather than shrinking it.
        radius = Math.min(contentRect.height() / 2.0F, contentRect.width() / 2.0F);

        // Runs last because the matrix depends on both the bitmap size and contentRect.
        updateShaderMatrix();
    }

    /**
     * Example: a 200x120 view with 10px padding on every side leaves a 180x100 area. The square
     * side is 100, left is 10 + 40 = 50 and top is 10.
     */
    private RectF getSquareBounds() {
        int paddingWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int paddingHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int squareLength = Math.min(paddingWidth, paddingHeight);
        float squareLeft = getPaddingLeft() + (paddingWidth - squareLength) / 2.0f;
        float squareTop = getPaddingTop() + (paddingHeight - squareLength) / 2.0f;
        return new RectF(squareLeft, squareTop, squareLeft + squareLength, squareTop + squareLength);
    }

    private void updateShaderMatrix() {
        // Reset so scale and translation do not accumulate across repeated initialization.
        shaderMatrix.set(null);
        //deal with the scale
        float scale;
        float dx = 0;
        float dy = 0;
        // Cross-multiplied aspect comparison avoids division. It is true when the bitmap is
        // relatively wider, so height is matched and the overflowing width is centred by dx.
        // Example: a 200x100 bitmap in a 100 square gives 20000 > 10000, scale 1.0 and dx = (100 -
        // 200) / 2 = -50.
        if ((bitmapWidth * contentRect.height()) > (contentRect.width() * bitmapHeight)) {
            scale = contentRect.height() / bitmapHeight;
            dx = (contentRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = contentRect.width() / bitmapWidth;
            dy = (contentRect.height() - bitmapHeight * scale) * 0.5f;
        }
        shaderMatrix.setScale(scale, scale);
        //deal with the translate
        int x = (int) (dx + 0.5f);
        int y = (int) (dy + 0.5f);
        // postTranslate applies after the scale, so the offset is in view coordinates and moves
        // the crop onto contentRect's position.
        shaderMatrix.postTranslate(x + contentRect.left, y + contentRect.top);
        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a bitmap not even the background disc is drawn.
        if (bitmap == null) {
            return;
        }
        // The background disc goes first, then the shader disc over it, then the ring last so it
        // overlaps the image edge.
        canvas.drawCircle(contentRect.centerX(), contentRect.centerY(), radius, bitmapPaint);
        canvas.drawCircle(contentRect.centerX(), contentRect.centerY(), radius, shaderPaint);
        if (borderWidth > 0) {
            canvas.drawCircle(borderRect.centerX(), borderRect.centerY(), borderRadius, borderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initializeDrawing();
    }

    @Override
    public void setBackgroundColor(int bgColor) {
        backgroundColor = bgColor;
        initializeDrawing();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBitmap();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        updateBitmap();
    }

    @Override
    public void setPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        super.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        initializeDrawing();
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
        initializeDrawing();
    }
}
