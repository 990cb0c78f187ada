/*
 * Resolves where photos live on external storage: a public pictures folder, per-code folders under
 * the app's own pictures directory, and a fixed temp file in the external cache. The directory
 * getters create folders on demand and return null when that fails, so callers must check for
 * null. One instance bound to the application context is shared through getInstance.
 */
package tr.com.cyriro.dodphoto.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import common.log.Logger;
import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.realm.model.FileNumber;
import tr.com.cyriro.lib.util.AppSettings;
import tr.com.cyriro.lib.util.FileUtils;

public class StorageManager {

    private static final String TEMP_FILE = "temp.jpg";

    @SuppressLint("StaticFieldLeak")
    private static StorageManager sInstance;

    private final Context appContext;

    private StorageManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static StorageManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (StorageManager.class) {
                if (sInstance == null) {
                    sInstance = new StorageManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Maps AppSettings' state 0 to the no-card message and state 1 to the not-writable message.
     * Any other state returns 0, meaning there is no message resource.
     */
    public static int getSdCardErrorMessage() {
        int result = 0;
        // 0: no SD card, 1: SD card is not writable
        switch (AppSettings.getSdCardState()) {
            case 0:
                result = R.string.error_sdcard;
                break;
            case 1:
                result = R.string.error_sdcard_writable;
                break;
        }
        return result;
    }

    public File getPublicPhotoDirectory() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DodFoto");
        // Returns null only when the folder is absent and cannot be created.
        return (!file.exists() && !file.mkdirs()) ? null : file;
    }

    public File getPhotoDirectory(String companyCode) {
        File file = new File(appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), companyCode);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Logger.error("Creating Directory Error!");
                return null;
            }
        } else if (file.isFile()) {
            FileUtils.delete(file);
            if (!file.mkdirs()) {
                Logger.error("Creating Directory Error!");
                return null;
            }
        }
        return file;
    }

    public boolean deletePhotoDirectory() {
        // Removes the whole app pictures directory, taking every company folder with it.
        return FileUtils.deleteQuietly(appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    public File createImageFile(File parentDirectory, int sira) {
        // Names start with sira followed by a random UUID. For example, sira 3 gives "3", then the
        // UUID, then ".jpg", so repeated shots for one slot get distinct names.
        return new File(parentDirectory, String.format(Locale.ENGLISH, "%d%s.jpg", sira, UUID.randomUUID().toString()));
    }

    public File getTempFile() {
        return new File(appContext.getExternalCacheDir(), TEMP_FILE);
    }

    public String getTempFilePath() {
        return getTempFile().getAbsolutePath();
    }

    public void deleteImageFile(FileNumber fileNo) {
        // The file number is used as the folder name. getPhotoDirectory may create that folder
        // first, and the whole folder is then deleted.
        FileUtils.delete(getPhotoDirectory(fileNo.getFileNo()));
    }
}
