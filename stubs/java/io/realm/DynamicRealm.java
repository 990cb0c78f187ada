// Stand-in for Realm's DynamicRealm (the real Realm needs its native core): the stored rows as a
// migration sees them.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
