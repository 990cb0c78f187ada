/*
 * Shows a login screen that collects a username, a password and an authorized service firm. The
 * firm list is fetched on a tap of the firm area when none is cached, sorted with a Turkish
 * collator, and kept in firms. The picker stores the chosen position in selectedFirmIndex, and
 * attemptLogin uses that position to pick the firm it sends. The host must implement
 * FragmentNavigator, which opens ForgotPasswordFragment. Both network calls are kept so
 * onDestroyView can cancel them. After a login response, no message appears if NetworkClient
 * reports a logged-in state; otherwise the result code is mapped to a warning dialog.
 */
package tr.com.cyriro.dodphoto.scenes.auth;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.components.ProgressLayout;
import tr.com.cyriro.dodphoto.constants.Constants;
import tr.com.cyriro.dodphoto.network.ApiException;
import tr.com.cyriro.dodphoto.network.NetworkClient;
import tr.com.cyriro.dodphoto.network.ResponseCallback;
import tr.com.cyriro.dodphoto.network.domain.api.response.auth.LoginEntityResponse;
import tr.com.cyriro.dodphoto.network.domain.api.response.firm.FirmListResponse;
import tr.com.cyriro.dodphoto.network.domain.model.Firm;
import tr.com.cyriro.dodphoto.network.domain.model.LoginData;
import tr.com.cyriro.dodphoto.scenes.base.BaseFragment;
import tr.com.cyriro.dodphoto.scenes.base.FragmentNavigator;
import tr.com.cyriro.dodphoto.scenes.dialog.SelectorDialog;
import tr.com.cyriro.lib.util.CollectionUtils;
import tr.com.cyriro.lib.util.HtmlUtils;
import tr.com.cyriro.lib.util.TemporaryViewDisabler;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private ProgressLayout progressLayout;
    private EditText usernameField;
    private EditText passwordField;
    private TextView firmNameText;
    private TextView warningText;

    private Call<FirmListResponse> firmsRequest;
    private Call<LoginEntityResponse> loginRequest;

    /**
     * Empty until the first fetch. The fetch sorts it in place, so picker positions refer to the
     * sorted order.
     */
    private ArrayList<Firm> firms;
    /**
     * -1 means no firm has been chosen, and attemptLogin refuses to log in while it stays -1.
     */
    private int selectedFirmIndex = -1;

    private FragmentNavigator navigator;

    public static LoginFragment newInstance() {
        return new LoginFragment();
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
        return inflater.inflate(R.layout.fragment_login, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar((Toolbar) view.findViewById(R.id.toolbar));

        progressLayout = view.findViewById(R.id.progressLayout);
        usernameField = view.findViewById(R.id.username);
        passwordField = view.findViewById(R.id.password);
        firmNameText = view.findViewById(R.id.firm);
        warningText = view.findViewById(R.id.warning);

        TextView forgetPasswordText = view.findViewById(R.id.forgetPasswordText);
        // The forgot-password label is built from an HTML string resource rather than plain text.
        forgetPasswordText.setText(HtmlUtils.fromHtml(getString(R.string.forget_password)));

        view.findViewById(R.id.firmArea).setOnClickListener(this);
        view.findViewById(R.id.forgetPassword).setOnClickListener(this);
        view.findViewById(R.id.login).setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels whichever of the two calls is still stored so neither callback runs against
        // destroyed views.
        if (loginRequest != null) {
            loginRequest.cancel();
        }

        if (firmsRequest != null) {
            firmsRequest.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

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

    private void setupToolbar(Toolbar toolbar) {
        ((TextView) toolbar.findViewById(R.id.toolbarTitle)).setText(R.string.kullanici_girisi);
        // INVISIBLE rather than GONE keeps the button's space, so the title's layout does not
        // shift.
        toolbar.findViewById(R.id.toolbarMenu).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        new TemporaryViewDisabler(view);

        switch (view.getId()) {
            case R.id.firmArea:
                // With no cached firms, this fetches them and opens the picker from the callback.
                // Otherwise it opens the picker at once with the cached list.
                if (CollectionUtils.isEmpty(firms)) {
                    progressLayout.setVisibility(View.VISIBLE);
                    firmsRequest = NetworkClient.getInstance(context)
                            .fetchFirms(new ResponseCallback<FirmListResponse>() {
                                @Override
                                public void onResponse(FirmListResponse response,
                                        ApiException exception) {
                                    // A null response stores null in firms.
                                    firms = (response == null ? null : response.getFirms());

                                    if (CollectionUtils.isNotEmpty(firms)) {
                                        // PRIMARY strength ignores case differences, and the
                                        // Turkish locale orders letters such as Ç and Ş by Turkish
                                        // alphabet rules.
                                        final Collator collator = Collator.getInstance(
                                                Constants.TURKISH_LOCALE);
                                        collator.setStrength(Collator.PRIMARY);

                                        // The list is sorted before the picker opens, so the index
                                        // the picker returns matches the same list attemptLogin
                                        // reads.
                                        Collections.sort(firms, new Comparator<Firm>() {
                                            @Override
                                            public int compare(Firm firm, Firm other) {
                                                return collator.compare(firm.getName(), other
                                                        .getName());
                                            }
                                        });

                                        showFirmPicker(R.string.select_authorized_service);
                                    } else {
                                        // An empty or missing list shows the unknown error instead
                                        // of the picker.
                                        showMessage(context.getString(
                                                R.string.error_unknown));
                                    }

                                    // Hidden on both the success and the error path.
                                    progressLayout.setVisibility(View.GONE);

                                    firmsRequest = null;
                                }
                            });
                } else {
                    showFirmPicker(R.string.select_authorized_service);
                }
                break;

            case R.id.forgetPassword:
                // Added under its tag so SuccessFragment can later pop the back stack to it.
                navigator.addFragment(ForgotPasswordFragment.newInstance(), ForgotPasswordFragment.fragmentTag);
                break;

            case R.id.login:
                attemptLogin();
                break;
        }
    }

    /**
     * The picker gets the firms list itself. Its listener stores the chosen position and shows
     * that firm's name.
     */
    private void showFirmPicker(int titleRes) {
        SelectorDialog selectorDialog = SelectorDialog.newInstance(getString(titleRes), firms,
                new SelectorDialog.SelectorListener() {
                    @Override
                    public void onItemSelected(int index) {
                        selectedFirmIndex = index;
                        firmNameText.setText(firms.get(index).getName());
                    }
                });
        showDialogFragment(selectorDialog, SelectorDialog.TAG);
    }

    private void attemptLogin() {
        String username = usernameField.getText().toString().trim();
        // The username is trimmed but the password is not, so spaces in a password are sent as
        // typed. The checks run in order (username, then firm, then password), and all three show
        // the same empty-field message.
        if (username.length() == 0) {
            warningText.setText(R.string.error_empty_area);
        } else if (selectedFirmIndex == -1) {
            warningText.setText(R.string.error_empty_area);
        } else {
            String password = passwordField.getText().toString();
            if (password.length() == 0) {
                warningText.setText(R.string.error_empty_area);
            } else {
                // Clears any earlier warning before the request starts.
                warningText.setText("");
                progressLayout.setVisibility(View.VISIBLE);
                // Stored so onDestroyView can cancel the call while it is running.
                loginRequest = NetworkClient.getInstance(context)
                        .login(username, password, firms.get(selectedFirmIndex), new ResponseCallback<LoginEntityResponse>() {
                            @Override
                            public void onResponse(LoginEntityResponse response, ApiException exception) {
                                // Zero means no message to show.
                                int messageRes = 0;
                                // Success is read from NetworkClient's login state, not from the
                                // response. When it reports logged in, nothing is shown here
                                // beyond hiding the progress layout.
                                if (!NetworkClient.getInstance(context)
                                        .isLoggedIn()) {
                                    LoginData loginData = (response
                                            == null
                                            ? null
                                            : response.getEntity());

                                    if (loginData != null) {
                                        // Code 1 shows nothing, 2 to 5 map to specific errors, and
                                        // any other code shows the unknown error. For example,
                                        // code 3 opens a warning dialog with the wrong-password
                                        // message.
                                        switch (loginData.getLoginResult()) {
                                            case 1:
                                                break;
                                            case 2:
                                                messageRes = R.string.error_user_not_exist;
                                                break;
                                            case 3:
                                                messageRes = R.string.error_user_wrong_password;
                                                break;
                                            case 4:
                                                messageRes = R.string.error_user_wrong_dealer;
                                                break;
                                            case 5:
                                                messageRes = R.string.error_user_initial;
                                                break;
                                            default:
                                                messageRes = R.string.error_unknown;
                                                break;
                                        }
                                    } else {
                                        // A null response or a missing entity is reported as the
                                        // unknown error.
                                        messageRes = R.string.error_unknown;
                                    }
                                }

                                if (messageRes != 0) {
                                    showMessageRes(R.string.warning, messageRes);
                                }

                                // Runs after every response, whatever the outcome.
                                progressLayout.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }
}
