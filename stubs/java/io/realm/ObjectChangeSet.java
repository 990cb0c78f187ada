// Stand-in for Realm's ObjectChangeSet (the real Realm needs its native core): what a commit changed
// on one object.
package io.realm;

public class ObjectChangeSet {
    private final boolean deleted;
    private final String[] changedFields;

    ObjectChangeSet(boolean deleted, String[] changedFields) {
        this.deleted = deleted;
        this.changedFields = changedFields;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Names of the fields whose value changed. A list field is named when its contents changed or
     * one of its objects changed a field. Empty when the object was deleted.
     */
    public String[] getChangedFields() {
        return changedFields;
    }
}
