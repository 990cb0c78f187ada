// Stand-in for CameraView's CameraUtils (otaliastudios CameraView, a camera device): decodes the
// captured JPEG bytes into a Bitmap.
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

public class CameraUtils {

    /**
     * Receives the decoded picture; the bitmap is null when the bytes could not be decoded.
     */
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Decodes source with BitmapFactory and posts the result to the calling thread's Looper, or to
     * the main Looper when the calling thread has none.
     */
    public static void decodeBitmap(byte[] source, final BitmapCallback callback) {
        Looper looper = Looper.myLooper();
        Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        final Bitmap bitmap = BitmapFactory.decodeByteArray(source, 0, source.length);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onBitmapReady(bitmap);
            }
        });
    }
}
