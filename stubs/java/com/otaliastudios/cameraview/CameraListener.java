// Stand-in for CameraView's CameraListener (otaliastudios CameraView, a camera device): the
// callback that receives captured pictures.
package com.otaliastudios.cameraview;

/**
 * Receives the pictures a CameraView captures. Subclasses override only what they need.
 */
public abstract class CameraListener {

    /**
     * Called on the main thread with the JPEG bytes of a captured picture.
     */
    public void onPictureTaken(byte[] jpeg) {
    }
}
