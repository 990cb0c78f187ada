package tr.com.cyriro.dodphoto.scenes.save;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

/**
 * Storage permission flow for CompleteProcessFragment. Both grant paths end in saveToGallery.
 */
final class StoragePermissionHelper
{
	/**
	 * onPermissionResult reacts only to this request code.
	 */
	private static final int REQUEST_WRITE_STORAGE = 2;

	private static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	static void requestStoragePermission(CompleteProcessFragment fragment)
	{
		// Check if we have write permission
		if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), storagePermissions))
		{
			fragment.saveToGallery();
		}
		else
		{
			// We don't have permission so prompt the user
			fragment.requestPermissions(storagePermissions, REQUEST_WRITE_STORAGE);
		}
	}

	/**
	 * The result arrives here because the request was made through the fragment, via its
	 * onRequestPermissionsResult.
	 */
	static void onPermissionResult(CompleteProcessFragment fragment, int requestCode, int[] grantResults)
	{
		switch (requestCode)
		{
			case REQUEST_WRITE_STORAGE:
			{
				// Request for external storage permission.
				if (PermissionUtils.verifyPermissions(grantResults))
				{
					// Storage permission has been granted. Save photos to gallery
					fragment.saveToGallery();
				}
				else
				{
					// Storage permission was denied.
					if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, storagePermissions))
					{
						// Denied permanently
						fragment.showPermissionDeniedDialog();
					}
				}
			}
		}
	}
}
