/*
 * Gates the gallery picker of CameraFragment on READ_EXTERNAL_STORAGE. With the permission granted
 * the gallery opens at once; otherwise it is requested under code 1. The result then opens the
 * gallery or, when no rationale should be shown, the settings dialog.
 */
package tr.com.cyriro.dodphoto.scenes.filenumber;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class GalleryPermission {

    private static final String[] READ_STORAGE_PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    private GalleryPermission() {
    }

    static void requestGalleryPermission(CameraFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), READ_STORAGE_PERMISSIONS)) {
            fragment.openGallery();
        } else {
            fragment.requestPermissions(READ_STORAGE_PERMISSIONS, 1);
        }
    }

    /**
     * Other request codes are ignored, and a denial that still allows a rationale ends silently on
     * the camera screen.
     */
    static void onRequestPermissionResult(CameraFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.openGallery();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, READ_STORAGE_PERMISSIONS)) {
                    fragment.showGalleryDeniedDialog();
                }
                break;
            default:
                break;
        }
    }

}
