// Stand-in for Realm's RealmModel (the real Realm needs its native core): marks the model classes.
package io.realm;

/**
 * Marker for model classes. In this stand-in the models extend {@link RealmObject}, which holds the
 * managed state.
 */
public interface RealmModel {
}
