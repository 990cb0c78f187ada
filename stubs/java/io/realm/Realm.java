// Stand-in for Realm 4's Realm (the real Realm needs its native core): an object store kept in
// memory and written to a JSON file in the app's files directory on every commit.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One Realm per file, shared by every getDefaultInstance() until each of them was closed; the next
 * getDefaultInstance() after that reads the file again. Meant for a single (the main) thread.
 */
public class Realm {
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    /** Open Realms by file path. */
    private static final Map<String, Realm> openRealms = new HashMap<>();

    final RealmConfiguration configuration;
    final RealmStore store;
    private int openCount;
    private boolean inTransaction;

    /**
     * The work of {@link #executeTransaction(Transaction)}.
     */
    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        store = new RealmStore(this);
        RealmFile.load(store, configuration);
        store.markCommitted();
    }

    /**
     * Must come first: keeps the application Context, whose files directory holds the files.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("init needs a Context");
        }
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    static Context applicationContext() {
        return applicationContext;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("The default configuration cannot be null");
        }
        defaultConfiguration = configuration;
    }

    /**
     * Returns the open Realm of the default configuration's file, or opens it: reads the file (if
     * any) and runs the migration when the file's schema version is older.
     */
    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("No default configuration has been set");
        }
        String path = defaultConfiguration.file.getAbsolutePath();
        Realm realm = openRealms.get(path);
        if (realm == null) {
            realm = new Realm(defaultConfiguration);
            openRealms.put(path, realm);
        }
        realm.openCount++;
        return realm;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("A transaction is already open");
        }
        inTransaction = true;
    }

    /**
     * Stores objects newly put into stored lists, writes the file, then posts the change
     * notifications.
     */
    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.commit();
    }

    /**
     * Begins a transaction, runs it and commits. When it throws, the transaction ends without a
     * commit (changes already made to objects are not rolled back; the next commit writes them).
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("No transaction to run");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            inTransaction = false;
            throw e;
        }
        commitTransaction();
    }

    /**
     * Stores the object and the objects in its lists (recursively), keyed by their @PrimaryKey field.
     * When another object with that key is stored, that one is updated from the given one and
     * returned; otherwise the given object itself becomes the stored one.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Cannot store null");
        }
        if (ModelClass.of(object.getClass()).primaryKey == null) {
            throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no @PrimaryKey to update by");
        }
        return (E) store.copyOrUpdate((RealmObject) object);
    }

    /**
     * Deletes every stored object of the class (not the objects they refer to).
     */
    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        for (RealmObject object : new ArrayList<>(store.table(clazz))) {
            store.delete(object);
        }
    }

    public boolean isClosed() {
        return openCount == 0;
    }

    /**
     * Counts down the opens; the last close ends any transaction without committing and makes its
     * objects and collections invalid.
     */
    public void close() {
        if (openCount == 0) {
            return;
        }
        openCount--;
        if (openCount == 0) {
            inTransaction = false;
            String path = configuration.file.getAbsolutePath();
            if (openRealms.get(path) == this) {
                openRealms.remove(path);
            }
        }
    }

    void checkOpen() {
        if (isClosed()) {
            throw new IllegalStateException("The Realm is closed");
        }
    }

    void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Writes need an open transaction");
        }
    }
}
