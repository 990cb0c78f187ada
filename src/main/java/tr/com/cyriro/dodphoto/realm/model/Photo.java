/*
 * Realm entity for one photo slot of a file number, holding a string id, a file path, a name, a
 * type used to pick a title and a position index. The id joins the file number's fileNo, an
 * underscore and a random UUID. Titles come from the photo_titles string array, looked up by type.
 */
package tr.com.cyriro.dodphoto.realm.model;

import android.content.Context;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

import org.parceler.Parcel;

import tr.com.cyriro.dodfoto.R;

@Parcel
public class Photo extends RealmObject {
    @PrimaryKey
    private String id;
    private String path;
    private String name;
    private int type;
    private int index;

    public Photo() {
    }

    public Photo(String fileNumberId, int type, int index) {
        setType(type);
        setIndex(index);
        id = fileNumberId + "_" + UUID.randomUUID().toString();
    }

    /**
     * Indexes 0 to 11 keep their own value as type; any higher or negative index maps to type 12,
     * e.g. index 15 gives 12.
     */
    public static int convertToType(int index) {
        switch (index) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                return index;
            default:
                return 12;
        }
    }

    /**
     * type is used directly as an array index, so a value outside the photo_titles array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getTitle(Context context, int type) {
        return context.getResources().getStringArray(R.array.photo_titles)[type];
    }

    public static String getTitleByIndex(Context context, int index) {
        return getTitle(context, convertToType(index));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Copies id, name and path from another photo but keeps this photo's own type and index.
     */
    public void createBy(Photo photo) {
        id = photo.getId();
        setName(photo.getName());
        setPath(photo.getPath());
    }

    public String getTitle(Context context) {
        return context.getResources().getStringArray(R.array.photo_titles)[getType()];
    }
}
