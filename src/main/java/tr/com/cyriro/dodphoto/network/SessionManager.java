/*
 * Keeps the logged-in user and the selected firm in memory and mirrors both as Gson JSON in the
 * encrypted CredentialStore, reloading them lazily on first read. The user GUID doubles as the
 * token: setting it drives the loggedIn flag, and each change of that flag sends a local login
 * broadcast. The constructor restores any saved user, so a new instance already knows whether a
 * session exists.
 */
package tr.com.cyriro.dodphoto.network;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import tr.com.cyriro.dodphoto.network.domain.model.Firm;
import tr.com.cyriro.dodphoto.network.domain.model.LoginData;
import tr.com.cyriro.dodphoto.storage.CredentialStore;
import tr.com.cyriro.lib.security.SecurePreferences;

public abstract class SessionManager {

    final Context context;
    private final String KEY_USER = "key_user";
    private final String KEY_FIRM = "key_firm_id";
    private Gson gson;
    private LoginData user;
    private String token;
    private String sessionKey;
    private boolean loggedIn;
    private Firm firm;

    SessionManager(Context context) {
        this.context = context;
        // Restores the session from storage so that isLoggedIn is correct right after
        // construction.
        getUser();
    }

    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public boolean saveLogin(LoginData data) {
        String userGuid = null;
        int loginResult = -3;
        if (data != null) {
            userGuid = data.getUserGuid();
            loginResult = data.getLoginResult();
        }
        // Either a non-empty GUID or login result 1 is enough to save here, while NetworkClient's
        // storeLogin requires both before calling. Null data gets result -3 and falls through to
        // logout.
        if (!TextUtils.isEmpty(userGuid) || loginResult == 1) {
            user = data;
            updateToken(userGuid);
            String json = getGson().toJson(data);
            getPrefs().putEncrypted(KEY_USER, json);
            Intent intent = new Intent("tr.com.cyriro.dodfoto.ACTION_LOGIN_RECEIVER");
            // Sent even when the logged-in flag did not change, so a repeated login still notifies
            // listeners.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            return true;
        } else {
            logout();
            return false;
        }
    }

    public LoginData getUser() {
        if (user == null) {
            String json = getPrefs().getEncrypted(KEY_USER);
            if (!TextUtils.isEmpty(json)) {
                user = getGson().fromJson(json, LoginData.class);
                String userGuid = user.getUserGuid();
                // A stored entry without a GUID counts as no session: logout clears both the
                // cached user and the stored JSON.
                if (TextUtils.isEmpty(userGuid)) {
                    logout();
                } else {
                    updateToken(userGuid);
                }
            }
        }
        return user;
    }

    /**
     * A null or empty token means logged out.
     */
    private void updateToken(String token) {
        this.token = token;
        if (TextUtils.isEmpty(token)) {
            setLoggedIn(false);
        } else {
            setLoggedIn(true);
        }
    }

    public void logout() {
        user = null;
        updateToken(null);
        // Only the user entry is cleared. The stored firm is kept across logout.
        getPrefs().putEncrypted(KEY_USER, null);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    private void setLoggedIn(boolean loggedIn) {
        boolean wasLoggedIn = this.loggedIn;
        this.loggedIn = loggedIn;
        // Broadcasts only on a real transition, so repeated logouts send nothing.
        if (wasLoggedIn != loggedIn) {
            Intent intent = new Intent("tr.com.cyriro.dodfoto.ACTION_LOGIN_RECEIVER");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    void setFirm(Firm firm) {
        this.firm = firm;
        // Persists immediately. Later getFirm calls return this cached copy without reading
        // storage.
        getPrefs().putEncrypted(KEY_FIRM, getGson().toJson(firm));
    }

    public Firm getFirm() {
        if (firm == null) {
            String json = getPrefs().getEncrypted(KEY_FIRM);
            try {
                firm = getGson().fromJson(json, Firm.class);
            } catch (NumberFormatException nfe) {
                firm = null;
            }
        }
        return firm;
    }

    /**
     * Called on every access; CredentialStore returns the same shared instance each time.
     */
    private SecurePreferences getPrefs() {
        return CredentialStore.getInstance(context);
    }
}
