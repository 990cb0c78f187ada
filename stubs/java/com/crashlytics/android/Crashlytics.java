// Stand-in for Crashlytics (com.crashlytics.android, a crash-reporting service): a kit that
// reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }
}
