package tr.com.cyriro.dodphoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stub.ApiServer;
import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.network.NetworkClient;
import tr.com.cyriro.dodphoto.network.domain.ApiClientFactory;
import tr.com.cyriro.dodphoto.network.domain.AuthRetryCallback;
import tr.com.cyriro.dodphoto.realm.repository.RealmManager;
import tr.com.cyriro.dodphoto.scenes.main.MainActivity;
import tr.com.cyriro.dodphoto.storage.CredentialStore;
import tr.com.cyriro.dodphoto.storage.StorageManager;

/**
 * Runs the app as the start class does, against the API server stand-in, and drives it through its
 * views. The app's singletons are cleared between tests, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected ApiServer server;
    protected File serverImages;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // The phone's storage is there, as on a device (Robolectric starts with it removed).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        clearSingletons();
        serverImages = new File(app.getCacheDir(), "server-images");
        server = new ApiServer(serverImages);
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        if (activity != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
            idle();
        }
        server.shutdown();
        RealmManager.close();
        clearSingletons();
    }

    /** Ends the running app as a killed process would, so the next startApp() starts it anew. */
    protected void endProcess() throws Exception {
        controller.pause().stop().destroy();
        RealmManager.close();
        clearSingletons();
    }

    private static void clearSingletons() throws Exception {
        setStatic(NetworkClient.class, "sInstance", null);
        setStatic(CredentialStore.class, "sInstance", null);
        setStatic(StorageManager.class, "sInstance", null);
        setStatic(ApiClientFactory.class, "authService", null);
        setStatic(ApiClientFactory.class, "turkuazService", null);
        setStatic(AuthRetryCallback.class, "refreshing", false);
        ((List<?>) getStatic(AuthRetryCallback.class, "pendingCalls")).clear();
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A session as a login leaves it: the user and the firm (id 1) in the credential store. */
    protected void storeSession() {
        CredentialStore store = CredentialStore.getInstance(app);
        store.putEncrypted("key_user", "{\"UserGuid\":\"3f2b8c1e\",\"LoginResult\":1}");
        store.putEncrypted("key_firm_id", "{\"Id\":1,\"Name\":\"Demir Otomotiv\"}");
    }

    protected MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done, for work that comes back from other threads. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            idle();
        }
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) screen().getView().findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Taps the row at this adapter position of the screen's list. */
    protected void clickRow(int position) {
        RecyclerView list = view(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** The bundle as a saved state gives it back: written to a Parcel and read again. */
    protected static Bundle throughParcel(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        parcel.setDataPosition(0);
        Bundle copy = parcel.readBundle(AppTest.class.getClassLoader());
        parcel.recycle();
        return copy;
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the latest AlertDialog (support or platform). */
    protected static void clickDialogButton(int which) {
        Dialog dialog = dialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    protected static final int OK = DialogInterface.BUTTON_POSITIVE;
    protected static final int CANCEL = DialogInterface.BUTTON_NEGATIVE;

    /** Method and path of each request the server received so far. */
    protected List<String> requests() throws InterruptedException {
        List<String> requests = new ArrayList<>();
        RecordedRequest request;
        while ((request = server.getServer().takeRequest(0, java.util.concurrent.TimeUnit.SECONDS)) != null) {
            requests.add(request.getMethod() + " " + request.getPath());
        }
        return requests;
    }
}
