/*
 * Uploads every photo of a FileNumber one at a time, in list order, and then reports the outcome.
 * onViewCreated copies the photo paths and starts uploadPhoto at index uploadedIds.size(). Each
 * successful response appends to uploadedIds and triggers the next index, so that list's length
 * serves as the progress counter. A failure, or the last success, leads to onUploadFinished.
 * There, a success dialog removes the stored image and Realm record, while a warning dialog offers
 * a retry from index 0. The host must implement FragmentNavigator, and onDestroyView cancels the
 * pending call.
 */
package tr.com.cyriro.dodphoto.scenes.save;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.parceler.Parcels;

import retrofit2.Call;

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.network.ApiException;
import tr.com.cyriro.dodphoto.network.NetworkClient;
import tr.com.cyriro.dodphoto.network.ResponseCallback;
import tr.com.cyriro.dodphoto.network.domain.api.response.image.ResponseEnvelope;
import tr.com.cyriro.dodphoto.network.domain.api.response.image.ResponseHeader;
import tr.com.cyriro.dodphoto.realm.model.FileNumber;
import tr.com.cyriro.dodphoto.realm.model.Photo;
import tr.com.cyriro.dodphoto.realm.repository.RealmManager;
import tr.com.cyriro.dodphoto.scenes.base.BaseFragment;
import tr.com.cyriro.dodphoto.scenes.base.FragmentNavigator;
import tr.com.cyriro.dodphoto.storage.StorageManager;
import tr.com.cyriro.lib.util.CollectionUtils;
import tr.com.cyriro.lib.util.TemporaryViewDisabler;

public class UploadFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The FileNumber travels through the arguments via Parceler and is unwrapped in onCreateView.
     */
    public static UploadFragment newInstance(FileNumber fileNumber) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_file_number", Parcels.wrap(fileNumber));
        UploadFragment fragment = new UploadFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * This list holds 0, 1, 2 and so on in upload order; only its size is read, as the count of
     * photos accepted so far.
     */
    private final ArrayList<Integer> uploadedIds = new ArrayList<>();
    private final ArrayList<String> photoPaths = new ArrayList<>();

    private FragmentNavigator listener;
    private FileNumber fileNumber;
    private ProgressBar progressBar;
    private TextView processInfo;

    /**
     * This holds the in-flight request and is replaced by every uploadPhoto call.
     */
    private Call<ResponseEnvelope> call;
    private String fileNoText;
    private int totalCount;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement FragmentNavigator, this cast throws ClassCastException.
        listener = (FragmentNavigator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // It is unwrapped here because onViewCreated, which runs afterwards, relies on fileNumber.
        fileNumber = Parcels.unwrap(getArguments().getParcelable("key_file_number"));
        return inflater.inflate(R.layout.fragment_upload_turkuaz, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar((Toolbar) view.findViewById(R.id.toolbar));

        progressBar = view.findViewById(R.id.progressBar);
        processInfo = view.findViewById(R.id.processInfo);

        TextView message = view.findViewById(R.id.message);
        final int numberOfPhotos = CollectionUtils.size(fileNumber.getPhotos());
        message.setText(context.getString(R.string.upload_process_message, numberOfPhotos));

        view.findViewById(R.id.cancel).setOnClickListener(this);

        fileNoText = fileNumber.getFileNo();
        // The paths are copied into a plain list that uploadPhoto indexes, and totalCount fixes
        // how many successes count as done.
        for (Photo photo : fileNumber.getPhotos()) {
            photoPaths.add(photo.getPath());
        }
        totalCount = photoPaths.size();

        // With no photos there is nothing to send, so the screen leaves at once through the
        // navigator.
        if (totalCount == 0) {
            listener.onBackPressed();
        } else {
            // This starts from the number already uploaded, which is 0 on a fresh fragment.
            uploadPhoto(uploadedIds.size());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (call != null) {
            // The pending upload is cancelled when the view goes away.
            call.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void setupToolbar(Toolbar toolbar) {
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(R.string.send_turkuaz);

        toolbar.findViewById(R.id.toolbarMenu).setVisibility(View.GONE);
        toolbar.findViewById(R.id.toolbarAction).setVisibility(View.GONE);
    }

    private void updateProgress() {
        // The label shows the one-based number of the photo being sent, capped at the total. With
        // 1 of 3 uploaded it reads 2/3, and with 3 of 3 it reads 3/3 rather than 4/3.
        int currentIndex = uploadedIds.size();
        if (currentIndex < totalCount) {
            currentIndex = currentIndex + 1;
        }
        processInfo.setText(context.getString(R.string.upload_process_info, currentIndex, totalCount));
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public boolean canHandleBackPress() {
        return false;
    }

    @Override
    public void onClick(View view) {
        new TemporaryViewDisabler(view);
        switch (view.getId()) {
            case R.id.cancel:
                listener.onBackPressed();
                break;
        }
    }

    // Uploads the photo at the given index; on success the next photo follows until all are sent
    private void uploadPhoto(int index) {
        progressBar.setVisibility(View.VISIBLE);
        updateProgress();

        final NetworkClient networkClient = NetworkClient.getInstance(context);
        // The type sent to the server is derived from the list position, so the order of
        // photoPaths matters.
        final int type = Photo.convertToType(index);
        final String path = photoPaths.get(index);
        call = networkClient.uploadImage(fileNoText, type, path, new ResponseCallback<ResponseEnvelope>() {

            @Override
            public void onResponse(ResponseEnvelope responseData, ApiException e) {
                boolean success;
                if (responseData != null) {
                    ResponseHeader header = responseData.getHeader();
                    // A missing header counts as retCode 0. Only retCode 1 counts as success, and
                    // a null body is a failure whatever e holds.
                    int retCode = header == null ? 0 : header.getRetCode();
                    success = retCode == 1;
                    if (success) {
                        // Appending the current size records the next index, so the list grows
                        // from [] to [0] and then to [0, 1].
                        uploadedIds.add(uploadedIds.size());
                    }
                } else {
                    success = false;
                }

                // With 3 photos, the size reaches 3 after the third success and the loop ends;
                // before that, the new size is the next index. Any failure stops the loop at once.
                if (success) {
                    if (uploadedIds.size() == totalCount) {
                        onUploadFinished();
                    } else {
                        uploadPhoto(uploadedIds.size());
                    }
                } else {
                    onUploadFinished();
                }
            }
        });
    }

    private void onUploadFinished() {
        if (call != null) {
            call.cancel();
        }

        final DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // This first navigates back to the root and then deletes the local image file and
                // the Realm record for this FileNumber.
                listener.popBackStack("ROOT_FRAGMENT_TAG", false);

                StorageManager.getInstance(context).deleteImageFile(fileNumber);
                RealmManager.getInstance().deleteFileNumber(fileNumber);
            }
        };
        // A count below totalCount here means that a failure stopped the loop.
        boolean success = uploadedIds.size() == totalCount;
        if (success) {
            new AlertDialog.Builder(context).setTitle(R.string.congratulation).setMessage(context.getString(R.string.upload_success_message, fileNoText)).setPositiveButton(R.string.ok_u, okClickListener).show();
        } else {
            new AlertDialog.Builder(context).setTitle(R.string.warning).setMessage(context.getString(R.string.warning_upload_file_number, fileNoText)).setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Clearing the count makes the retry resend every photo from index 0,
                    // including photos that were already accepted.
                    uploadedIds.clear();
                    uploadPhoto(uploadedIds.size());
                    dialogInterface.dismiss();
                }
            }).setNegativeButton(R.string.vazgec, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Giving up leaves the stored files and the record in place and only navigates
                    // back.
                    listener.onBackPressed();
                }
            }).show();
        }

        // The progress bar is hidden in both outcomes, and a retry shows it again through
        // uploadPhoto.
        progressBar.setVisibility(View.INVISIBLE);
    }
}
