// Stand-in for StyleImageView (it.chengdazhi.styleimageview): a small ImageView that applies a
// brightness and contrast colour matrix to what it shows and to the bitmaps it renders.
package it.chengdazhi.styleimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with a brightness (-200..200, 0 neutral) and a contrast (0.2..1.5, 1 neutral).
 * The setters only keep the values; updateStyle() shows them.
 */
public class StyleImageView extends ImageView {

    private int brightness = 0;
    private float contrast = 1F;

    public StyleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyleImageView setBrightness(int brightness) {
        this.brightness = brightness;
        return this;
    }

    public StyleImageView setContrast(float contrast) {
        this.contrast = contrast;
        return this;
    }

    /**
     * Shows the current image with the current brightness and contrast.
     */
    public void updateStyle() {
        setColorFilter(new ColorMatrixColorFilter(styleMatrix()));
    }

    /**
     * Returns a new ARGB_8888 bitmap of the given size with the current drawable drawn scaled to
     * it and the current brightness and contrast applied; blank when there is no drawable.
     */
    public Bitmap getBitmap(int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(styleMatrix()));
        Rect bounds = drawable.copyBounds();
        // The view's own filter (set by updateStyle) is lifted while drawing, so the matrix is
        // applied once, by the layer's paint.
        drawable.setColorFilter(null);
        drawable.setBounds(0, 0, width, height);
        canvas.saveLayer(0, 0, width, height, paint);
        drawable.draw(canvas);
        canvas.restore();
        drawable.setBounds(bounds);
        drawable.setColorFilter(getColorFilter());
        return result;
    }

    /**
     * Scales each colour channel by the contrast around the middle grey (128) and then adds the
     * brightness; alpha is kept.
     */
    private ColorMatrix styleMatrix() {
        float offset = 128F * (1F - contrast) + brightness;
        return new ColorMatrix(new float[]{
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0
        });
    }
}
