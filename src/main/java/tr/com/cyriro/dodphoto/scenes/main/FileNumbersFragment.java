/*
 * Shows the saved file numbers in a grid and lets the user open, add or delete them, or log out.
 * onViewCreated loads the sorted records and builds FileNumberAdapter with a listener that turns
 * its callbacks into navigation and confirmation dialogs. It also subscribes to the results, so
 * Realm changes reach the adapter as ranged notify calls shifted past its two fixed rows. The
 * toolbar's action text toggles the adapter's edit mode, and its logout view asks for confirmation
 * before calling NetworkClient. The change listener lives from onViewCreated to onDestroyView, and
 * navigationHost only between onAttach and onDetach.
 */
package tr.com.cyriro.dodphoto.scenes.main;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmResults;

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.network.NetworkClient;
import tr.com.cyriro.dodphoto.realm.model.FileNumber;
import tr.com.cyriro.dodphoto.realm.repository.RealmManager;
import tr.com.cyriro.dodphoto.scenes.base.BaseFragment;
import tr.com.cyriro.dodphoto.scenes.base.FragmentNavigator;
import tr.com.cyriro.dodphoto.scenes.filenumber.EditFileNumberFragment;
import tr.com.cyriro.dodphoto.storage.StorageManager;
import tr.com.cyriro.lib.util.TemporaryViewDisabler;
import tr.com.cyriro.lib.components.AutofitRecyclerView;

public class FileNumbersFragment extends BaseFragment implements View.OnClickListener {

    private TextView editButton;

    private FileNumberAdapter adapter;
    private FragmentNavigator navigationHost;

    /**
     * Live results from RealmManager, shared with the adapter and used to resolve the result
     * indexes the adapter reports.
     */
    RealmResults<FileNumber> fileNumbers;

    public static FileNumbersFragment newInstance() {
        return new FileNumbersFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        navigationHost = (FragmentNavigator) context;
    }

    @Override public void onHide() {
    }

    @Override public void refreshContent() {

    }

    @Override public boolean canHandleBackPress() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_numbers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar((Toolbar) view.findViewById(R.id.toolbar));

        // Must run before the adapter and the change listener below are built, since both use this
        // results object.
        fileNumbers = RealmManager.getInstance().findAllSorted();

        final AutofitRecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        final GridLayoutManager layoutManager = recyclerView.getLayoutManager();
        // The header row spans the full width and every other tile takes one cell; adapter is
        // assigned below before setAdapter, so the field is set by the time layout asks.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 0 ? recyclerView.getSpanCount() : 1;
            }
        });
        adapter = new FileNumberAdapter(context, fileNumbers, new FileNumberAdapter.FileNumberListener() {
            @Override
            public void onAddClick() {
                // Leaving edit mode goes through the toolbar button's own click path, so its text
                // and the adapter flag change together.
                if (adapter.isEditMode()) editButton.performClick();
                navigationHost.addFragment(AddFileNumberFragment.newInstance(), null);
            }

            @Override public void onDeleteClick(final int index) {
                // The number in the message is read when the dialog opens, and the record to
                // delete is read again by the same index when the user confirms.
                new AlertDialog.Builder(context).setTitle(R.string.warning)
                        .setMessage(context.getString(R.string.warning_delete_file_number, fileNumbers.get(index).getFileNo()))
                        .setPositiveButton(R.string.delete_u, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                FileNumber fileNumber = fileNumbers.get(index);
                                // The image files are removed before the record, while fileNumber
                                // still refers to a live Realm object that deletion would
                                // invalidate.
                                StorageManager.getInstance(context).deleteImageFile(fileNumber);
                                RealmManager.getInstance().deleteFileNumber(fileNumber);
                            }
                        }).setNegativeButton(R.string.cancel_u, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }

            @Override
            public void onIndexSelected(int index) {
                navigationHost.addFragment(EditFileNumberFragment.newInstance(fileNumbers.get(index)),
                        EditFileNumberFragment.TAG);
            }
        });

        fileNumbers.addChangeListener(new OrderedRealmCollectionChangeListener<RealmResults<FileNumber>>() {
            @Override
            public void onChange(RealmResults<FileNumber> collection, OrderedCollectionChangeSet changeSet) {
                // Without a change set there are no ranges to map, so the whole list is redrawn.
                if (changeSet == null)
                    adapter.notifyDataSetChanged();
                else {
                    // deletions are applied from the end so earlier ranges keep their positions
                    OrderedCollectionChangeSet.Range[] deletions = changeSet.getDeletionRanges();
                    for (int i = deletions.length - 1; i >= 0; --i) {
                        OrderedCollectionChangeSet.Range range = deletions[i];
                        // Result ranges are moved past the header and add rows: a deletion at
                        // result index 0 of length 3 becomes adapter positions 2 to 4.
                        adapter.notifyItemRangeRemoved(adapter.toAdapterPosition(range.startIndex), range.length);
                    }
                    for (OrderedCollectionChangeSet.Range range : changeSet.getInsertionRanges())
                        adapter.notifyItemRangeInserted(adapter.toAdapterPosition(range.startIndex), range.length);
                    for (OrderedCollectionChangeSet.Range range : changeSet.getChangeRanges())
                        adapter.notifyItemRangeChanged(adapter.toAdapterPosition(range.startIndex), range.length);
                }
            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops updates once the view is gone, since the listener calls into this view's adapter;
        // onViewCreated adds a new one the next time the view is built.
        fileNumbers.removeAllChangeListeners();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        navigationHost = null;
    }

    /***
     * Initiate and setup Toolbar
     *
     * @param toolbar Given toolbar given from Fragment layout
     */
    private void setupToolbar(Toolbar toolbar) {
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(R.string.app_name);

        editButton = toolbar.findViewById(R.id.toolbarAction);
        editButton.setText(R.string.duzenle);
        editButton.setOnClickListener(this);

        View logout = toolbar.findViewById(R.id.toolbarLogout);
        logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        new TemporaryViewDisabler(v);
        switch (v.getId()) {
            case R.id.toolbarAction:
                // The button text names what the next tap does: done while editing, the duzenle
                // string otherwise.
                if (adapter.isEditMode()) {
                    editButton.setText(R.string.duzenle);
                    adapter.setEditMode(false);
                } else {
                    editButton.setText(R.string.done);
                    adapter.setEditMode(true);
                }
                break;
            case R.id.toolbarLogout:
                new AlertDialog.Builder(context).setTitle(R.string.warning)
                        .setMessage(R.string.warning_logout)
                        .setPositiveButton(R.string.ok_u, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                NetworkClient.getInstance(context).logout();
                            }
                        }).setNegativeButton(R.string.cancel_u, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            default:
                break;
        }
    }
}
