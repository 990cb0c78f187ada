// Stand-in for Realm's RealmList (the real Realm needs its native core): a plain list that becomes
// managed when the object holding it is stored.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The list a stored object holds at commit time is its stored list: objects added to it are stored
 * with the commit. Deleting an object takes it out of every stored list.
 */
public class RealmList<E extends RealmModel> extends ArrayList<E> implements OrderedRealmCollection<E> {
    /** The stored object holding this list, or null while unmanaged. */
    transient RealmObject owner;
    private transient Listeners<OrderedRealmCollectionChangeListener<RealmList<E>>> listeners;
    /** The contents at the last commit, kept once the list is observed. */
    private transient List<E> committed;

    public RealmList() {
    }

    /**
     * True while unmanaged, or while the object holding it is valid.
     */
    @Override
    public boolean isValid() {
        return owner == null || owner.isValid();
    }

    boolean isManaged() {
        return owner != null;
    }

    /**
     * The listener is called after each commit that changed the contents of this list or a field of
     * an object in it.
     */
    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmList<E>> listener) {
        if (owner == null) {
            throw new IllegalStateException("Only managed lists can be observed.");
        }
        owner.realm.checkOpen();
        if (listeners == null) {
            listeners = new Listeners<>();
            committed = new ArrayList<>(this);
            owner.realm.store.observe(this);
        }
        listeners.add(listener);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmList<E>> listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Called by the store after a commit, with the objects whose fields or lists changed.
     */
    void committed(Set<RealmObject> changed) {
        List<E> before = committed;
        committed = new ArrayList<>(this);
        final OrderedCollectionChangeSet changeSet = OrderedCollectionChangeSet.between(before, committed, changed);
        if (!changeSet.isEmpty()) {
            listeners.post(owner.realm, new Listeners.Call<OrderedRealmCollectionChangeListener<RealmList<E>>>() {
                @Override
                public void on(OrderedRealmCollectionChangeListener<RealmList<E>> listener) {
                    listener.onChange(RealmList.this, changeSet);
                }
            });
        }
    }
}
