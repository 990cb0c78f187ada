package tr.com.cyriro.lib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

public final class AppSettings {

    private AppSettings() {
    }

    /**
     * 0: no SD card, 1: SD card is not writable, 2: SD card is usable.
     */
    public static int getSdCardState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return 2;
        }
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ? 1 : 0;
    }

    /**
     * Opens the system settings screen of this app, where a denied permission can be granted.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
