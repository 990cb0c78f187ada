package tr.com.cyriro.dodphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.realm.repository.RealmManager;
import tr.com.cyriro.dodphoto.scenes.auth.ForgotPasswordFragment;
import tr.com.cyriro.dodphoto.scenes.auth.LoginFragment;
import tr.com.cyriro.dodphoto.scenes.auth.SuccessFragment;
import tr.com.cyriro.dodphoto.scenes.dialog.SelectorDialog;
import tr.com.cyriro.dodphoto.scenes.main.FileNumbersFragment;

public class AuthJobsTest extends AppTest {

    @Test
    public void startWipesLocalDataWhenLoggedOutAndOpensTheListWithASession() throws Exception {
        RealmManager.getInstance().findOrCreateFileNumber("123456789");
        File photos = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "123456789");
        assertTrue(photos.mkdirs());

        startApp();
        assertTrue(screen() instanceof LoginFragment);
        assertEquals(0, RealmManager.getInstance().findAllSorted().size());
        assertFalse(photos.exists());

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

    /** Opens the firm picker, checks its order and picks the firm at that index. */
    private void pickFirm(int index) throws Exception {
        click(R.id.firmArea);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(SelectorDialog.TAG) != null);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SelectorDialog.TAG);
        RecyclerView list = picker.getView().findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        String[] names = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textView)).getText().toString();
        }
        assertEquals(Arrays.asList("Cam Oto", "Çelik Motorlu Araçlar", "Demir Otomotiv", "Ilgaz Motor", "İnci Otomotiv"),
                Arrays.asList(names));
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        idle();
    }

    @Test
    public void loginOpensTheListAndAWrongPasswordShowsItsMessage() throws Exception {
        startApp();
        pickFirm(2);
        type(R.id.username, "ahmet");
        type(R.id.password, "yanlis");
        click(R.id.login);
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals(app.getString(R.string.error_user_wrong_password),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        clickDialogButton(OK);

        type(R.id.password, "Dod.2024");
        click(R.id.login);
        waitFor(() -> screen() instanceof FileNumbersFragment);
    }

    @Test
    public void forgotPasswordReachesTheSuccessScreenWhoseButtonReturnsToLogin() throws Exception {
        startApp();
        click(R.id.forgetPassword);
        assertTrue(screen() instanceof ForgotPasswordFragment);
        type(R.id.email, "Ahmet.Yilmaz@demirotomotiv.com.tr");
        click(R.id.send);
        waitFor(() -> screen() instanceof SuccessFragment);
        assertEquals(app.getString(R.string.password_sended_to_mail), ((TextView) view(R.id.info)).getText().toString());

        click(R.id.send);
        assertTrue(screen() instanceof LoginFragment);
    }
}
