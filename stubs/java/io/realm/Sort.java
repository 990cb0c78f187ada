// Stand-in for Realm's Sort (the real Realm needs its native core): the order of findAllSorted.
package io.realm;

public enum Sort {
    DESCENDING
}
