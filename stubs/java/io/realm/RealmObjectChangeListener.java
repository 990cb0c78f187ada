// Stand-in for Realm's RealmObjectChangeListener (the real Realm needs its native core).
package io.realm;

public interface RealmObjectChangeListener<T extends RealmModel> {
    void onChange(T t, ObjectChangeSet changeSet);
}
