/*
 * Gates the camera step of AddPhotoInfoFragment on the CAMERA permission. With the permission
 * granted the camera opens at once; otherwise it is requested under code 0. The result then opens
 * the camera or, when no rationale should be shown, the settings dialog.
 */
package tr.com.cyriro.dodphoto.scenes.filenumber;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class CameraPermission {

    private static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};

    private CameraPermission() {
    }

    static void requestCameraPermission(AddPhotoInfoFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.openCamera();
        } else {
            fragment.requestPermissions(CAMERA_PERMISSIONS, 0);
        }
    }

    /**
     * Other request codes are ignored, and a denial that still allows a rationale ends silently on
     * the info screen.
     */
    static void onRequestPermissionResult(AddPhotoInfoFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.openCamera();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, CAMERA_PERMISSIONS)) {
                    fragment.showPermissionDeniedDialog();
                }
                break;
            default:
                break;
        }
    }

}
