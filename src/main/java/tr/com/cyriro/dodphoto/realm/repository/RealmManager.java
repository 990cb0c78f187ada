/*
 * Process-wide singleton that configures dodphoto.realm at schema version 6 with Migration and
 * keeps one Realm for all file number and photo work. Each write method opens and commits its own
 * transaction, so callers must not already be inside one. A new file number gets 12 fixed photo
 * slots, addPhoto appends extras, and lookups run refreshPhotos to prune extras whose file is
 * missing. close drops the instance so the next getInstance builds a new one.
 */
package tr.com.cyriro.dodphoto.realm.repository;

import android.text.TextUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;

import tr.com.cyriro.dodphoto.realm.model.FileNumber;
import tr.com.cyriro.dodphoto.realm.model.Migration;
import tr.com.cyriro.dodphoto.realm.model.Photo;
import tr.com.cyriro.lib.util.CollectionUtils;

public class RealmManager {
    private static RealmManager instance;

    private final int photoSlots;
    private final String fileNoKey;
    private final String activeKey;
    private final String createdDateKey;
    private final Realm realm;

    private RealmManager() {
        // Number of fixed slots; photos at positions below this are never re-indexed or pruned by
        // refreshPhotos.
        photoSlots = 12;
        fileNoKey = "fileNo";
        activeKey = "active";
        createdDateKey = "createdDate";

        Realm.setDefaultConfiguration(
                new RealmConfiguration.Builder()
                        .name("dodphoto.realm")
                        .schemaVersion(6L)
                        .migration(new Migration()).build()
        );
        // The Realm is opened on the thread that first calls getInstance, and Realm instances are
        // bound to that thread.
        realm = Realm.getDefaultInstance();
    }

    public static RealmManager getInstance() {
        if (instance == null) {
            instance = new RealmManager();
        }
        return instance;
    }

    public Realm getRealm() {
        return realm;
    }

    public FileNumber findOrCreateFileNumber(String fileNo) {
        FileNumber fileNumber = realm.where(FileNumber.class)
                .equalTo(fileNoKey, fileNo)
                .findFirst();
        // createPhotos copies a new unmanaged FileNumber into Realm, so it is queried again to get
        // the managed object.
        if (fileNumber == null) {
            createPhotos(new FileNumber(fileNo));
            fileNumber = realm.where(FileNumber.class)
                    .equalTo(fileNoKey, fileNo)
                    .findFirst();
        }
        refreshPhotos(fileNumber);
        return fileNumber;
    }

    // Photos past the fixed slots are re-indexed and dropped when their file is gone.
    public void refreshPhotos(FileNumber fileNumber) {
        realm.beginTransaction();
        for (int i = photoSlots; i < fileNumber.photos.size(); i++) {
            Photo photo = fileNumber.photos.get(i);
            if (photo.getIndex() != i) {
                photo.setIndex(i);
            }
            boolean hasPath = !TextUtils.isEmpty(photo.getPath());
            if (hasPath) {
                File file = new File(photo.getPath());
                hasPath = file.exists() && file.isFile();
            }
            if (!hasPath) {
                photo.deleteFromRealm();
                // Deleting removes the photo from the list, so i steps back to revisit the element
                // that moved into this position; e.g. deleting position 13 makes the old 14 the
                // new 13.
                i--;
            }
        }
        realm.commitTransaction();
    }

    public void createPhotos(FileNumber fileNumber) {
        realm.beginTransaction();
        if (CollectionUtils.isEmpty(fileNumber.photos)) {
            String fileNo = fileNumber.fileNo;
            fileNumber.photos = new RealmList<>();
            for (int i = 0; i < photoSlots; i++) {
                fileNumber.photos.add(new Photo(fileNo, Photo.convertToType(i), i));
            }
        }
        // copyToRealmOrUpdate matches on the primary key fileNo, inserting the entry with its
        // slots or updating an existing one.
        realm.copyToRealmOrUpdate(fileNumber);
        realm.commitTransaction();
    }

    public void addPhoto(FileNumber fileNumber) {
        realm.beginTransaction();
        // The new photo's index is the current list size, e.g. 12 for the first extra photo, which
        // convertToType maps to type 12.
        int index = fileNumber.photos.size();
        fileNumber.photos.add(new Photo(fileNumber.fileNo, Photo.convertToType(index), index));
        realm.copyToRealmOrUpdate(fileNumber);
        realm.commitTransaction();
    }

    public RealmResults<FileNumber> findAllSorted() {
        RealmResults<FileNumber> allSorted;
        allSorted = realm.where(FileNumber.class).findAllSorted(createdDateKey, Sort.DESCENDING);
        for (FileNumber fileNumber : allSorted) {
            refreshPhotos(fileNumber);
        }
        return allSorted;
    }

    public void deleteFileNumber(FileNumber fileNumber) {
        realm.beginTransaction();
        fileNumber.deleteFromRealm();
        realm.commitTransaction();
    }

    public void deleteAll() {
        realm.beginTransaction();
        realm.delete(FileNumber.class);
        realm.commitTransaction();
    }

    public static void close() {
        if (instance != null && !instance.realm.isClosed()) {
            instance.realm.close();
        }
        instance = null;
    }
}
