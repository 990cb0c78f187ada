// Stand-in for Realm's RealmMigration (the real Realm needs its native core): moves a stored file
// from an older schema version to the configured one.
package io.realm;

public interface RealmMigration {
    /**
     * Called once when the file's schema version is older than the configuration's, before any object
     * is read from it.
     */
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
