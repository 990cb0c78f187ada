// Stand-in for Realm's FieldAttribute (the real Realm needs its native core): extra attributes of a
// field added by a migration.
package io.realm;

public enum FieldAttribute {
    /** The field is never null; the primitive fields the migration adds never are anyway. */
    REQUIRED
}
