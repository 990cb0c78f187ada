/*
 * Drives the login side of the app through its views against the API server: what a start does
 * with and without a stored session, the firm picker's order and parceling, the login field checks
 * and error dialog, and password recovery. Each test starts the app, taps and types through the
 * helpers of AppTest, then checks the fragment on screen, the texts shown and the exact list of
 * requests the server received. requests() drains what it returns, so a call whose result is
 * ignored keeps earlier requests out of later checks.
 */
package tr.com.cyriro.dodphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.parceler.Parcels;

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.network.domain.model.Firm;
import tr.com.cyriro.dodphoto.realm.repository.RealmManager;
import tr.com.cyriro.dodphoto.scenes.auth.ForgotPasswordFragment;
import tr.com.cyriro.dodphoto.scenes.auth.LoginFragment;
import tr.com.cyriro.dodphoto.scenes.auth.SuccessFragment;
import tr.com.cyriro.dodphoto.scenes.dialog.SelectorDialog;
import tr.com.cyriro.dodphoto.scenes.main.FileNumbersFragment;

public class AuthJobsTest extends AppTest {

    @Test
    public void startWipesLocalDataWhenLoggedOutAndOpensTheListWithASession() throws Exception {
        // A stored file number and a photo folder are made before the first start, so their
        // removal below shows that a logged-out start deletes local data.
        RealmManager.getInstance().findOrCreateFileNumber("123456789");
        File photos = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "123456789");
        assertTrue(photos.mkdirs());

        startApp();
        assertTrue(screen() instanceof LoginFragment);
        assertEquals(0, RealmManager.getInstance().findAllSorted().size());
        assertFalse(photos.exists());

        // The session is stored after the process ends and before the next start, so that start
        // sees a logged-in user.
        endProcess();
        storeSession();
        startApp();
        assertTrue(screen() instanceof FileNumbersFragment);
    }

    @Test
    public void firmPickerListsTheServersFirmsInTurkishOrder() throws Exception {
        startApp();
        pickFirm(1);

        assertEquals("Çelik Motorlu Araçlar", ((TextView) view(R.id.firm)).getText().toString());
        assertEquals(Arrays.asList("GET /DOD/Vehicles/FirmList?cityCode=&internetPublishPlace=1",
                "POST /Authentication/login",
                "GET /DOD/Vehicles/FirmList?cityCode=&internetPublishPlace=1"), requests());
    }

    /**
     * Opens the firm picker, checks its order and that its arguments come back from a Parcel, and
     * picks the firm at that index.
     */
    private void pickFirm(int index) throws Exception {
        click(R.id.firmArea);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(SelectorDialog.TAG) != null);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SelectorDialog.TAG);
        RecyclerView list = picker.getView().findViewById(R.id.recyclerView);
        // The RecyclerView only creates rows after a layout; the 2000 px height must hold every
        // row, or findViewHolderForAdapterPosition gives null for the rest.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        String[] names = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textView)).getText().toString();
        }
        assertEquals(Arrays.asList("Cam Oto", "Çelik Motorlu Araçlar", "Demir Otomotiv", "Ilgaz Motor", "Işık Oto", "İnci Otomotiv"),
                Arrays.asList(names));

        Bundle copy = throughParcel(picker.getArguments());
        ArrayList<Firm> firms = Parcels.unwrap(picker.getArguments().getParcelable("key_items"));
        ArrayList<Firm> copied = Parcels.unwrap(copy.getParcelable("key_items"));
        // Copied ids are matched to the original list and copied names to the shown rows, so both
        // the order and both fields survive the Parcel.
        for (int i = 0; i < names.length; i++) {
            assertEquals(firms.get(i).getId(), copied.get(i).getId());
            assertEquals(names[i], copied.get(i).getName());
        }
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        idle();
    }

    @Test
    public void loginOpensTheListAndAWrongPasswordShowsItsMessage() throws Exception {
        startApp();
        pickFirm(2);
        // Drains the picker's requests so the final check sees only login calls.
        requests();
        type(R.id.username, "ahmet");
        click(R.id.login);
        assertEquals(app.getString(R.string.error_empty_area), ((TextView) view(R.id.warning)).getText().toString());
        type(R.id.password, "yanlis");
        click(R.id.login);
        // The login reply comes back from another thread, so the looper runs until the dialog
        // shows.
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals(app.getString(R.string.error_user_wrong_password),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        clickDialogButton(OK);

        type(R.id.password, "Dod.2024");
        click(R.id.login);
        waitFor(() -> screen() instanceof FileNumbersFragment);
        // The empty password sent nothing: only the two attempts reached the server.
        assertEquals(Arrays.asList("POST /User/LoginUser", "POST /User/LoginUser"), requests());
    }

    @Test
    public void forgotPasswordReachesTheSuccessScreenWhoseButtonReturnsToLogin() throws Exception {
        startApp();
        click(R.id.forgetPassword);
        assertTrue(screen() instanceof ForgotPasswordFragment);
        requests();
        // The domain has no dot part, which fails the email check before any request is sent.
        type(R.id.email, "ahmet.yilmaz@demirotomotiv");
        click(R.id.send);
        assertEquals(app.getString(R.string.error_invalid_email), ((TextView) view(R.id.warning)).getText().toString());
        type(R.id.email, "Ahmet.Yilmaz@demirotomotiv.com.tr");
        click(R.id.send);
        waitFor(() -> screen() instanceof SuccessFragment);
        assertEquals(app.getString(R.string.password_sended_to_mail), ((TextView) view(R.id.info)).getText().toString());
        assertEquals(Arrays.asList("POST /User/PasswordRecovery"), requests());

        click(R.id.send);
        assertTrue(screen() instanceof LoginFragment);
    }
}
