/*
 * Subclass of FileNumber$$Parcelable whose one constructor hands a FileNumberRealmProxy to the
 * superclass constructor.
 */
package io.realm;

import tr.com.cyriro.dodphoto.realm.model.FileNumber$$Parcelable;

public class FileNumberRealmProxy$$Parcelable extends FileNumber$$Parcelable {

    public FileNumberRealmProxy$$Parcelable(FileNumberRealmProxy fileNumberRealmProxy) {
        super(fileNumberRealmProxy);
    }
}
