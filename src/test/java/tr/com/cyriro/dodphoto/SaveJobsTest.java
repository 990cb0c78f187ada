/*
 * Robolectric tests of the save choices offered after a file number's photos are complete: the DOD
 * album, the device gallery, e-mail sharing and upload to the server. Each test first calls
 * preparePhotos, which stores a session, a file number and twelve distinct JPEGs on disk, with
 * their paths written to Realm. Most tests then reach CompleteProcessFragment through
 * openCompleteScreen and press one save button. They check the result dialog, the file number's
 * active flag, the files written and, for uploads, the exact request sequence from requests(). The
 * jpegs array keeps every photo's bytes, so each copy or upload is compared byte for byte and by
 * position.
 */
package tr.com.cyriro.dodphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.realm.model.FileNumber;
import tr.com.cyriro.dodphoto.realm.repository.RealmManager;
import tr.com.cyriro.dodphoto.scenes.dialog.ResultDialog;
import tr.com.cyriro.dodphoto.scenes.filenumber.EditFileNumberFragment;
import tr.com.cyriro.dodphoto.scenes.main.FileNumbersFragment;
import tr.com.cyriro.dodphoto.scenes.save.CompleteProcessFragment;
import tr.com.cyriro.dodphoto.scenes.save.UploadFragment;

/**
 * Native graphics mode makes Bitmap.compress write real JPEG data, which the tests compare byte
 * for byte against gallery copies, shared copies and uploaded files.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveJobsTest extends AppTest {

    private static final String CHECK = "GET /DOD/Vehicles/CheckImageStatus?FirmId=1&FileNumber=";
    /**
     * Requests are compared as method and path only, so each of the twelve photo uploads appears
     * as this same string.
     */
    private static final String ADD_IMAGE = "POST /DOD/Vehicles/AddImage";

    /**
     * Bytes of each photo as written to disk, indexed 0 to 11 like fileNumber.photos; filled by
     * preparePhotos.
     */
    private final byte[][] jpegs = new byte[12][];
    private FileNumber fileNumber;
    private File dir;

    /** A logged-in app with this file number, each of its 12 photos a small JPEG of its own colour. */
    private void preparePhotos(String fileNo) throws Exception {
        storeSession();
        fileNumber = RealmManager.getInstance().findOrCreateFileNumber(fileNo);
        dir = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileNo);
        // mkdirs returns false when the folder already exists, so this also asserts that the test
        // starts with no photo folder for this file number.
        assertTrue(dir.mkdirs());
        for (int i = 0; i < 12; i++) {
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            // Each index gets its own colour, from (0, 100, 240) at index 0 to (220, 100, 20) at
            // index 11, so swapped or duplicated photos fail the per-index byte comparisons.
            bitmap.eraseColor(Color.rgb(20 * i, 100, 240 - 20 * i));
            try (FileOutputStream out = new FileOutputStream(photo(i))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            jpegs[i] = Files.readAllBytes(photo(i).toPath());
        }
        // Realm changes need a write transaction; get(i) for indexes 0 to 11 expects the file
        // number to already hold at least twelve photo entries.
        RealmManager.getInstance().getRealm().executeTransaction(realm -> {
            for (int i = 0; i < 12; i++) {
                fileNumber.photos.get(i).setPath(photo(i).getPath());
            }
        });
    }

    private File photo(int index) {
        // Index 0 maps to 1.jpg and index 11 to 12.jpg, the same 1-based names the uploaded files
        // carry.
        return new File(dir, (index + 1) + ".jpg");
    }

    /** Starts the app, taps the file number's row and the edit screen's save button. */
    private void openCompleteScreen() {
        startApp();
        clickRow(2);
        click(R.id.save);
        assertTrue(screen() instanceof CompleteProcessFragment);
    }

    private String resultDialogMessage() {
        DialogFragment result = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ResultDialog.TAG);
        // Null when no result dialog is shown, which lets callers poll for it with waitFor.
        return result == null ? null : ((TextView) result.getView().findViewById(R.id.message)).getText().toString();
    }

    private static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void waitForDialog(Dialog previous) throws InterruptedException {
        // Passing the previous dialog makes this wait until a different one is showing; null
        // accepts any showing dialog.
        waitFor(() -> dialog() != null && dialog() != previous && dialog().isShowing());
    }

    private static List<String> times(int count, String request) {
        // The list is unmodifiable, so it is either compared directly or added into an ArrayList.
        return Collections.nCopies(count, request);
    }

    @Test
    public void saveNeedsEveryPhotoAndTheDodAlbumMarksTheFileNumberActive() throws Exception {
        preparePhotos("123456789");
        // With photo 5 missing, save refuses with the need-all-photos error and stays on the edit
        // screen; restoring the same bytes lets the next save pass.
        assertTrue(photo(4).delete());
        startApp();
        clickRow(2);
        click(R.id.save);
        assertEquals(app.getString(R.string.error_need_all_photos), dialogMessage());
        clickDialogButton(OK);
        assertTrue(screen() instanceof EditFileNumberFragment);

        Files.write(photo(4).toPath(), jpegs[4]);
        click(R.id.save);
        assertTrue(screen() instanceof CompleteProcessFragment);
        assertEquals(app.getString(R.string.complete_process_message, 12), ((TextView) view(R.id.message)).getText().toString());

        click(R.id.saveToDodAlbum);
        // No wait precedes this check, so saving to the DOD album sets the flag before the click
        // returns.
        assertTrue(fileNumber.active);
        assertEquals(app.getString(R.string.success_photos_saved_to_dod_album), resultDialogMessage());

        click(R.id.cancel);
        assertTrue(screen() instanceof EditFileNumberFragment);
    }

    @Test
    public void galleryAsksForStorageThenCopiesEveryPhotoToDodFoto() throws Exception {
        preparePhotos("123456789");
        openCompleteScreen();

        click(R.id.saveToAlbum);
        // Robolectric shows no permission prompt, so the test grants the permission and passes the
        // grant back with the request code the activity asked with.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The copy finishes in the background, so the test waits for the active flag before
        // reading the album.
        waitFor(() -> fileNumber.active);
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DodFoto");
        for (int i = 0; i < 12; i++) {
            assertArrayEquals(jpegs[i], Files.readAllBytes(new File(album, "IMG_123456789_" + (i + 1) + ".jpg").toPath()));
        }
        assertEquals(app.getString(R.string.success_photos_saved_to_gallery), resultDialogMessage());
    }

    @Test
    public void emailSharesCopiesOfEveryPhotoAndItsResultMarksTheFileNumberActive() throws Exception {
        // A fake activity accepting ACTION_SEND_MULTIPLE with image types gives the share intent a
        // target.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        preparePhotos("123456789");
        openCompleteScreen();

        click(R.id.sendEmail);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("123456789 - Demir Otomotiv", send.getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(12, uris.size());
        for (int i = 0; i < 12; i++) {
            // Each shared Uri points to a copy in the external cache folder, in photo order, not
            // to the original photo.
            File copy = new File(uris.get(i).getPath());
            assertEquals(app.getExternalCacheDir(), copy.getParentFile());
            assertArrayEquals(jpegs[i], Files.readAllBytes(copy.toPath()));
        }
        // Starting the share leaves the file number inactive; only the chooser's RESULT_OK below
        // marks it.
        assertFalse(fileNumber.active);

        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        idle();
        assertTrue(fileNumber.active);
        assertEquals(app.getString(R.string.success_photos_shared), resultDialogMessage());
    }

    @Test
    public void turkuazUploadsEveryPhotoInOrderThenOkDeletesTheFileNumber() throws Exception {
        preparePhotos("123456789");
        openCompleteScreen();

        click(R.id.saveToTurkuaz);
        waitFor(() -> screen() instanceof UploadFragment);
        waitForDialog(null);
        assertEquals(app.getString(R.string.upload_success_message, "123456789"), dialogMessage());
        // Expected order: a status check, a login, the same check again, then one AddImage per
        // photo. The list is copied because Arrays.asList is fixed-size and would reject addAll.
        List<String> expected = new ArrayList<>(Arrays.asList(CHECK + "123456789", "POST /Authentication/login", CHECK + "123456789"));
        expected.addAll(times(12, ADD_IMAGE));
        assertEquals(expected, requests());
        File uploaded = new File(serverImages, "1/123456789");
        for (int i = 0; i < 12; i++) {
            assertArrayEquals(jpegs[i], Files.readAllBytes(new File(uploaded, (i + 1) + ".jpg").toPath()));
        }

        // Confirming the success dialog deletes the file number's Realm record and its photo
        // folder and returns to the file number list.
        clickDialogButton(OK);
        assertTrue(screen() instanceof FileNumbersFragment);
        assertNull(RealmManager.getInstance().getRealm().where(FileNumber.class).equalTo("fileNo", "123456789").findFirst());
        assertFalse(dir.exists());
    }

    @Test
    public void turkuazRefusesAFileNumberTheFirmDoesNotHave() throws Exception {
        // After the same check, login and check sequence, this file number is refused, so no photo
        // is sent and the app stays on the complete screen.
        preparePhotos("345678901");
        openCompleteScreen();

        click(R.id.saveToTurkuaz);
        waitFor(() -> resultDialogMessage() != null);
        assertEquals(app.getString(R.string.warning_check_image_status), resultDialogMessage());
        assertTrue(screen() instanceof CompleteProcessFragment);
        assertEquals(Arrays.asList(CHECK + "345678901", "POST /Authentication/login", CHECK + "345678901"), requests());
    }

    @Test
    public void uploadStopsAtAMissingPhotoRetriesFromTheFirstAndGivingUpKeepsEverything() throws Exception {
        preparePhotos("123456789");
        openCompleteScreen();
        // Deleting 3.jpg after the complete screen has opened gets past the all-photos check, so
        // the upload itself meets the gap.
        assertTrue(photo(2).delete());

        click(R.id.saveToTurkuaz);
        waitForDialog(null);
        Dialog failed = dialog();
        assertEquals(app.getString(R.string.warning_upload_file_number, "123456789"), dialogMessage());
        // Photos 1 and 2 are sent, then the upload stops at the missing third one.
        assertEquals(Arrays.asList(CHECK + "123456789", "POST /Authentication/login", CHECK + "123456789",
                ADD_IMAGE, ADD_IMAGE), requests());
        assertFalse(new File(serverImages, "1/123456789/3.jpg").exists());

        // Removing the uploaded 1.jpg shows whether the retry sends the first photo again.
        assertTrue(new File(serverImages, "1/123456789/1.jpg").delete());
        clickDialogButton(OK);
        waitForDialog(failed);
        // The retry starts over from photo 1 without repeating the check or login, and stops at
        // photo 3 again; requests() is expected to list only requests made since it was last read.
        assertEquals(times(2, ADD_IMAGE), requests());
        assertArrayEquals(jpegs[0], Files.readAllBytes(new File(serverImages, "1/123456789/1.jpg").toPath()));

        // Cancelling the retry prompt keeps the Realm record and the local photos.
        clickDialogButton(CANCEL);
        assertTrue(screen() instanceof CompleteProcessFragment);
        assertNotNull(RealmManager.getInstance().getRealm().where(FileNumber.class).equalTo("fileNo", "123456789").findFirst());
        assertTrue(photo(0).exists() && photo(11).exists());
    }
}
