/*
 * Shows the photos of one FileNumber record in a grid and lets the user retake, filter or delete
 * each photo, add a new one, delete them all, or go on to the completion screen. The record comes
 * in through the fragment arguments and is unwrapped in onViewCreated. Its photos list is shared
 * by the adapter, the click handlers and the broadcast receiver. A local broadcast with a new
 * photo path writes that path into the photo at the given position inside a Realm transaction,
 * then pops back to this fragment and redraws the grid. The receiver and the Realm change listener
 * live only between onViewCreated and onDestroyView, and navigator must be set by onAttach before
 * any click.
 */
package tr.com.cyriro.dodphoto.scenes.filenumber;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.ObjectChangeSet;
import io.realm.Realm;
import io.realm.RealmObjectChangeListener;

import java.io.File;

import org.parceler.Parcels;

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.realm.model.FileNumber;
import tr.com.cyriro.dodphoto.realm.model.Photo;
import tr.com.cyriro.dodphoto.realm.repository.RealmManager;
import tr.com.cyriro.dodphoto.scenes.base.BaseFragment;
import tr.com.cyriro.dodphoto.scenes.base.FragmentNavigator;
import tr.com.cyriro.dodphoto.scenes.dialog.ResultDialog;
import tr.com.cyriro.dodphoto.scenes.dialog.WarningDialog;
import tr.com.cyriro.dodphoto.scenes.edit.FilterPhotoFragment;
import tr.com.cyriro.dodphoto.scenes.save.CompleteProcessFragment;
import tr.com.cyriro.lib.util.FileUtils;
import tr.com.cyriro.lib.util.TemporaryViewDisabler;
import tr.com.cyriro.lib.components.AutofitRecyclerView;

import timber.log.Timber;

/**
 * Edit file number fragment. Attach images, etc...
 */
public class EditFileNumberFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Also used as the back stack name that the photo receiver pops back to once a new photo has
     * been stored.
     */
    public static final String TAG = EditFileNumberFragment.class.getSimpleName();
    /**
     * The host activity, cast in onAttach and cleared in onDetach; every screen change in this
     * fragment goes through it.
     */
    private FragmentNavigator navigator;
    /**
     * Unwrapped from the arguments in onViewCreated. Its photos list is the data the adapter shows
     * and the list every edit here writes to.
     */
    private FileNumber fileNumber;
    private PhotoAdapter adapter;
    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so broadcasts are only
     * handled while the view and adapter exist.
     */
    private final BroadcastReceiver photoTakenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "tr.com.cyriro.dodfoto.ACTION_TAKEN_PHOTO")) {
                final String photoPath = intent.getStringExtra("key_photo_path");
                // An empty or missing path shows an error and leaves the record and its files
                // unchanged.
                if (TextUtils.isEmpty(photoPath)) {
                    showMessageRes(R.string.warning, R.string.error_unknown);
                    return;
                }

                // A missing position extra falls back to 0, so the first photo in the list is the
                // one replaced.
                final int position = intent.getIntExtra("key_photo_position", 0);
                RealmManager.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // The position must index an existing photo; a position past the end of
                        // the list throws inside the transaction.
                        final Photo photo = fileNumber.photos.get(position);
                        String oldPath = photo.getPath();
                        // The old file is removed only when it differs from the new path. For
                        // example, old "/x/a.jpg" and new "/x/b.jpg" deletes a.jpg, but the same
                        // path arriving twice keeps the file.
                        if (!TextUtils.isEmpty(oldPath) && !TextUtils.equals(photoPath, oldPath)) {
                            FileUtils.delete(new File(oldPath));
                        }
                        photo.setPath(photoPath);
                        Timber.tag("ali").d("newPhoto %s", photoPath);
                    }
                });

                // Removes the fragments stacked above this one (the photo capture flow) while
                // keeping this fragment, since the flag is false.
                navigator.popBackStack(TAG, false);

                // Redraws the grid so the replaced image and its row are shown.
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Wraps the record with Parceler under "key_file_number", the same key onViewCreated reads
     * back.
     */
    public static EditFileNumberFragment newInstance(FileNumber item) {
        Bundle args = new Bundle();
        args.putParcelable("key_file_number", Parcels.wrap(item));
        EditFileNumberFragment fragment = new EditFileNumberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement FragmentNavigator.
        navigator = (FragmentNavigator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_file_number, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read again each time the view is created, so the record is restored from the arguments
        // after the view is rebuilt.
        this.fileNumber = Parcels.unwrap(getArguments().getParcelable("key_file_number"));

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        AutofitRecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // Photo rows report their index through onIndexSelected; the trailing add cell reports
        // through onAddClicked.
        this.adapter = new PhotoAdapter(context, fileNumber.photos, new PhotoAdapter.PhotoClickListener() {
            @Override
            public void onIndexSelected(final int position) {
                final Photo photo = fileNumber.photos.get(position);

                // A null path means no file. Otherwise the file has to exist and be a regular file
                // for the photo to count as taken.
                final File photoFile = photo.getPath() == null ? null : new File(photo.getPath());
                boolean fileExists =
                        photoFile != null && photoFile.exists() && photoFile.isFile();

                // With no file yet, the photo flow opens at once for this slot. With a file, a
                // menu of actions is offered instead.
                if (!fileExists) {
                    navigator.addFragment(AddPhotoInfoFragment.newInstance(fileNumber, position), AddPhotoInfoFragment.TAG);

                } else {
                    new AlertDialog.Builder(context)
                            .setItems(R.array.photo_taken, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {

                                    // Indexes into R.array.photo_taken: 0 opens
                                    // AddPhotoInfoFragment for this position, 1 opens
                                    // FilterPhotoFragment with the flag false, 2 deletes the file,
                                    // and any other index only dismisses the menu.
                                    switch (which) {
                                        case 0:
                                            navigator.addFragment(AddPhotoInfoFragment.newInstance(fileNumber, position), AddPhotoInfoFragment.TAG);
                                            break;
                                        case 1:
                                            navigator.addFragment(FilterPhotoFragment.newInstance(fileNumber, position, false), null);
                                            break;

                                        case 2:
                                            // The file is deleted before the record is touched, so
                                            // a failed file delete leaves the record as it was and
                                            // shows the error dialog.
                                            final boolean deleted = FileUtils.delete(photoFile);
                                            if (deleted) {
                                                // Decided before the transaction. Type 12 photos
                                                // lose their whole row, while other types keep the
                                                // row with an empty path, so their slot stays in the
                                                // grid.
                                                final boolean deleteRecord = photo.getType() == 12;
                                                RealmManager.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
                                                    @Override
                                                    public void execute(Realm realm) {
                                                        if (deleteRecord) {
                                                            photo.deleteFromRealm();
                                                        } else {
                                                            photo.setPath("");
                                                        }
                                                    }
                                                });

                                                if (deleteRecord) {
                                                    // Called only when a row has actually left the list.
                                                    RealmManager.getInstance().refreshPhotos(fileNumber);
                                                }

                                                showDialogFragment(ResultDialog.newInstance(R.drawable.ic_success,
                                                        context.getString(R.string.success_photo_deleted), new ResultDialog.ResultListener() {
                                                            @Override
                                                            public void onOk(ResultDialog dialog) {
                                                                dialog.dismiss();
                                                            }

                                                            @Override
                                                            public void onCancel(ResultDialog dialog) {
                                                                dialog.dismiss();
                                                            }
                                                        }), ResultDialog.TAG);

                                            } else {
                                                new AlertDialog.Builder(context)
                                                        .setMessage(R.string.error_unknown)
                                                        .setNegativeButton(R.string.ok_u, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        .show();
                                            }
                                            break;

                                        default:
                                            dialog.dismiss();
                                            break;
                                    }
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

            }

            @Override
            public void onAddClicked() {
                // Passes -1 instead of an existing index, so the photo flow is started for a new
                // photo rather than for a slot.
                navigator.addFragment(AddPhotoInfoFragment.newInstance(fileNumber, -1), AddPhotoInfoFragment.TAG);
            }
        });
        // Keeps the grid in step with changes made to this record anywhere, including the
        // transactions in this fragment.
        fileNumber.addChangeListener(new RealmObjectChangeListener<FileNumber>() {
            @Override
            public void onChange(FileNumber element, ObjectChangeSet changeSet) {
                Timber.tag("ali").d("RealmObjectChangeListener");
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        view.findViewById(R.id.save).setOnClickListener(this);

        // Registered after fileNumber and adapter are set, because onReceive uses both.
        LocalBroadcastManager.getInstance(context).registerReceiver(photoTakenReceiver, new IntentFilter("tr.com.cyriro.dodfoto.ACTION_TAKEN_PHOTO"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in onViewCreated; a broadcast sent while no view exists is
        // not handled here.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(photoTakenReceiver);
        // Removes every listener on this record object, not only the one added in onViewCreated.
        fileNumber.removeAllChangeListeners();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached host is not kept; any later navigator call would throw.
        navigator = null;
    }

    @Override
    public boolean canHandleBackPress() {
        return false;
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public void onHide() {
    }

    /**
     * Shows the file number as the title, a back icon and a delete-all action. Both controls send
     * their taps to onClick.
     */
    private void setupToolbar(Toolbar toolbar) {
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(fileNumber.fileNo);

        ImageView toolbarMenu = toolbar.findViewById(R.id.toolbarMenu);
        TextView toolbarAction = toolbar.findViewById(R.id.toolbarAction);

        toolbarMenu.setImageResource(R.drawable.ic_back);
        toolbarMenu.setVisibility(View.VISIBLE);
        toolbarAction.setText(R.string.delete_all);
        toolbarAction.setVisibility(View.VISIBLE);

        toolbarMenu.setOnClickListener(this);
        toolbarAction.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        new TemporaryViewDisabler(v); //prevent too many times click

        switch (v.getId()) {
            case R.id.toolbarMenu:
                // The back icon pops the stack to the "ROOT_FRAGMENT_TAG" entry rather than just
                // one step.
                navigator.popBackStack("ROOT_FRAGMENT_TAG", false);
                break;

            case R.id.toolbarAction:
                // Asks for confirmation first, with the file number shown in the warning text.
                showDialogFragment(WarningDialog.newInstance(getString(R.string.attention_), getString(R.string.warning_delete_file_number_photos, fileNumber.fileNo),
                        new WarningDialog.WarningListener() {
                            @Override
                            public void onOk(final WarningDialog dialog) {
                                // Stays true unless at least one existing path fails to delete.
                                // Photos with an empty path are skipped and do not count as
                                // failures. Walks from the end, since a deleted type 12 record leaves
                                // the list and the photos after it slide down.
                                boolean deleted = true;
                                for (int i = fileNumber.photos.size() - 1; i >= 0; i--) {
                                    final Photo photo = fileNumber.photos.get(i);
                                    String path = photo.getPath();
                                    if (TextUtils.isEmpty(path)) {
                                        continue;
                                    }

                                    final File file = new File(path);
                                    // A file that fails to delete keeps its record as it is. A
                                    // success is followed by its own transaction, the same rule as
                                    // the single delete: type 12 rows are removed, others are
                                    // cleared.
                                    if (!file.delete()) {
                                        deleted = false;
                                    } else {
                                        RealmManager.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {
                                                if (photo.getType() == 12) {
                                                    photo.deleteFromRealm();
                                                } else {
                                                    photo.setPath("");
                                                }
                                            }
                                        });
                                    }
                                }

                                // On success, OK closes both the result and the warning dialog,
                                // but cancel closes only the result dialog. On failure, the error
                                // dialog's OK closes both.
                                if (deleted) {
                                    showDialogFragment(ResultDialog.newInstance(R.drawable.ic_success,
                                            context.getString(R.string.success_photos_deleted), new ResultDialog.ResultListener() {
                                                @Override
                                                public void onOk(ResultDialog resultDialog) {
                                                    dialog.dismiss();
                                                    resultDialog.dismiss();
                                                }

                                                @Override
                                                public void onCancel(ResultDialog resultDialog) {
                                                    resultDialog.dismiss();
                                                }
                                            }), ResultDialog.TAG);

                                } else {
                                    new AlertDialog.Builder(context)
                                            .setMessage(R.string.error_unknown)
                                            .setPositiveButton(R.string.ok_u, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface errorDialog, int which) {
                                                    dialog.dismiss();
                                                    errorDialog.dismiss();
                                                }
                                            })
                                            .show();
                                }
                            }

                            @Override
                            public void onCancel(WarningDialog dialog) {
                                dialog.dismiss();
                            }
                        }), WarningDialog.TAG);
                break;

            case R.id.save:
                // Save needs every photo to have an existing regular file; the loop stops at the
                // first photo that fails. An empty photo list passes, so the completion screen
                // opens with zero photos.
                boolean allPhotosOk = true;
                for (Photo photo : fileNumber.photos) {
                    File photoFile = photo.getPath() == null ? null : new File(photo.getPath());
                    if (photoFile == null || !photoFile.exists() || !photoFile.isFile()) {
                        allPhotosOk = false;
                        break;
                    }
                }
                if (!allPhotosOk) {
                    new AlertDialog.Builder(context).setMessage(R.string.error_need_all_photos)
                            .setPositiveButton(R.string.ok_u, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    navigator.addFragment(CompleteProcessFragment.newInstance(fileNumber), null);
                }
                break;

            default:
                break;
        }
    }
}
