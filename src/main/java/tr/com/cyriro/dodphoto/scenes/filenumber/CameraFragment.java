/*
 * Captures a photo for one slot of a FileNumber, either with the in-app CameraView or by picking
 * an image from the gallery, and then moves on to the filter screen. A captured JPEG is decoded
 * and written to the StorageManager temp file on a background HandlerThread. The loading view and
 * dialogs are updated through a main-thread Handler. Gallery picks go through GalleryPermission,
 * an ACTION_PICK activity with request code 102 and CropPhotoFragment before reaching the same
 * FilterPhotoFragment. The camera is started and stopped with the fragment's resume, pause and
 * hide callbacks, and the background thread is quit in onDestroyView.
 */
package tr.com.cyriro.dodphoto.scenes.filenumber;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Flash;

import org.parceler.Parcels;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.realm.model.FileNumber;
import tr.com.cyriro.dodphoto.realm.model.Photo;
import tr.com.cyriro.dodphoto.scenes.base.BaseFragment;
import tr.com.cyriro.dodphoto.scenes.base.FragmentNavigator;
import tr.com.cyriro.dodphoto.scenes.edit.CropPhotoFragment;
import tr.com.cyriro.dodphoto.scenes.edit.FilterPhotoFragment;
import tr.com.cyriro.dodphoto.storage.StorageManager;
import tr.com.cyriro.lib.util.AppSettings;
import tr.com.cyriro.lib.util.FileUtils;
import tr.com.cyriro.lib.util.TemporaryViewDisabler;
import common.log.Logger;

public class CameraFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Parallel arrays indexed by flashIndex: the mode at i uses the icon at FLASH_ICONS[i], so
     * both must keep the same length and order.
     */
    private static final Flash[] FLASH_MODES = new Flash[]{Flash.OFF, Flash.ON};
    private static final int[] FLASH_ICONS = new int[]{R.drawable.ic_flash_off, R.drawable.ic_flash_on};
    FileNumber fileNumber;
    int position;
    View loadingView;
    FragmentNavigator host;
    private CameraView cameraView;
    /**
     * Starts at -1 so the first toggleFlash call, made in onActivityCreated, lands on index 0,
     * flash off.
     */
    private int flashIndex = -1;
    private ImageView flashToggle;
    private Handler mainHandler;
    /**
     * Created lazily by getBackgroundHandler and torn down in onDestroyView.
     */
    private Handler backgroundHandler;
    /**
     * Instruction text handed over from AddPhotoInfoFragment and shown unchanged on this screen.
     */
    private String info;

    public CameraFragment() {
    }

    public static CameraFragment newInstance(FileNumber fileNumber, int position, String info) {
        Bundle args = new Bundle();
        args.putParcelable("key_file_number", Parcels.wrap(fileNumber));
        args.putInt("key_position", position);
        args.putString("key_info", info);
        CameraFragment fragment = new CameraFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (FragmentNavigator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        fileNumber = Parcels.unwrap(args.getParcelable("key_file_number"));
        position = args.getInt("key_position");
        info = args.getString("key_info");
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar((Toolbar) view.findViewById(R.id.toolbar));
        cameraView = view.findViewById(R.id.camera);
        loadingView = view.findViewById(R.id.loading);
        flashToggle = view.findViewById(R.id.toggleFlash);
        TextView textView = view.findViewById(R.id.info);
        textView.setText(info);
        view.findViewById(R.id.capturePhoto).setOnClickListener(this);
        view.findViewById(R.id.gallery).setOnClickListener(this);
        flashToggle.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (cameraView != null) {
            // With crop output on, CameraView crops the captured picture to match the preview's
            // visible aspect ratio.
            cameraView.setCropOutput(true);
            // Applies the initial flash mode and its icon.
            toggleFlash();
            // Pin the camera view to its measured size
            cameraView.post(new Runnable() {
                @Override
                public void run() {
                    // Posting defers this until after a layout pass, when the measured width and
                    // height are available to copy into the layout params.
                    ViewGroup.LayoutParams params = cameraView.getLayoutParams();
                    params.width = cameraView.getMeasuredWidth();
                    params.height = cameraView.getMeasuredHeight();
                    cameraView.setLayoutParams(params);
                }
            });
            cameraView.addCameraListener(new CameraListener() {
                @Override
                public void onPictureTaken(final byte[] jpeg) {
                    super.onPictureTaken(jpeg);
                    Logger.debug("onPictureTaken " + jpeg.length);
                    // The loading view is shown through the main handler, while the decode and
                    // save run on the background handler below.
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                    });
                    getBackgroundHandler().post(new Runnable() {

                        // State for this one capture: the target file, and whether the bitmap was
                        // written. finishCapture uses saved to choose between success and the
                        // error dialog.
                        private File photoFile;
                        private boolean saved = false;

                        @Override
                        public void run() {
                            // A non-zero value is a string resource describing a storage problem.
                            // Zero means storage is usable and the save proceeds.
                            @StringRes int sdCardResult = StorageManager.getSdCardErrorMessage();
                            if (sdCardResult != 0) {
                                showWarning(sdCardResult);
                            } else {
                                photoFile = StorageManager.getInstance(context).getTempFile();
                                // A directory at the temp path would make FileOutputStream fail,
                                // so it is removed first.
                                if (photoFile.isDirectory()) {
                                    FileUtils.delete(photoFile);
                                }

                                Logger.debug("onPictureTaken runnable");
                                // The decoded bitmap is re-encoded as JPEG at quality 100 into
                                // photoFile inside the callback.
                                CameraUtils.decodeBitmap(jpeg, new CameraUtils.BitmapCallback() {
                                    @Override
                                    public void onBitmapReady(Bitmap bitmap) {
                                        OutputStream output = null;
                                        try {
                                            output = new FileOutputStream(photoFile);
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                                            // Set only after compress returns, so an IOException
                                            // from opening the stream leaves saved false.
                                            saved = true;
                                        } catch (IOException e) {
                                            Logger.error("Cannot write to " + photoFile, e);
                                        } finally {
                                            if (output != null) {
                                                try {
                                                    output.close();
                                                } catch (IOException e) {
                                                    // Ignore
                                                }
                                            }
                                            // Runs in finally, so it happens whether or not the
                                            // write failed. Example: the stream cannot be opened,
                                            // saved stays false, and finishCapture("") shows
                                            // error_unknown.
                                            finishCapture(saved ? photoFile.getAbsolutePath() : "");
                                        }
                                    }
                                });
                            }
                        }

                        // Hides the loading view, then shows the generic error or pushes
                        // FilterPhotoFragment for the same file and position. The path is only
                        // checked for emptiness.
                        private void finishCapture(final String path) {
                            getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingView.setVisibility(View.GONE);
                                    if (TextUtils.isEmpty(path)) {
                                        showWarning(R.string.error_unknown);
                                    } else {
                                        host.addFragment(FilterPhotoFragment.newInstance(fileNumber, position), null);
                                    }
                                }
                            });
                        }

                        // Called from the background runnable, so it posts to the main thread. It
                        // also hides the loading view that the capture left visible.
                        private void showWarning(@StringRes final int message) {
                            getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingView.setVisibility(View.GONE);
                                    new android.support.v7.app.AlertDialog.Builder(context)
                                            .setTitle(R.string.warning)
                                            .setMessage(message)
                                            .show();
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preview runs only while the fragment is resumed; onPause stops it again.
        cameraView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraView.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cameraView.destroy();
        if (backgroundHandler != null) {
            // quitSafely lets already queued saves finish before the thread ends. Nulling the
            // field makes getBackgroundHandler build a fresh thread if it is needed again.
            backgroundHandler.getLooper().quitSafely();
            backgroundHandler = null;
        }
    }

    private void setupToolbar(Toolbar toolbar) {
        Photo photo;
        // Same slot rule as AddPhotoInfoFragment: a position outside the photo list titles the
        // screen as a new photo whose index equals the list size and whose type is 12.
        if (fileNumber.getPhotos().size() > position && position >= 0) {
            photo = fileNumber.getPhotos().get(position);
        } else {
            photo = new Photo();
            photo.setIndex(fileNumber.getPhotos().size());
            photo.setType(12);
        }
        TextView title = toolbar.findViewById(R.id.toolbarTitle);
        title.setText(photo.getTitle(context));

        ImageView menu = toolbar.findViewById(R.id.toolbarMenu);
        menu.setVisibility(View.VISIBLE);
        menu.setImageResource(R.drawable.ic_back);
        menu.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Matches the request code used by openGallery.
                case 102:
                    Uri imageUri = data.getData();
                    // A pick result without a URI does nothing.
                    if (imageUri != null) {
                        CropPhotoFragment cropPhotoFragment = CropPhotoFragment.newInstance(imageUri);
                        cropPhotoFragment.setCallback(new CropPhotoFragment.CropCallback() {
                            @Override
                            public void onCropped() {
                                host.onBackPressed();
                                host.addFragment(FilterPhotoFragment.newInstance(fileNumber, position), null);
                            }
                        });
                        host.addFragment(cropPhotoFragment, null);
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Delegates to GalleryPermission, which acts only on request code 1.
        GalleryPermission.onRequestPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onClick(View v) {
        new TemporaryViewDisabler(v);
        switch (v.getId()) {
            case R.id.capturePhoto:
                if (cameraView != null) {
                    // Shown before capture starts, and hidden again by finishCapture or
                    // showWarning once the picture has been handled.
                    loadingView.setVisibility(View.VISIBLE);
                    cameraView.capturePicture();
                    Logger.debug("capture");
                }
                break;
            case R.id.gallery:
                // Opens the gallery right away if read storage is granted; otherwise it asks, and
                // the flow continues in onRequestPermissionsResult.
                GalleryPermission.requestGalleryPermission(this);
                break;
            case R.id.toolbarMenu:
                host.onBackPressed();
                break;
            case R.id.toggleFlash:
                toggleFlash();
                break;
            default:
                break;
        }
    }

    void openGallery() {
        // Same storage check as the capture path: a non-zero resource id is shown as a message and
        // no picker opens.
        @StringRes int sdCardResult = StorageManager.getSdCardErrorMessage();
        if (sdCardResult != 0) {
            showMessage(getString(sdCardResult));
        } else {
            StorageManager storageManager = StorageManager.getInstance(context);
            // A null result from getPhotoDirectory counts as failure, and the picker is not opened.
            if (storageManager.getPhotoDirectory(fileNumber.getFileNo()) == null) {
                showMessage(getString(R.string.error_unknown));
            } else {
                File photoFile = storageManager.getTempFile();
                // A directory at the temp file path would block writing the picked image
                if (photoFile.isDirectory()) {
                    FileUtils.delete(photoFile);
                }
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                // The result comes back to onActivityResult under request code 102.
                startActivityForResult(intent, 102);
            }
        }
    }

    void showGalleryDeniedDialog() {
        // Reached after a storage refusal with no rationale to show. OK opens the app's settings
        // page.
        new AlertDialog.Builder(context)
                .setMessage(R.string.permission_gallery_denied)
                .setPositiveButton(R.string.ok_u, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppSettings.openAppSettings(context);
                    }
                })
                .setNegativeButton(R.string.cancel_u, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void toggleFlash() {
        // Cycles through the modes: -1 becomes 0 (off) on the first call, then each tap alternates
        // 0, 1, 0.
        flashIndex = (flashIndex + 1) % FLASH_MODES.length;
        if (cameraView != null) {
            cameraView.setFlash(FLASH_MODES[flashIndex]);
        }
        // The icon is set even when cameraView is null, so the toggle still matches flashIndex.
        flashToggle.setImageResource(FLASH_ICONS[flashIndex]);
    }

    @Override
    public boolean canHandleBackPress() {
        return false;
    }

    @Override
    public void refreshContent() {
        // Restarts the preview only when the camera permission is already granted; otherwise
        // nothing changes.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED) {
            cameraView.start();
            cameraView.setEnabled(true);
        }
    }

    @Override
    public void onHide() {
        if (cameraView != null)
            cameraView.stop();
    }

    /**
     * Created on first use and reused. It is bound to the main looper so posted runnables can
     * touch views.
     */
    final Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    final Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            // Background-priority thread for decoding and writing pictures. Its looper is quit in
            // onDestroyView.
            HandlerThread thread = new HandlerThread("background", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            backgroundHandler = new Handler(thread.getLooper());
        }
        return backgroundHandler;
    }

}
