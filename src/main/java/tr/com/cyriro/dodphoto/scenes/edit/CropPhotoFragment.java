/*
 * Lets the user mark a rectangle on the given image and saves the crop when the crop button is
 * pressed. onCreateView reads the source Uri, and onViewCreated hands it to the crop view and
 * wires up the buttons. onClick starts an async crop, and the completion listener writes the
 * bitmap and hides the progress overlay. While the fragment is resumed, the screen follows the
 * sensor in landscape, and it is set back to portrait once the fragment stops. host is only set
 * between onAttach and onDetach.
 */
package tr.com.cyriro.dodphoto.scenes.edit;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.components.ProgressLayout;
import tr.com.cyriro.dodphoto.scenes.base.BaseFragment;
import tr.com.cyriro.dodphoto.scenes.base.FragmentNavigator;
import tr.com.cyriro.dodphoto.storage.StorageManager;
import tr.com.cyriro.lib.util.TemporaryViewDisabler;
import tr.com.cyriro.lib.util.FileUtils;

/**
 * Shows the image at the Uri passed to newInstance in a rectangle crop view and writes the crop as
 * JPEG to the storage temp file. The callback set by setCallback is told only when compress
 * wrote that file.
 */
public class CropPhotoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreateView, before onViewCreated passes it to the crop view.
     */
    private Uri imageUri;

    private FragmentNavigator host;
    private ProgressLayout progressLayout;
    private CropImageView cropImageView;

    /**
     * Optional; when it is null, a successful crop is still written to the temp file but nobody is
     * notified.
     */
    private CropCallback callback;

    public interface CropCallback {
        void onCropped();
    }

    public static CropPhotoFragment newInstance(Uri sourceUri) {
        Bundle args = new Bundle();
        // The Uri is kept in the arguments bundle under key_source and read back in onCreateView.
        args.putParcelable("key_source", sourceUri);

        CropPhotoFragment fragment = new CropPhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the hosting activity does not implement
        // FragmentNavigator.
        this.host = (FragmentNavigator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.imageUri = getArguments().getParcelable("key_source");
        return inflater.inflate(R.layout.fragment_crop_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.progressLayout = view.findViewById(R.id.progressLayout);

        this.cropImageView = view.findViewById(R.id.image);
        this.cropImageView.setGuidelines(CropImageView.Guidelines.ON_TOUCH);
        this.cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        this.cropImageView.setImageUriAsync(this.imageUri);
        // Runs after the getCroppedImageAsync call made by the crop button; this is the only place
        // the crop is saved and the progress overlay is hidden.
        this.cropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                // Any leftover temp file is deleted first, so no earlier image is left behind.
                File path = StorageManager.getInstance(context).getTempFile();
                if (path.exists()) {
                    FileUtils.delete(path);
                }

                // Stays null until the stream opens, so the finally block only closes a stream
                // that was actually created.
                FileOutputStream stream = null;
                boolean saved = false;

                try {
                    stream = new FileOutputStream(StorageManager.getInstance(context).getTempFile());

                    // Quality 100 is the highest JPEG setting. A missing file or a null result is
                    // swallowed here, and the outcome is judged afterwards by whether compress
                    // wrote the image.
                    saved = result.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, stream);
                } catch (FileNotFoundException | NullPointerException e) {
                    // ignore
                } finally {
                    try {
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (IOException e) {
                        // ignore
                    }
                }

                // Hidden on both outcomes, which undoes the VISIBLE that was set when the crop
                // started.
                progressLayout.setVisibility(View.GONE);

                if (saved) {
                    if (callback != null) {
                        callback.onCropped();
                    }
                } else {
                    Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_LONG).show();
                }
            }
        });

        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.crop).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Landscape follows the device sensor while this screen is in front; onStop sets portrait
        // again.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.host = null;
    }

    @Override
    public boolean canHandleBackPress() {
        // Returning false leaves back handling to the caller.
        return false;
    }

    @Override
    public void refreshContent() {
        // do nothing
    }

    @Override
    public void onHide() {
        // do nothing
    }

    public void setCallback(CropCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // temporary disable
        new TemporaryViewDisabler(view);

        switch (view.getId()) {
            case R.id.close:
                host.onBackPressed();
                break;
            case R.id.crop:
                // The overlay stays up until the completion listener hides it, whatever the save
                // outcome.
                progressLayout.setVisibility(View.VISIBLE);
                cropImageView.getCroppedImageAsync();
                break;
        }
    }
}
