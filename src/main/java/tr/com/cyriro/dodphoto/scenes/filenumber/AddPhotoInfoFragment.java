/*
 * Shows the instructions and sample image for one photo slot of a FileNumber before the camera
 * opens. newInstance packs the FileNumber and slot position into arguments, and onCreateView
 * unpacks them. onViewCreated then resolves the slot's Photo, which drives the toolbar title, the
 * info text and the image. Tapping next goes through CameraPermission, which calls back openCamera
 * or showPermissionDeniedDialog, and openCamera hands the shown info text on to CameraFragment.
 * The host navigator is held only between onAttach and onDetach.
 */
package tr.com.cyriro.dodphoto.scenes.filenumber;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.parceler.Parcels;

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.realm.model.FileNumber;
import tr.com.cyriro.dodphoto.realm.model.Photo;
import tr.com.cyriro.dodphoto.scenes.base.BaseFragment;
import tr.com.cyriro.dodphoto.scenes.base.FragmentNavigator;
import tr.com.cyriro.lib.util.AppSettings;
import tr.com.cyriro.lib.util.HtmlUtils;
import tr.com.cyriro.lib.util.TemporaryViewDisabler;

public class AddPhotoInfoFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = AddPhotoInfoFragment.class.getSimpleName();
    private FileNumber fileNumber;
    private int position;
    private FragmentNavigator host;
    private TextView infoView;
    /**
     * Cached Photo for the slot. getPhotoType fills it lazily and setupToolbar reads it, so
     * getPhotoType must run first.
     */
    private Photo photo;

    public AddPhotoInfoFragment() {
    }

    /**
     * Position may lie outside the FileNumber's photo list, in which case getPhotoType treats the
     * slot as a new photo appended at the end.
     */
    public static AddPhotoInfoFragment newInstance(FileNumber fileNumber, int position) {
        Bundle args = new Bundle();
        args.putParcelable("key_file_number", Parcels.wrap(fileNumber));
        args.putInt("key_position", position);
        AddPhotoInfoFragment fragment = new AddPhotoInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement FragmentNavigator, otherwise this cast throws
        // ClassCastException at attach time.
        host = (FragmentNavigator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        fileNumber = Parcels.unwrap(args.getParcelable("key_file_number"));
        position = args.getInt("key_position");
        return inflater.inflate(R.layout.fragment_add_photo_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before setupToolbar, which reads the photo field that getPhotoType fills in.
        int photoType = getPhotoType();
        String[] infos = getResources().getStringArray(R.array.photo_infos);
        setupToolbar((Toolbar) view.findViewById(R.id.toolbar));
        infoView = view.findViewById(R.id.info);
        // A type with no matching entry in photo_infos gets the generic text rather than failing
        // on the array index.
        String text = photoType < infos.length ? context.getString(R.string.add_photo_info_text,
                infos[photoType]) : context.getString(R.string.add_photo_info_text_default);
        infoView.setText(HtmlUtils.fromHtml(text));

        TypedArray photos = context.getResources().obtainTypedArray(R.array.photo_images);
        // TypedArray falls back to the a13_opsiyonel drawable when the entry at photoType is not a
        // resource.
        int res = photos.getResourceId(photoType, R.drawable.a13_opsiyonel);
        ImageView imageView = view.findViewById(R.id.image);
        imageView.setImageResource(res);
        // Recycled once the id has been read, as the platform requires for obtained TypedArrays.
        photos.recycle();

        view.findViewById(R.id.next).setOnClickListener(this);
    }

    private int getPhotoType() {
        // Resolves the slot only once; later calls return the cached photo's type.
        if (photo == null) {
            // Example: with three photos, positions 0 to 2 pick an existing photo, while 3 or -1
            // fall through to a new Photo with index 3 and type 12.
            if (fileNumber.getPhotos().size() > position && position >= 0)
                photo = fileNumber.getPhotos().get(position);
            else {
                photo = new Photo();
                photo.setIndex(fileNumber.getPhotos().size());
                photo.setType(12);
            }
        }
        return photo.getType();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detach.
        host = null;
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void onHide() {
    }

    private void setupToolbar(Toolbar toolbar) {
        TextView title = toolbar.findViewById(R.id.toolbarTitle);
        title.setText(photo.getTitle(context));

        ImageView menu = toolbar.findViewById(R.id.toolbarMenu);
        TextView action = toolbar.findViewById(R.id.toolbarAction);
        menu.setImageResource(R.drawable.ic_back);
        menu.setVisibility(View.VISIBLE);
        menu.setOnClickListener(this);
        action.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Delegates to CameraPermission, which acts only on request code 0.
        CameraPermission.onRequestPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onClick(View v) {
        new TemporaryViewDisabler(v);
        switch (v.getId()) {
            case R.id.toolbarMenu:
                host.onBackPressed();
                break;
            case R.id.next:
                CameraPermission.requestCameraPermission(this);
                break;
        }
    }

    void openCamera() {
        // The info text is passed as a plain string, so spans produced by fromHtml are dropped on
        // the camera screen.
        host.addFragment(CameraFragment.newInstance(fileNumber, position, infoView.getText().toString()), null);
    }

    void showPermissionDeniedDialog() {
        // Reached after a camera refusal with no rationale to show. OK opens the app's system
        // settings so the permission can be granted there.
        new AlertDialog.Builder(context)
                .setMessage(R.string.permission_camera_denied)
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

    @Override
    public boolean canHandleBackPress() {
        return false;
    }

}
