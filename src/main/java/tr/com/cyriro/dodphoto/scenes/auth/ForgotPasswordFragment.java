/*
 * Shows a screen that takes an email address, checks its format on the device, and asks the server
 * to mail a password reset. The host activity must implement FragmentNavigator. It is captured on
 * attach, used by the toolbar back button, and used to push a SuccessFragment once the server
 * confirms the mail was sent. The running call is kept in pendingRequest, so it can be cancelled
 * when the view is destroyed, and the callback clears it when done. Format and server failures are
 * written into the warning text.
 */
package tr.com.cyriro.dodphoto.scenes.auth;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import retrofit2.Call;

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.components.ProgressLayout;
import tr.com.cyriro.dodphoto.network.ResponseCallback;
import tr.com.cyriro.dodphoto.network.ApiException;
import tr.com.cyriro.dodphoto.network.NetworkClient;
import tr.com.cyriro.dodphoto.network.domain.api.response.auth.MailEntityResponse;
import tr.com.cyriro.dodphoto.network.domain.model.MailSendData;
import tr.com.cyriro.dodphoto.scenes.base.BaseFragment;
import tr.com.cyriro.dodphoto.scenes.base.FragmentNavigator;
import tr.com.cyriro.lib.util.EmailValidator;
import tr.com.cyriro.lib.util.TemporaryViewDisabler;

public class ForgotPasswordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * LoginFragment adds this screen under this tag, and the tag is handed to SuccessFragment as
     * the back stack entry to pop to.
     */
    public static final String fragmentTag = ForgotPasswordFragment.class.getSimpleName();

    private ProgressLayout progressLayout;
    private EditText emailField;
    private TextView warningText;

    private FragmentNavigator navigator;
    /**
     * Null while no reset call is running. sendResetRequest sets it, the callback clears it, and
     * onDestroyView cancels it if still set.
     */
    private Call<MailEntityResponse> pendingRequest;

    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host activity does not implement FragmentNavigator.
        navigator = (FragmentNavigator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar((Toolbar) view.findViewById(R.id.toolbar));

        progressLayout = view.findViewById(R.id.progressLayout);
        emailField = view.findViewById(R.id.email);
        warningText = view.findViewById(R.id.warning);

        view.findViewById(R.id.send).setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels the running reset call so it does not outlive the views its callback updates.
        if(pendingRequest != null) {
            pendingRequest.cancel();
        }
    }

    @Override
    public void onDetach() {
        // Drops the host reference so the detached fragment no longer holds the activity.
        navigator = null;

        super.onDetach();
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

    private void setupToolbar(Toolbar toolbar) {
        ((TextView) toolbar.findViewById(R.id.toolbarTitle)).setText(R.string.sifremi_unuttum);

        ImageView menuBtn = toolbar.findViewById(R.id.toolbarMenu);
        // The toolbar menu button is reused as a back button and shares onClick with the send
        // button, which tells them apart by view id.
        menuBtn.setImageResource(R.drawable.ic_back);
        menuBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        new TemporaryViewDisabler(view);

        switch (view.getId()) {
            case R.id.toolbarMenu:
                navigator.onBackPressed();
                break;

            case R.id.send:
                sendResetRequest();
                break;
        }
    }

    private void sendResetRequest() {
        String email = emailField.getText().toString().trim();
        if(!EmailValidator.isValidEmail(email)) {
            // On an invalid address the method stops here, with no progress shown and no network
            // call made.
            warningText.setText(R.string.error_invalid_email);
            return;
        }

        // The callback hides the progress layout again on every path.
        progressLayout.setVisibility(View.VISIBLE);
        pendingRequest = NetworkClient.getInstance(context)
                .sendPassword(email, new ResponseCallback<MailEntityResponse>() {
                    @Override
                    public void onResponse(MailEntityResponse response, ApiException exception) {
                        // A null response is shown as the unknown error. The exception argument is
                        // not inspected. The message is prefixed with "*", giving "*" followed by
                        // the error text.
                        if(response == null) {
                            warningText.setText(String.format("*%s", context.getString(R.string.error_unknown)));
                        }else {
                            MailSendData mailSendData = response.getEntity();
                            String resultDescription = response.getResultDescription();

                            // Success requires both an entity and a true mail-sent flag. Otherwise
                            // the server's description is shown, or the unknown error if that
                            // description is empty.
                            if(mailSendData != null && mailSendData.getMailSend()) {
                                // Passes this screen's tag so the success button can pop the back
                                // stack to this screen's entry. The success screen itself is added
                                // with a null tag.
                                navigator.addFragment(SuccessFragment.newInstance(
                                        getString(R.string.password_sended_to_mail), fragmentTag), null);
                            }else {
                                warningText.setText(String.format("*%s", TextUtils.isEmpty(resultDescription)
                                        ? context.getString(R.string.error_unknown)
                                        : resultDescription));
                            }
                        }

                        progressLayout.setVisibility(View.GONE);

                        // Cleared so a later onDestroyView does not cancel a call that has already
                        // finished.
                        pendingRequest = null;
                    }
                });
    }
}
