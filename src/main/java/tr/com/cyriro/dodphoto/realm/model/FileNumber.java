package tr.com.cyriro.dodphoto.realm.model;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Date;

import org.parceler.Parcel;

/**
 * createdDate is set in both constructors. findAllSorted orders by it, newest first.
 */
@Parcel
public class FileNumber extends RealmObject {
    public String fileNo;
    public RealmList<Photo> photos;
    public boolean active;
    private Date createdDate;
    public int pathType;

    public FileNumber() {
        createdDate = new Date();
    }

    public FileNumber(String fileNo) {
        createdDate = new Date();
        this.fileNo = fileNo;
    }
}
