/*
 * Shows a title and message with OK and cancel buttons and forwards the user's choice to a
 * WarningListener. newInstance puts the title and message in the arguments and the listener in a
 * field. onViewCreated fills the layout from the arguments and routes both buttons to onClick.
 * Both buttons are always wired. The dialog never dismisses itself; the listener receives the
 * instance along with each callback.
 */
package tr.com.cyriro.dodphoto.scenes.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.scenes.base.BaseDialogFragment;
import tr.com.cyriro.lib.util.TemporaryViewDisabler;

public class WarningDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = WarningDialog.class.getSimpleName();

    public static WarningDialog newInstance(String title, String message, WarningListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("key_title", title);
        // These keys must match those read in onViewCreated; a missing key comes back as null.
        bundle.putString("key_message", message);

        WarningDialog dialog = new WarningDialog();
        dialog.setArguments(bundle);
        dialog.listener = listener;
        return dialog;
    }

    public interface WarningListener {

        void onOk(WarningDialog dialog);

        void onCancel(WarningDialog dialog);
    }

    private WarningListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.dialog_warning, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();

        String title = bundle.getString("key_title");
        String message = bundle.getString("key_message");

        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(title);

        TextView messageView = view.findViewById(R.id.message);
        messageView.setText(message);

        // Both buttons share this fragment as their click listener and are told apart by id in
        // onClick.
        view.findViewById(R.id.ok).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        new TemporaryViewDisabler(view);
        // The clicked id is mapped to onOk or onCancel, and any other id is ignored.
        switch (view.getId()) {
            case R.id.ok:
                // With no listener set, for example after detach, the click does nothing.
                if (listener != null) {
                    listener.onOk(this);
                }
                break;
            case R.id.cancel:
                if (listener != null) {
                    listener.onCancel(this);
                }
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared on detach so that later clicks don't reach the old host.
        listener = null;
    }
}
