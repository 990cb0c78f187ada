// Stand-in for CameraView's Flash (otaliastudios CameraView, a camera device): the flash modes the
// app toggles between.
package com.otaliastudios.cameraview;

public enum Flash {
    OFF,
    ON
}
