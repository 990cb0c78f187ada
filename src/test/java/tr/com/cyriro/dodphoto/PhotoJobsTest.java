/*
 * Robolectric UI tests cover the photo flow of one file number. They follow an empty slot through
 * its instruction screen and the camera permission to the camera, capture a picture or pick and
 * crop one, then filter it and save it into its slot. They also edit, delete and clear slots, and
 * check the permission-refusal dialogs. Each test seeds Realm through RealmManager, starts the app
 * with a stored session, drives screens by clicking rows and views, and waits with idle or waitFor
 * for the asynchronous decode, crop and save work. Results are checked both in Realm, through
 * slot(), and on disk, under the folder that folder() derives.
 */
package tr.com.cyriro.dodphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.realm.model.FileNumber;
import tr.com.cyriro.dodphoto.realm.model.Photo;
import tr.com.cyriro.dodphoto.realm.repository.RealmManager;
import tr.com.cyriro.dodphoto.scenes.dialog.WarningDialog;
import tr.com.cyriro.dodphoto.scenes.edit.CropPhotoFragment;
import tr.com.cyriro.dodphoto.scenes.edit.FilterPhotoFragment;
import tr.com.cyriro.dodphoto.scenes.filenumber.AddPhotoInfoFragment;
import tr.com.cyriro.dodphoto.scenes.filenumber.CameraFragment;
import tr.com.cyriro.dodphoto.scenes.filenumber.EditFileNumberFragment;
import tr.com.cyriro.dodphoto.storage.StorageManager;
import tr.com.cyriro.lib.util.HtmlUtils;

/**
 * Native graphics mode makes Bitmap compress, decode and getPixel work on real pixels, and the
 * colour checks on saved JPEGs rely on that.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoJobsTest extends AppTest {

    /**
     * This is the file number every test stores and opens, and also the name of its photo folder
     * under Pictures.
     */
    static final String FILE_NO = "123456789";

    @Test
    public void emptySlotShowsItsInstructionAndGrantingTheCameraOpensTheCamera() throws Exception {
        openFileNumber();
        clickRow(1);
        assertTrue(screen() instanceof AddPhotoInfoFragment);
        // The expected text is the add_photo_info_text format filled with the slot's photo_infos
        // entry (index 1 for row 1), rendered from HTML to plain text so it compares with the
        // TextView's text.
        String info = HtmlUtils.fromHtml(app.getString(R.string.add_photo_info_text,
                app.getResources().getStringArray(R.array.photo_infos)[1])).toString();
        assertEquals(info, ((TextView) view(R.id.info)).getText().toString());

        // With CAMERA not yet granted, next requests only CAMERA and stays on the instruction
        // screen until a result is delivered.
        click(R.id.next);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        assertTrue(screen() instanceof AddPhotoInfoFragment);

        // Robolectric does not answer the request itself, so the permission is granted on the
        // shadow and the result is delivered by hand.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // idle runs the queued main-looper work so the fragment switch has happened before the
        // assertion.
        idle();
        assertTrue(screen() instanceof CameraFragment);
        assertEquals(info, ((TextView) view(R.id.info)).getText().toString());
    }

    @Test
    public void capturedPhotoIsFilteredWatermarkedAndStoredInItsSlot() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        openCamera(1);
        // With external storage unmounted, capture must end in the sdcard error dialog with the
        // loading view hidden.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(R.id.capturePhoto);
        waitFor(() -> dialog() != null);
        assertEquals(app.getString(R.string.error_sdcard), message());
        assertEquals(View.GONE, view(R.id.loading).getVisibility());
        dialog().dismiss();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(R.id.capturePhoto);
        waitFor(() -> screen() instanceof FilterPhotoFragment);
        waitFor(() -> ((ImageView) view(R.id.filterImage)).getDrawable() != null);
        ((SeekBar) view(R.id.brightnessSeekbar)).setProgress(250);
        click(R.id.add);
        waitFor(() -> screen() instanceof EditFileNumberFragment);

        // The folder must hold exactly one file, and its name starts with the slot index, 1.
        File[] files = folder().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("1"));
        assertEquals(files[0].getAbsolutePath(), slot(1).getPath());
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(800, saved.getWidth());
        assertEquals(600, saved.getHeight());
        // The grey frame brightened by 50; the watermark's blue block bottom-right.
        int frame = saved.getPixel(100, 100);
        // The tolerance of 6 allows for JPEG loss. The captured frame is a plain Color.DKGRAY
        // picture from CameraView.
        assertEquals(Color.red(Color.DKGRAY) + 50, Color.red(frame), 6);
        // This samples the centre of a 133 by 44 block inset 10 from the right and 5 from the
        // bottom. With integer division, x = 800 - 10 - 66 = 724 and y = 600 - 5 - 22 = 573.
        int mark = saved.getPixel(800 - 10 - 133 / 2, 600 - 5 - 44 / 2);
        assertTrue(Color.blue(mark) > Color.red(mark) + 60);
    }

    @Test
    public void pickedGalleryPhotoIsCroppedFilteredAndStoredInItsSlot() throws Exception {
        // READ_EXTERNAL_STORAGE is granted up front so tapping gallery asks for nothing.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The picked image is a solid red 400 by 300 JPEG in the cache dir.
        File picked = jpeg(new File(app.getCacheDir(), "picked.jpg"), Color.RED);
        openCamera(2);
        // A picked file that is gone gives no image, and cropping it gives no photo.
        pick(new File(app.getCacheDir(), "gone.jpg"));
        click(R.id.crop);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A crop with no image gives the error_unknown toast and leaves the crop screen in place;
        // close leaves it before the next pick.
        assertEquals(app.getString(R.string.error_unknown), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof CropPhotoFragment);
        click(R.id.close);

        pick(picked);
        waitFor(() -> ((ImageView) view(R.id.image)).getDrawable() != null);
        // No drag happened, so the crop window is the whole image.
        click(R.id.crop);
        waitFor(() -> screen() instanceof FilterPhotoFragment);
        waitFor(() -> ((ImageView) view(R.id.filterImage)).getDrawable() != null);
        click(R.id.add);
        waitFor(() -> screen() instanceof EditFileNumberFragment);

        File saved = new File(slot(2).getPath());
        assertEquals(folder(), saved.getParentFile());
        int pixel = BitmapFactory.decodeFile(saved.getPath()).getPixel(100, 100);
        // The stored pixel must still be red: red above 200 and green below 60, within JPEG loss
        // at the default filter.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
    }

    @Test
    public void filledSlotEditsOrDeletesItsPhotoAndDeleteAllClearsEverySlot() throws Exception {
        // The loop below uses indexes 12 and 13 and 14 photos are asserted later, so a new file
        // number has 12 fixed slots and each addPhoto appends one.
        FileNumber fileNumber = RealmManager.getInstance().findOrCreateFileNumber(FILE_NO);
        RealmManager.getInstance().addPhoto(fileNumber);
        RealmManager.getInstance().addPhoto(fileNumber);
        int[] slots = {0, 1, 12, 13};
        File[] files = new File[slots.length];
        for (int i = 0; i < slots.length; i++) {
            File file = jpeg(new File(folder(), slots[i] + ".jpg"), Color.BLUE);
            Photo photo = fileNumber.photos.get(slots[i]);
            // The path is set inside executeTransaction because Realm writes must happen in a
            // transaction.
            RealmManager.getInstance().getRealm().executeTransaction(realm -> photo.setPath(file.getPath()));
            files[i] = file;
        }
        storeSession();
        startApp();
        clickRow(2);
        // The screen's arguments are round-tripped through a Parcel under "key_file_number" to
        // show the FileNumber survives parceling, including all 14 photos and the last one's path.
        FileNumber copy = Parcels.unwrap(throughParcel(screen().getArguments()).getParcelable("key_file_number"));
        assertEquals(FILE_NO, copy.getFileNo());
        assertEquals(14, copy.getPhotos().size());
        assertEquals(files[3].getPath(), copy.getPhotos().get(13).getPath());

        // A filled slot offers a three-item list. Item 2 deletes: the file goes, the path becomes
        // the empty string, and the next slot is untouched.
        clickRow(0);
        AlertDialog choices = (AlertDialog) dialog();
        assertEquals(3, choices.getListView().getCount());
        choices.getListView().performItemClick(null, 2, 2);
        idle();
        assertFalse(files[0].exists());
        assertEquals("", fileNumber.photos.get(0).getPath());
        assertEquals(files[1].getPath(), fileNumber.photos.get(1).getPath());

        clickRow(1);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        idle();
        assertTrue(screen() instanceof FilterPhotoFragment);
        waitFor(() -> ((ImageView) view(R.id.filterImage)).getDrawable() != null);
        ((SeekBar) view(R.id.brightnessSeekbar)).setProgress(250);
        click(R.id.add);
        waitFor(() -> screen() instanceof EditFileNumberFragment);
        // Saving an edit writes a new file and deletes the old one.
        File edited = new File(fileNumber.photos.get(1).getPath());
        assertTrue(edited.isFile());
        assertNotEquals(files[1], edited);
        assertFalse(files[1].exists());

        // The toolbar action asks for confirmation through a WarningDialog. OK deletes every file,
        // including the edited one, and leaves only the 12 fixed slots, all with empty paths.
        click(R.id.toolbarAction);
        DialogFragment warning = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(WarningDialog.TAG);
        warning.getView().findViewById(R.id.ok).performClick();
        idle();
        for (File file : files) {
            assertFalse(file.getName(), file.exists());
        }
        assertFalse(edited.exists());
        assertEquals(12, fileNumber.photos.size());
        for (Photo photo : fileNumber.photos) {
            assertTrue(TextUtils.isEmpty(photo.getPath()));
        }
    }

    @Test
    public void indexesPastTheFixedSlotsAreOptionalPhotos() throws Exception {
        String[] titles = app.getResources().getStringArray(R.array.photo_titles);
        // Indexes 0 to 11 map to their own type and their photo_titles entry.
        for (int index = 0; index < 12; index++) {
            assertEquals(index, Photo.convertToType(index));
            assertEquals(titles[index], Photo.getTitleByIndex(app, index));
        }
        // Any other index, whether negative or past 11, maps to type 12 and the optional title.
        for (int index : new int[]{-1, 12, 13, 40}) {
            assertEquals(12, Photo.convertToType(index));
            assertEquals("Opsiyonel Fotoğraf", Photo.getTitleByIndex(app, index));
        }
        assertEquals(titles[5], new Photo(FILE_NO, 5, 5).getTitle(app));

        // The add row after the 12 slots leads to a type-12 photo with the default instruction.
        openFileNumber();
        RecyclerView list = view(R.id.recyclerView);
        assertEquals("1. Ön", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list scrolls and idles first.
        list.scrollToPosition(12);
        idle();
        assertEquals("Opsiyonel Fotoğraf", ((TextView) list.findViewHolderForAdapterPosition(12).itemView.findViewById(R.id.title)).getText().toString());
        clickRow(12);
        assertTrue(screen() instanceof AddPhotoInfoFragment);
        assertEquals("Opsiyonel Fotoğraf", ((TextView) view(R.id.toolbarTitle)).getText().toString());
        // A type-12 photo shows the default instruction instead of a photo_infos entry.
        assertEquals(HtmlUtils.fromHtml(app.getString(R.string.add_photo_info_text_default)).toString(),
                ((TextView) view(R.id.info)).getText().toString());
    }

    @Test
    public void refreshKeepsTheFixedSlotsAndReindexesTheExtraPhotosWhoseFileRemains() throws Exception {
        FileNumber fileNumber = RealmManager.getInstance().findOrCreateFileNumber(FILE_NO);
        // This adds five extra photos, at indexes 12 to 16.
        for (int i = 0; i < 5; i++) {
            RealmManager.getInstance().addPhoto(fileNumber);
        }
        File first = jpeg(new File(folder(), "a.jpg"), Color.RED);
        File last = jpeg(new File(folder(), "b.jpg"), Color.RED);
        // Extra photos 12..16: a file, a folder, a missing file, no path, a file.
        String[] paths = {first.getPath(), folder().getPath(), new File(folder(), "gone.jpg").getPath(), null, last.getPath()};
        RealmManager.getInstance().getRealm().executeTransaction(realm -> {
            // Fixed slot 3 points at a file that does not exist.
            fileNumber.photos.get(3).setPath(new File(folder(), "gone3.jpg").getPath());
            for (int i = 0; i < paths.length; i++) {
                fileNumber.photos.get(12 + i).setPath(paths[i]);
            }
        });

        // refreshPhotos keeps all 12 fixed slots, and slot 3 keeps its missing path. Of the five
        // extras it drops the folder, the missing file and the null path. The two kept extras are
        // renumbered 12 and 13, giving 14 photos.
        RealmManager.getInstance().refreshPhotos(fileNumber);
        assertEquals(14, fileNumber.photos.size());
        assertEquals(new File(folder(), "gone3.jpg").getPath(), fileNumber.photos.get(3).getPath());
        assertEquals(first.getPath(), fileNumber.photos.get(12).getPath());
        assertEquals(12, fileNumber.photos.get(12).getIndex());
        assertEquals(last.getPath(), fileNumber.photos.get(13).getPath());
        assertEquals(13, fileNumber.photos.get(13).getIndex());
    }

    @Test
    public void imageFilesAreNamedByIndexInAPhotoFolderThatReplacesAPlainFile() throws Exception {
        StorageManager storage = StorageManager.getInstance(app);
        File pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File folder = storage.getPhotoDirectory("555");
        assertEquals(new File(pictures, "555"), folder);
        assertTrue(folder.isDirectory());
        File image = storage.createImageFile(folder, 7);
        assertEquals(folder, image.getParentFile());
        // The name is the index followed by a lowercase UUID and .jpg, so two calls for the same
        // index give different files.
        assertTrue(image.getName(), image.getName().matches("7[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}\\.jpg"));
        assertNotEquals(image, storage.createImageFile(folder, 7));

        // Asking again for an existing folder returns it and keeps its contents.
        File kept = jpeg(new File(folder, "kept.jpg"), Color.RED);
        assertEquals(folder, storage.getPhotoDirectory("555"));
        assertTrue(kept.exists());
        // When a plain file sits at the folder's path, getPhotoDirectory still returns a
        // directory.
        File plain = new File(pictures, "666");
        assertTrue(plain.createNewFile());
        assertTrue(storage.getPhotoDirectory("666").isDirectory());
    }

    @Test
    public void refusedPermissionsShowTheirDialogWhoseOkOpensTheAppSettings() throws Exception {
        openFileNumber();
        // Refusing the camera shows the permission_camera_denied dialog, and its OK opens the
        // app's details settings.
        clickRow(0);
        click(R.id.next);
        refuseLastPermission();
        assertEquals(app.getString(R.string.permission_camera_denied), message());
        clickDialogButton(OK);
        assertOpenedAppSettings();

        // While Android would still explain the permission, a refusal shows nothing.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        click(R.id.next);
        refuseLastPermission();
        // No new dialog is showing, and the screen stays on the instruction.
        assertFalse(dialog().isShowing());
        assertTrue(screen() instanceof AddPhotoInfoFragment);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With CAMERA granted, next reaches the camera. Gallery then requests the storage
        // permission, and refusing it shows the gallery message.
        click(R.id.next);
        click(R.id.gallery);
        refuseLastPermission();
        assertEquals(app.getString(R.string.permission_gallery_denied), message());
        clickDialogButton(OK);
        assertOpenedAppSettings();
    }

    /**
     * This delivers DENIED for the last requested permissions and runs the queued work.
     */
    void refuseLastPermission() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
    }

    /**
     * This reads android.R.id.message from the current dialog, so a dialog must exist.
     */
    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    void assertOpenedAppSettings() {
        // getNextStartedActivity consumes the intent, so each call checks a separate start.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package is the app's package, tr.com.cyriro.dodfoto (the R package), not the test's
        // Java package.
        assertEquals(Uri.parse("package:tr.com.cyriro.dodfoto"), settings.getData());
    }

    /** Opens the list with a stored session and taps the file number's row. */
    void openFileNumber() {
        // This seeds the file number before the session is stored so its row exists when the app
        // starts.
        RealmManager.getInstance().findOrCreateFileNumber(FILE_NO);
        storeSession();
        startApp();
        clickRow(2);
        assertTrue(screen() instanceof EditFileNumberFragment);
    }

    /** With CAMERA granted: taps the empty slot and "next". */
    void openCamera(int slot) {
        openFileNumber();
        clickRow(slot);
        click(R.id.next);
        assertTrue(screen() instanceof CameraFragment);
    }

    /**
     * Taps gallery and expects a result request with ACTION_PICK. It answers with RESULT_OK and a
     * file Uri, then ends on the crop screen.
     */
    void pick(File file) {
        click(R.id.gallery);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        assertTrue(screen() instanceof CropPhotoFragment);
    }

    /**
     * This only builds the path, matching getPhotoDirectory(FILE_NO) as asserted at the folder
     * test, and creates nothing.
     */
    File folder() {
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), FILE_NO);
    }

    /**
     * The file number is looked up in Realm on each call, so the returned photo shows the
     * currently stored path.
     */
    static Photo slot(int index) {
        return RealmManager.getInstance().findOrCreateFileNumber(FILE_NO).photos.get(index);
    }

    /**
     * Creates the parent dirs and writes a solid 400 by 300 JPEG at quality 95, then returns the
     * same file.
     */
    static File jpeg(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
