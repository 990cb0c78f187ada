/*
 * Shows a screen where the user types a file number, checks it and opens the editor for the
 * matching record. onViewCreated routes both the toolbar's back icon and the add button to the
 * single onClick. For the add button, onClick reads the trimmed text and writes a message into the
 * warning view when the text is empty or the wrong length. Otherwise it gets a FileNumber from
 * RealmManager for that text and pushes EditFileNumberFragment through the hosting activity. The
 * navigator reference is held only between onAttach and onDetach.
 */
package tr.com.cyriro.dodphoto.scenes.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.realm.model.FileNumber;
import tr.com.cyriro.dodphoto.realm.repository.RealmManager;
import tr.com.cyriro.dodphoto.scenes.base.BaseFragment;
import tr.com.cyriro.dodphoto.scenes.base.FragmentNavigator;
import tr.com.cyriro.dodphoto.scenes.filenumber.EditFileNumberFragment;
import tr.com.cyriro.lib.util.TemporaryViewDisabler;

public class AddFileNumberFragment extends BaseFragment implements View.OnClickListener {

    private EditText fileNumberInput;
    private TextView warningView;

    private FragmentNavigator navigationHost;

    public static AddFileNumberFragment newInstance() {
        Bundle args = new Bundle();
        AddFileNumberFragment fragment = new AddFileNumberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FragmentNavigator; any other context makes this cast throw
        // ClassCastException.
        navigationHost = (FragmentNavigator) context;
    }

    @Override public void onHide() {
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public boolean canHandleBackPress() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_file_number, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar((Toolbar) view.findViewById(R.id.toolbar));

        fileNumberInput = view.findViewById(R.id.fileNumber);
        warningView = view.findViewById(R.id.warning);

        view.findViewById(R.id.add).setOnClickListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onClick dereferences this field, so navigation only works while the fragment is
        // attached.
        navigationHost = null;
    }

    /***
     * Initiate and setup Toolbar
     *
     * @param toolbar Given toolbar given from Fragment layout
     */
    private void setupToolbar(Toolbar toolbar) {

        TextView toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(R.string.arac_ekle);

        // The menu slot is reused as a back arrow, and its id, toolbarMenu, is what onClick
        // matches to go back.
        ImageView toolbarBack = toolbar.findViewById(R.id.toolbarMenu);
        toolbarBack.setImageResource(R.drawable.ic_back);
        toolbarBack.setVisibility(View.VISIBLE);
        toolbarBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        new TemporaryViewDisabler(v);
        switch (v.getId()) {
            case R.id.add:
                // Leading and trailing spaces are dropped before checking, so input of only spaces
                // counts as empty.
                String fileNumber = fileNumberInput.getText().toString().trim();

                if (fileNumber.length() == 0) {
                    warningView.setText(R.string.error_empty_file_number);
                    break;
                }

                // Only the length is checked, not the characters: "12345678" (8 characters) is
                // rejected, while "ABCDEFGHI" (9 characters) passes.
                if (fileNumber.length() != 9) {
                    warningView.setText(R.string.error_invalid_file_number);
                    break;
                }

                // The record RealmManager returns for this number is handed to the editor, which
                // is added on top of this screen.
                FileNumber f = RealmManager.getInstance().findOrCreateFileNumber(fileNumber);
                navigationHost.addFragment(EditFileNumberFragment.newInstance(f), EditFileNumberFragment.TAG);
                break;
            case R.id.toolbarMenu:
                navigationHost.onBackPressed();
                break;
            default:
                break;
        }
    }
}
