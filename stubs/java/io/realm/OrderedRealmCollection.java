// Stand-in for Realm's OrderedRealmCollection (the real Realm needs its native core): what
// RealmList and RealmResults have in common.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E extends RealmModel> extends List<E> {
    /**
     * False once the Realm is closed, or for a list once the object holding it is deleted.
     */
    boolean isValid();
}
