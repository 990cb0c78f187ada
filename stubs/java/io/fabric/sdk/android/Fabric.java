// Stand-in for Fabric (io.fabric.sdk.android, a crash-reporting service): lets the application
// start; nothing is reported and nothing goes to the network.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    /**
     * Accepts the kits and does nothing with them.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
