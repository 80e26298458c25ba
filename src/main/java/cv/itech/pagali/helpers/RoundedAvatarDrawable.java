/*
 * Paints a bitmap clipped to an oval that fills the drawable's bounds; with square bounds the oval
 * is a circle. The bitmap is fixed once as a shader on an anti-aliased paint. onBoundsChange
 * rescales and moves that shader to the new bounds, and draw fills an oval with the paint. Alpha
 * and colour filter are applied to the same paint.
 */
package cv.itech.pagali.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap as a circle, e.g. the user's photo in the drawer header.
 */
public class RoundedAvatarDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public RoundedAvatarDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // CLAMP would repeat edge pixels outside the bitmap, but the matrix in onBoundsChange
        // makes the bitmap cover the bounds exactly.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        bounds.set(getBounds());
        canvas.drawOval(bounds, paint);
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own: a 200x100 bitmap in 100x100 bounds gets 0.5 and 1.0, so
        // the image is squashed rather than cropped. The translation comes after the scale so the
        // bitmap's top-left corner lands on the bounds' top-left.
        matrix.setScale(rect.width() / (float) bitmap.getWidth(), rect.height() / (float) bitmap.getHeight());
        matrix.postTranslate(rect.left, rect.top);
        paint.getShader().setLocalMatrix(matrix);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, because the corners outside the oval are left undrawn.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }
}
