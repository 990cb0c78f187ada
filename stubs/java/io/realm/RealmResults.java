// Stand-in for Realm's RealmResults (the real Realm needs its native core): the live, read-only
// result of a query.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The query runs again after every commit, so new matches show up and deleted objects vanish (a
 * deleted object leaves at once). An iterator goes over the contents of the moment it was made.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final Realm realm;
    private final RealmQuery<E> query;
    private final Field sortField;
    private final Listeners<OrderedRealmCollectionChangeListener<RealmResults<E>>> listeners = new Listeners<>();
    private List<E> rows;
    /** The contents at the last commit, to compare with after the next one. */
    private List<E> committed;

    RealmResults(Realm realm, RealmQuery<E> query, Field sortField) {
        this.realm = realm;
        this.query = query;
        this.sortField = sortField;
        rows = query.find(sortField);
        committed = rows;
        realm.store.addResults(this);
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(rows).iterator();
    }

    /**
     * True while the Realm is open.
     */
    @Override
    public boolean isValid() {
        return !realm.isClosed();
    }

    /**
     * The listener is called after each commit that added, removed or moved results, or changed a
     * field or list of one of them (or of an object in such a list).
     */
    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        realm.checkOpen();
        listeners.add(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    void removeDeleted(RealmObject object) {
        List<E> kept = new ArrayList<>(rows.size());
        for (E row : rows) {
            if (row != object) {
                kept.add(row);
            }
        }
        rows = kept;
    }

    /**
     * Called by the store after a commit, with the objects whose fields or lists changed.
     */
    void committed(Set<RealmObject> changed) {
        List<E> before = committed;
        rows = query.find(sortField);
        committed = rows;
        if (listeners.isEmpty()) {
            return;
        }
        final OrderedCollectionChangeSet changeSet = OrderedCollectionChangeSet.between(before, rows, changed);
        if (!changeSet.isEmpty()) {
            listeners.post(realm, new Listeners.Call<OrderedRealmCollectionChangeListener<RealmResults<E>>>() {
                @Override
                public void on(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
                    listener.onChange(RealmResults.this, changeSet);
                }
            });
        }
    }
}
