// Part of the Realm stand-in (the real Realm needs its native core): the change listeners of one
// object or collection.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Each listener is called through a Handler on the Looper of the thread that added it, as Realm
 * delivers its notifications.
 */
final class Listeners<L> {

    interface Call<L> {
        void on(L listener);
    }

    private final List<L> listeners = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    void add(L listener) {
        if (listener == null) {
            throw new IllegalArgumentException("No listener given");
        }
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Listeners need a thread with a Looper");
        }
        if (indexOf(listener) < 0) {
            listeners.add(listener);
            handlers.add(new Handler(looper));
        }
    }

    void remove(L listener) {
        int index = indexOf(listener);
        if (index >= 0) {
            listeners.remove(index);
            handlers.remove(index);
        }
    }

    void clear() {
        listeners.clear();
        handlers.clear();
    }

    boolean isEmpty() {
        return listeners.isEmpty();
    }

    /**
     * Posts the call for each listener. It is skipped if by then the listener was removed or the
     * Realm closed.
     */
    void post(final Realm realm, final Call<L> call) {
        for (int i = 0; i < listeners.size(); i++) {
            final L listener = listeners.get(i);
            handlers.get(i).post(new Runnable() {
                @Override
                public void run() {
                    if (!realm.isClosed() && indexOf(listener) >= 0) {
                        call.on(listener);
                    }
                }
            });
        }
    }

    private int indexOf(L listener) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) == listener) {
                return i;
            }
        }
        return -1;
    }
}
