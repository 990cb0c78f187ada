// Part of the Realm stand-in (the real Realm needs its native core): the stored objects of one open
// Realm, and the change notifications after each commit.
package io.realm;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Changes are found by comparing each stored object's field values (a list as its elements, by
 * identity) at one commit with those at the commit before.
 */
final class RealmStore {
    final Realm realm;
    /** Stored objects by model class, each table in the order the objects were stored. */
    final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    /** Field values of each stored object at the last commit, in ModelClass.fields order. */
    private Map<RealmObject, Object[]> committed = new IdentityHashMap<>();
    private final List<WeakReference<RealmResults<?>>> results = new ArrayList<>();
    private final List<RealmList<?>> observedLists = new ArrayList<>();

    RealmStore(Realm realm) {
        this.realm = realm;
    }

    List<RealmObject> table(Class<?> type) {
        List<RealmObject> table = tables.get(type);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(type, table);
        }
        return table;
    }

    void addResults(RealmResults<?> live) {
        results.add(new WeakReference<RealmResults<?>>(live));
    }

    void observe(RealmList<?> list) {
        observedLists.add(list);
    }

    RealmObject copyOrUpdate(RealmObject object) {
        return store(object, new IdentityHashMap<RealmObject, RealmObject>());
    }

    /**
     * Stores the object (or updates the stored one with its primary key) and then the objects in its
     * lists, replacing each list element by its stored object.
     */
    @SuppressWarnings("unchecked")
    private RealmObject store(RealmObject object, Map<RealmObject, RealmObject> done) {
        RealmObject target = done.get(object);
        if (target != null) {
            return target;
        }
        ModelClass model = ModelClass.of(object.getClass());
        if (object.realm == realm && !object.deleted) {
            target = object;
        } else {
            target = model.primaryKey == null ? null : find(model, ModelClass.get(object, model.primaryKey));
            if (target == null) {
                table(model.type).add(object);
                object.realm = realm;
                object.deleted = false;
                target = object;
            } else {
                for (Field field : model.fields) {
                    if (!ModelClass.isList(field)) {
                        ModelClass.set(target, field, ModelClass.get(object, field));
                    }
                }
            }
        }
        done.put(object, target);
        for (Field field : model.fields) {
            if (!ModelClass.isList(field)) {
                continue;
            }
            RealmList<RealmModel> source = (RealmList<RealmModel>) ModelClass.get(object, field);
            List<RealmModel> stored = new ArrayList<>();
            if (source != null) {
                for (RealmModel element : source) {
                    stored.add(store((RealmObject) element, done));
                }
            }
            RealmList<RealmModel> list = (RealmList<RealmModel>) ModelClass.get(target, field);
            if (list == null) {
                // A stored object's list is never null, as with Realm.
                list = new RealmList<>();
                ModelClass.set(target, field, list);
            }
            for (int i = 0; i < stored.size(); i++) {
                if (i >= list.size()) {
                    list.add(stored.get(i));
                } else if (list.get(i) != stored.get(i)) {
                    list.set(i, stored.get(i));
                }
            }
            while (list.size() > stored.size()) {
                list.remove(list.size() - 1);
            }
            list.owner = target;
        }
        return target;
    }

    private RealmObject find(ModelClass model, Object key) {
        for (RealmObject stored : table(model.type)) {
            Object value = ModelClass.get(stored, model.primaryKey);
            if (value == null ? key == null : value.equals(key)) {
                return stored;
            }
        }
        return null;
    }

    /**
     * Takes the object out of its table, of every stored list and of every live result.
     */
    void delete(RealmObject object) {
        List<RealmObject> table = table(object.getClass());
        for (int i = table.size() - 1; i >= 0; i--) {
            if (table.get(i) == object) {
                table.remove(i);
            }
        }
        object.deleted = true;
        for (List<RealmObject> other : tables.values()) {
            for (RealmObject holder : other) {
                for (Field field : ModelClass.of(holder.getClass()).fields) {
                    if (!ModelClass.isList(field)) {
                        continue;
                    }
                    List<?> list = (List<?>) ModelClass.get(holder, field);
                    for (int i = list == null ? -1 : list.size() - 1; i >= 0; i--) {
                        if (list.get(i) == object) {
                            list.remove(i);
                        }
                    }
                }
            }
        }
        for (WeakReference<RealmResults<?>> reference : results) {
            RealmResults<?> live = reference.get();
            if (live != null) {
                live.removeDeleted(object);
            }
        }
    }

    /**
     * Remembers the current field values as the committed ones (after the file was read).
     */
    void markCommitted() {
        committed = snapshot();
    }

    /**
     * Stores what stored lists now hold, writes the file and posts the notifications.
     */
    void commit() {
        Map<RealmObject, RealmObject> done = new IdentityHashMap<>();
        for (RealmObject object : allObjects()) {
            store(object, done);
        }
        Map<RealmObject, Object[]> now = snapshot();
        // Objects whose own fields changed, then also those whose lists hold such an object.
        Set<RealmObject> direct = identitySet();
        for (Map.Entry<RealmObject, Object[]> entry : committed.entrySet()) {
            Object[] after = now.get(entry.getKey());
            if (after != null && !Arrays.equals(entry.getValue(), after)) {
                direct.add(entry.getKey());
            }
        }
        Set<RealmObject> changed = identitySet();
        for (RealmObject object : now.keySet()) {
            if (committed.containsKey(object) && differs(committed.get(object), now.get(object), direct)) {
                changed.add(object);
            }
        }

        RealmFile.write(this, realm.configuration);

        for (Iterator<WeakReference<RealmResults<?>>> it = results.iterator(); it.hasNext(); ) {
            RealmResults<?> live = it.next().get();
            if (live == null) {
                it.remove();
            } else {
                live.committed(changed);
            }
        }
        for (RealmList<?> list : observedLists) {
            list.committed(changed);
        }
        for (RealmObject object : committed.keySet()) {
            // Deleted since the last commit, or changed.
            if (object.hasListeners() && (!now.containsKey(object) || changed.contains(object))) {
                object.notifyListeners(new ObjectChangeSet());
            }
        }
        committed = now;
    }

    private List<RealmObject> allObjects() {
        List<RealmObject> all = new ArrayList<>();
        for (List<RealmObject> table : tables.values()) {
            all.addAll(table);
        }
        return all;
    }

    private Map<RealmObject, Object[]> snapshot() {
        Map<RealmObject, Object[]> values = new IdentityHashMap<>();
        for (RealmObject object : allObjects()) {
            List<Field> fields = ModelClass.of(object.getClass()).fields;
            Object[] row = new Object[fields.size()];
            for (int i = 0; i < row.length; i++) {
                Object value = ModelClass.get(object, fields.get(i));
                if (value instanceof List) {
                    value = new ArrayList<Object>((List<?>) value);
                } else if (value instanceof Date) {
                    value = ((Date) value).getTime();
                }
                row[i] = value;
            }
            values.put(object, row);
        }
        return values;
    }

    /**
     * True when a field differs, or a list field holds an object in {@code direct}.
     */
    private static boolean differs(Object[] before, Object[] after, Set<RealmObject> direct) {
        for (int i = 0; i < after.length; i++) {
            if (before[i] == null ? after[i] != null : !before[i].equals(after[i])) {
                return true;
            }
            if (after[i] instanceof List) {
                for (Object element : (List<?>) after[i]) {
                    if (direct.contains(element)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static Set<RealmObject> identitySet() {
        return Collections.newSetFromMap(new IdentityHashMap<RealmObject, Boolean>());
    }
}
