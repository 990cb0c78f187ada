/*
 * Realm entity for one file number, keyed by fileNo, holding its photos, an active flag, a
 * creation date and a pathType; @Parcel lets Parceler pass it between components.
 */
package tr.com.cyriro.dodphoto.realm.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.parceler.Parcel;

@Parcel
public class FileNumber extends RealmObject {
    @PrimaryKey
    public String fileNo;
    public RealmList<Photo> photos;
    public boolean active;
    /**
     * Private, so FileNumber$$Parcelable reaches it by name through reflection.
     */
    private Date createdDate;
    public int pathType;

    public FileNumber() {
        createdDate = new Date();
    }

    public FileNumber(String fileNo) {
        createdDate = new Date();
        this.fileNo = fileNo;
    }

    public String getFileNo() {
        return fileNo;
    }

    public RealmList<Photo> getPhotos() {
        return photos;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
