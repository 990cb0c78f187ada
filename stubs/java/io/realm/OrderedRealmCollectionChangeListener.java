// Stand-in for Realm's OrderedRealmCollectionChangeListener (the real Realm needs its native core).
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
