// Stand-in for CameraView (otaliastudios CameraView, a camera device): there is no lens here, so
// a captured picture is a blank frame in a plain colour, the size of the view.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A camera preview. Between start() and stop() (or destroy()) capturePicture() hands every
 * listener, on the main thread, the JPEG of one frame.
 */
public class CameraView extends FrameLayout {

    /**
     * The plain colour of every captured frame.
     */
    private static final int FRAME_COLOR = Color.DKGRAY;

    private final List<CameraListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean started;
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No effect: the frame is always the size of the view, which is the cropped output.
     */
    public void setCropOutput(boolean cropOutput) {
    }

    /**
     * No effect: there is no flash to fire.
     */
    public void setFlash(Flash flash) {
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /**
     * Stops the camera and drops the listeners.
     */
    public void destroy() {
        started = false;
        listeners.clear();
    }

    /**
     * Encodes one blank frame the size of the view (at least 1x1) as JPEG and posts it to every
     * listener. Does nothing when the camera is not started.
     */
    public void capturePicture() {
        if (!started) {
            return;
        }
        Bitmap frame = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()),
                Bitmap.Config.ARGB_8888);
        frame.eraseColor(FRAME_COLOR);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, output);
        frame.recycle();
        final byte[] jpeg = output.toByteArray();
        final List<CameraListener> targets = new ArrayList<>(listeners);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : targets) {
                    listener.onPictureTaken(jpeg);
                }
            }
        });
    }
}
