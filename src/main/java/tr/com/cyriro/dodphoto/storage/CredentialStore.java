/*
 * Lazily creates one process-wide SecurePreferences store on the application context with a fixed
 * key and secret. SessionManager persists its encrypted user and firm JSON through this store.
 */
package tr.com.cyriro.dodphoto.storage;

import android.content.Context;

import tr.com.cyriro.lib.security.SecurePreferences;

public class CredentialStore extends SecurePreferences {

    private static volatile CredentialStore sInstance;

    private CredentialStore(Context context) {
        super(context, "YOUR_PREFERENCES_KEY", "YOUR_PREFERENCES_SECRET");
    }

    public static CredentialStore getInstance(Context context) {
        if (sInstance == null) {
            // Locks on SecurePreferences.class. The volatile field lets the outer unlocked check
            // see a fully constructed instance.
            synchronized (SecurePreferences.class) {
                if (sInstance == null) {
                    sInstance = new CredentialStore(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }
}
