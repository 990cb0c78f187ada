package tr.com.cyriro.dodphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.realm.model.FileNumber;
import tr.com.cyriro.dodphoto.realm.model.Photo;
import tr.com.cyriro.dodphoto.realm.repository.RealmManager;
import tr.com.cyriro.dodphoto.scenes.auth.LoginFragment;
import tr.com.cyriro.dodphoto.scenes.filenumber.EditFileNumberFragment;
import tr.com.cyriro.dodphoto.scenes.main.AddFileNumberFragment;
import tr.com.cyriro.dodphoto.scenes.main.FileNumbersFragment;

public class FileNumberJobsTest extends AppTest {

    private RecyclerView list() {
        return view(R.id.recyclerView);
    }

    private String rowText(int position) {
        return ((TextView) list().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.fileNumber)).getText().toString();
    }

    @Test
    public void addFileNumberOpensItsEditScreenWithTwelveSlotsAndTheAddRow() throws Exception {
        storeSession();
        startApp();
        clickRow(1);
        assertTrue(screen() instanceof AddFileNumberFragment);

        type(R.id.fileNumber, "98765432");
        click(R.id.add);
        assertEquals(app.getString(R.string.error_invalid_file_number), ((TextView) view(R.id.warning)).getText().toString());
        type(R.id.fileNumber, " ");
        click(R.id.add);
        assertEquals(app.getString(R.string.error_empty_file_number), ((TextView) view(R.id.warning)).getText().toString());

        type(R.id.fileNumber, " 987654321 ");
        click(R.id.add);
        assertTrue(screen() instanceof EditFileNumberFragment);
        assertEquals("987654321", ((TextView) view(R.id.toolbarTitle)).getText().toString());
        assertEquals(13, list().getAdapter().getItemCount());
        TextView firstTitle = list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        assertEquals("1. " + Photo.getTitle(app, 0), firstTitle.getText().toString());
        list().scrollToPosition(12);
        idle();
        TextView addTitle = list().findViewHolderForAdapterPosition(12).itemView.findViewById(R.id.title);
        assertEquals(Photo.getTitle(app, 12), addTitle.getText().toString());

        endProcess();
        startApp();
        assertEquals("987654321", rowText(2));
        assertEquals(12, RealmManager.getInstance().findOrCreateFileNumber("987654321").getPhotos().size());
    }

    @Test
    public void listShowsNewestFirstAndDeletesInEditMode() throws Exception {
        storeSession();
        RealmManager.getInstance().findOrCreateFileNumber("111111111");
        Thread.sleep(5);
        FileNumber newest = RealmManager.getInstance().findOrCreateFileNumber("222222222");
        File photos = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "222222222");
        assertTrue(photos.mkdirs());
        File photo = new File(photos, "0a.jpg");
        Files.write(photo.toPath(), new byte[]{1});
        RealmManager.getInstance().getRealm().executeTransaction(realm -> newest.getPhotos().get(0).setPath(photo.getPath()));
        startApp();
        assertEquals(4, list().getAdapter().getItemCount());
        assertEquals("222222222", rowText(2));
        assertEquals("111111111", rowText(3));

        View delete = list().findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.delete);
        assertEquals(View.GONE, delete.getVisibility());
        click(R.id.toolbarAction);
        assertEquals(app.getString(R.string.done), ((TextView) view(R.id.toolbarAction)).getText().toString());
        delete = list().findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        idle();
        clickDialogButton(OK);

        assertNull(RealmManager.getInstance().getRealm().where(FileNumber.class).equalTo("fileNo", "222222222").findFirst());
        assertFalse(photos.exists());
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("111111111", rowText(2));
    }

    @Test
    public void logoutAfterConfirmingShowsTheLoginScreen() {
        storeSession();
        startApp();
        click(R.id.toolbarLogout);
        clickDialogButton(CANCEL);
        assertTrue(screen() instanceof FileNumbersFragment);

        click(R.id.toolbarLogout);
        clickDialogButton(OK);
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void versionZeroStoreOpensAsVersionSixWithMigrationsChanges() throws Exception {
        File store = new File(app.getFilesDir(), "dodphoto.realm");
        Files.write(store.toPath(), ("{\"version\":0,\"classes\":{"
                + "\"FileNumber\":[{\"id\":123456789,\"fileNo\":null,\"photos\":[0,1],\"pathType\":0}],"
                + "\"Photo\":[{\"id\":7,\"path\":null,\"name\":null,\"order\":0},"
                + "{\"id\":8,\"path\":null,\"name\":null,\"order\":1}]}}").getBytes(StandardCharsets.UTF_8));
        storeSession();
        startApp();

        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("123456789", rowText(2));
        FileNumber fileNumber = RealmManager.getInstance().findAllSorted().get(0);
        assertFalse(fileNumber.active);
        assertEquals("8", fileNumber.getPhotos().get(1).getId());
        assertEquals(1, fileNumber.getPhotos().get(1).getType());
        assertEquals(1, fileNumber.getPhotos().get(1).getIndex());
        assertTrue(new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8).startsWith("{\"version\":6"));
    }
}
