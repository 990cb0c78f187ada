// Stand-in for Realm's RealmObject (the real Realm needs its native core): the base class of the
// models. A stored ("managed") object is the model instance itself; this class holds its state.
package io.realm;

public abstract class RealmObject implements RealmModel {
    /** The Realm this object is stored in, or null while unmanaged. */
    transient Realm realm;
    transient boolean deleted;
    private transient Listeners<RealmObjectChangeListener<RealmModel>> listeners;

    /**
     * Deletes this object and takes it out of every stored RealmList that holds it. Objects it
     * refers to are not deleted.
     */
    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("Not stored in a Realm, so there is nothing to delete");
        }
        if (!isValid()) {
            throw new IllegalStateException("Already deleted, or its Realm is closed");
        }
        realm.checkInTransaction();
        realm.store.delete(this);
    }

    /**
     * True while unmanaged, or while stored, not deleted and its Realm open.
     */
    public final boolean isValid() {
        return realm == null || (!deleted && !realm.isClosed());
    }

    /**
     * The listener is called after each commit that changed a field of this object, one of its
     * lists or an object in them, or deleted it.
     */
    @SuppressWarnings("unchecked")
    public final <E extends RealmModel> void addChangeListener(RealmObjectChangeListener<E> listener) {
        if (realm == null) {
            throw new IllegalArgumentException("Only a stored object has changes to listen to");
        }
        realm.checkOpen();
        if (listeners == null) {
            listeners = new Listeners<>();
        }
        listeners.add((RealmObjectChangeListener<RealmModel>) (RealmObjectChangeListener<?>) listener);
    }

    public final void removeAllChangeListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    boolean hasListeners() {
        return listeners != null && !listeners.isEmpty();
    }

    void notifyListeners(final ObjectChangeSet changeSet) {
        listeners.post(realm, new Listeners.Call<RealmObjectChangeListener<RealmModel>>() {
            @Override
            public void on(RealmObjectChangeListener<RealmModel> listener) {
                listener.onChange(RealmObject.this, changeSet);
            }
        });
    }
}
