/*
 * Shows a result message with an icon, an OK button and an optional cancel button. The newInstance
 * overloads pack the button text, icon, message and cancel flag into the fragment arguments.
 * onViewCreated reads them back to fill the inflated layout. The listener is kept in a field that
 * the factory sets, and onDetach clears it. Both buttons go through onClick, which maps the
 * clicked id to onOk or onCancel; the dialog never calls dismiss itself, and the listener receives
 * the dialog instance.
 */
package tr.com.cyriro.dodphoto.scenes.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.scenes.base.BaseDialogFragment;
import tr.com.cyriro.lib.util.TemporaryViewDisabler;

public class ResultDialog extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = ResultDialog.class.getSimpleName();

    /**
     * This is the shortest form: it shows no cancel button and keeps the layout's own OK text.
     */
    public static ResultDialog newInstance(int iconResId, String message, ResultListener listener) {
        return newInstance(iconResId, message, false, listener);
    }

    public static ResultDialog newInstance(int iconResId, String message, boolean enableCancelButton, ResultListener listener) {
        // A buttonTextResId of 0 means the OK button keeps its layout text, because onViewCreated
        // skips setText for 0.
        return newInstance(0, iconResId, message, enableCancelButton, listener);
    }

    public static ResultDialog newInstance(int buttonTextResId, int iconResId, String message, boolean enableCancelButton, ResultListener listener) {
        // These keys must match the ones read in onViewCreated, or the defaults of 0, null and
        // false apply there.
        Bundle bundle = new Bundle();
        bundle.putInt("key_button_text", buttonTextResId);
        bundle.putInt("key_icon", iconResId);
        bundle.putString("key_message", message);
        bundle.putBoolean("key_enable_cancel_button", enableCancelButton);

        ResultDialog dialog = new ResultDialog();
        dialog.setArguments(bundle);
        // The listener is set directly on the field and is not part of the Bundle, so only this
        // instance carries it.
        dialog.listener = listener;
        return dialog;
    }

    public interface ResultListener {

        void onOk(ResultDialog dialog);

        void onCancel(ResultDialog dialog);
    }

    private ResultListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.dialog_result_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        // If a key is absent, the defaults of 0 and false are used; an icon id of 0 goes straight
        // to setImageResource.
        int buttonTextId = bundle.getInt("key_button_text", 0);
        int iconResId = bundle.getInt("key_icon", 0);
        String message = bundle.getString("key_message");
        boolean enableCancelButton = bundle.getBoolean("key_enable_cancel_button", false);

        ImageView icon = view.findViewById(R.id.icon);
        icon.setImageResource(iconResId);

        TextView messageView = view.findViewById(R.id.message);
        messageView.setText(message);

        Button okButton = view.findViewById(R.id.ok);
        Button cancelButton = view.findViewById(R.id.cancel);

        if (buttonTextId != 0) {
            okButton.setText(buttonTextId);
        }
        // GONE rather than INVISIBLE, so a hidden cancel button takes no layout space.
        cancelButton.setVisibility(enableCancelButton ? View.VISIBLE : View.GONE);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        new TemporaryViewDisabler(view);
        // The switch dispatches on the clicked view's id, and any other id falls through with no
        // effect.
        switch (view.getId()) {
            case R.id.ok:
                // A null listener, for example after onDetach, makes the click a no-op.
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
        // The listener is dropped here so that clicks after detach reach no host.
        listener = null;
    }
}
