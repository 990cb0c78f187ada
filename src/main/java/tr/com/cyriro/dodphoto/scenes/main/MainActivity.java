/*
 * Picks the root screen from the login state: the file number list when NetworkClient reports a
 * login, otherwise the login screen after the local database and photo directory are wiped.
 * onCreate shows that screen on a fresh start and listens for a local login broadcast that repeats
 * the choice. The pending fields carry deferred changes into onResumeFragments, and onDestroy
 * unregisters the receiver and closes Realm only when finishing.
 */
package tr.com.cyriro.dodphoto.scenes.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.network.NetworkClient;
import tr.com.cyriro.dodphoto.realm.repository.RealmManager;
import tr.com.cyriro.dodphoto.scenes.auth.LoginFragment;
import tr.com.cyriro.dodphoto.scenes.base.BaseActivity;
import tr.com.cyriro.dodphoto.scenes.base.FragmentNavigator;
import tr.com.cyriro.dodphoto.storage.StorageManager;

/**
 * Hosts one root fragment and adds fragments on top of it. Fragment changes that arrive before
 * isCreated() is true are held and replayed in onResumeFragments.
 */
public class MainActivity extends BaseActivity implements FragmentNavigator {

    /**
     * Set when a login broadcast arrives while fragment changes are not allowed, and cleared after
     * onResumeFragments shows the root.
     */
    private boolean loginPending;
    private Fragment pendingFragment;
    private String pendingFragmentTag;
    /**
     * Tells whether pendingFragment and pendingFragmentTag hold a change to replay, since the tag
     * alone may legitimately be null.
     */
    private boolean hasPendingFragment;

    /**
     * Fragment changes run only when isCreated() is true; otherwise the root swap is deferred to
     * onResumeFragments through loginPending.
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "tr.com.cyriro.dodfoto.ACTION_LOGIN_RECEIVER")) {
                if (isCreated()) {
                    showRootFragment();
                    loginPending = false;
                } else {
                    loginPending = true;
                }
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // On recreation the fragment manager restores the existing fragments, so a root is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            showRootFragment();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("tr.com.cyriro.dodfoto.ACTION_LOGIN_RECEIVER");
        RealmManager.getInstance();
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, filter);
    }

    @Override protected void onResumeFragments() {
        super.onResumeFragments();
        if (loginPending) {
            showRootFragment();
            loginPending = false;
        }
        // Replays the fragment held back by addFragment. addFragment clears the flag once the
        // activity is created.
        if (hasPendingFragment) addFragment(pendingFragment, pendingFragmentTag);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // A configuration change destroys the activity without finishing it, so Realm stays open
        // for the recreated instance.
        if (isFinishing()) {
            RealmManager.close();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
    }

    private void showRootFragment() {
        final boolean loggedIn = NetworkClient.getInstance(this).isLoggedIn();

        // When logged out, all stored records and photos are cleared before the login screen
        // appears.
        if (!loggedIn) {
            RealmManager.getInstance().deleteAll();
            StorageManager.getInstance(this).deletePhotoDirectory();
        }

        final Fragment root = loggedIn ? FileNumbersFragment.newInstance() : LoginFragment.newInstance();
        setRootFragment(root, false);
    }

    private void setRootFragment(Fragment root, boolean useAnimations) {
        // The back stack is cleared first, so screens pushed over the old root do not stay above
        // the new one.
        clearBackStack();
        replaceFragment(R.id.content, root, "ROOT_FRAGMENT_TAG", true, useAnimations);
    }

    @Override public int addFragment(Fragment fragment, String tag) {
        // -1 is returned when the change is deferred; otherwise the caller gets the value from
        // BaseActivity.addFragment.
        int backStackIndex = -1;

        if (isCreated()) {
            // Clearing the flag here also marks a replayed pending fragment as done, so
            // onResumeFragments does not add it again.
            hasPendingFragment = false;
            backStackIndex = super.addFragment(R.id.content, fragment, tag);
        } else {
            pendingFragment = fragment;
            pendingFragmentTag = tag;
            hasPendingFragment = true;
        }

        return backStackIndex;
    }
}
