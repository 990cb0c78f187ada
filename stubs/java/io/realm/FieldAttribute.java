// Stand-in for Realm's FieldAttribute (the real Realm needs its native core): extra attributes of a
// field added by a migration.
package io.realm;

public enum FieldAttribute {
    INDEXED,
    /** The field gets a non-null default: "" for a String, 0 or false for a boxed type. */
    REQUIRED,
    /** The field becomes the class's primary key. */
    PRIMARY_KEY
}
