// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper): a small
// ImageView that loads a picked image, lets a touch drag choose the crop window and crops it.
package com.theartofdev.edmodo.cropper;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one image. The crop window is the whole image until the user drags across the view; the
 * dragged rectangle, mapped to image pixels, then becomes the crop window.
 */
public class CropImageView extends ImageView {

    public enum Guidelines {
        ON_TOUCH
    }

    public enum CropShape {
        RECTANGLE
    }

    /**
     * Told on the main thread when getCroppedImageAsync has finished.
     */
    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * The outcome of a crop.
     */
    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * The cropped image, or null when there was no image or it could not be loaded.
         */
        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint windowPaint = new Paint();
    private OnCropImageCompleteListener listener;
    private Bitmap bitmap;
    /**
     * The crop window in image pixels; null means the whole image.
     */
    private Rect cropWindow;
    /**
     * The dragged rectangle in view coordinates, drawn over the image; empty when there is none.
     */
    private final RectF dragRect = new RectF();
    private float downX;
    private float downY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowPaint.setStyle(Paint.Style.STROKE);
        windowPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        windowPaint.setColor(Color.WHITE);
    }

    /**
     * No effect: the window is always drawn as a plain outline while it is dragged.
     */
    public void setGuidelines(Guidelines guidelines) {
    }

    /**
     * No effect: the crop is always a rectangle.
     */
    public void setCropShape(CropShape cropShape) {
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the image at uri off the main thread and shows it on the main thread. The crop window
     * goes back to the whole image. A Uri that cannot be read leaves no image.
     */
    public void setImageUriAsync(final Uri uri) {
        final ContentResolver resolver = getContext().getContentResolver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                InputStream input = null;
                try {
                    input = resolver.openInputStream(uri);
                    loaded = BitmapFactory.decodeStream(input);
                } catch (IOException | SecurityException e) {
                    // no image
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                }
                final Bitmap image = loaded;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bitmap = image;
                        cropWindow = null;
                        dragRect.setEmpty();
                        setImageBitmap(image);
                    }
                });
            }
        }, "CropImageView-load").start();
    }

    /**
     * Crops the crop window out of the image off the main thread, then tells the listener on the
     * main thread.
     */
    public void getCroppedImageAsync() {
        final Bitmap source = bitmap;
        final Rect window = cropWindow;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap cropped = null;
                if (source != null) {
                    cropped = window == null ? source : Bitmap.createBitmap(source, window.left,
                            window.top, window.width(), window.height());
                }
                final CropResult result = new CropResult(cropped);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        }, "CropImageView-crop").start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragRect.setEmpty();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                dragRect.set(Math.min(downX, event.getX()), Math.min(downY, event.getY()),
                        Math.max(downX, event.getX()), Math.max(downY, event.getY()));
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    cropWindow = toImageRect(dragRect);
                    if (cropWindow == null) {
                        dragRect.setEmpty();
                    }
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!dragRect.isEmpty()) {
            canvas.drawRect(dragRect, windowPaint);
        }
    }

    /**
     * Maps a rectangle in view coordinates to image pixels, clipped to the image. Returns null
     * when nothing of the image is left.
     */
    private Rect toImageRect(RectF viewRect) {
        Drawable drawable = getDrawable();
        Matrix inverse = new Matrix();
        if (drawable == null || !getImageMatrix().invert(inverse)) {
            return null;
        }
        // ImageView draws the drawable within its bounds, through the image matrix, inside the
        // padding.
        RectF rect = new RectF(viewRect);
        rect.offset(-getPaddingLeft(), -getPaddingTop());
        inverse.mapRect(rect);
        Rect bounds = drawable.getBounds();
        if (bounds.isEmpty()) {
            return null;
        }
        float scaleX = bitmap.getWidth() / (float) bounds.width();
        float scaleY = bitmap.getHeight() / (float) bounds.height();
        Rect window = new Rect(Math.round((rect.left - bounds.left) * scaleX),
                Math.round((rect.top - bounds.top) * scaleY),
                Math.round((rect.right - bounds.left) * scaleX),
                Math.round((rect.bottom - bounds.top) * scaleY));
        if (!window.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || window.isEmpty()) {
            return null;
        }
        return window;
    }
}
