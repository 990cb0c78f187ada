// Stand-in for Realm's RealmQuery (the real Realm needs its native core): finds stored objects of
// one class by field values.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    private final Class<E> clazz;
    private final ModelClass model;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.model = ModelClass.of(clazz);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        fields.add(model.field(fieldName));
        values.add(value);
        return this;
    }

    /**
     * @return the first match in the order objects were stored, or null
     */
    public E findFirst() {
        realm.checkOpen();
        List<E> found = find(null);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Sorted from the highest value down (DESCENDING is the only order), nulls last. Equal values keep
     * the order objects were stored in.
     */
    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        realm.checkOpen();
        return new RealmResults<>(realm, this, model.field(fieldName));
    }

    @SuppressWarnings("unchecked")
    List<E> find(final Field sortField) {
        List<E> found = new ArrayList<>();
        for (RealmObject object : realm.store.table(clazz)) {
            if (matches(object)) {
                found.add((E) object);
            }
        }
        if (sortField != null) {
            Collections.sort(found, new Comparator<E>() {
                @Override
                public int compare(E a, E b) {
                    Comparable<Object> x = (Comparable<Object>) ModelClass.get(a, sortField);
                    Comparable<Object> y = (Comparable<Object>) ModelClass.get(b, sortField);
                    int result = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                    return -result;
                }
            });
        }
        return found;
    }

    private boolean matches(RealmObject object) {
        for (int i = 0; i < fields.size(); i++) {
            Object value = ModelClass.get(object, fields.get(i));
            if (value == null ? values.get(i) != null : !value.equals(values.get(i))) {
                return false;
            }
        }
        return true;
    }
}
