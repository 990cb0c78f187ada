/*
 * Declares four stream factories, each taking a realm and an object. For a g with a
 * DynamicRealmObject, or a w with any ac subtype, a returns a typed Flowable and b returns an
 * Observable.
 */
package io.realm.rx;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.realm.DynamicRealmObject;
import io.realm.ac;
import io.realm.g;
import io.realm.w;

public abstract interface b_2 {
    public abstract Flowable<DynamicRealmObject> a(g realm, DynamicRealmObject object);

    public abstract <E extends ac> Flowable<E> a(w realm, E object);

    public abstract Observable<?> b(g realm, DynamicRealmObject object);

    public abstract <E extends ac> Observable<?> b(w realm, E object);
}
