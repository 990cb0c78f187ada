// Stand-in for Realm's ObjectChangeSet (the real Realm needs its native core): what a commit changed
// on one object.
package io.realm;

/**
 * Carries no details: the app's listener only learns that the object changed or was deleted.
 */
public class ObjectChangeSet {
    ObjectChangeSet() {
    }
}
