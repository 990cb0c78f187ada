package tr.com.cyriro.lib.util;

import android.view.View;

/**
 * Disables the tapped view for a moment, so a double tap doesn't run its action twice.
 */
public class TemporaryViewDisabler implements Runnable {

    private static final long DISABLED_MILLIS = 500;

    private final View view;

    public TemporaryViewDisabler(View view) {
        this.view = view;
        view.setEnabled(false);
        view.postDelayed(this, DISABLED_MILLIS);
    }

    @Override
    public void run() {
        view.setEnabled(true);
    }
}
