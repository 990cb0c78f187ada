package tr.com.cyriro.dodphoto.network.domain.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

import tr.com.cyriro.dodphoto.scenes.dialog.SelectorDialog;

/**
 * A firm from the firm list. Ids start at 1, and the name is the text shown in SelectorDialog.
 */
@Parcel
public class Firm extends SelectorDialog.SelectorItem {
    @SerializedName(value = "Id")
    private int id;
    @SerializedName(value = "Name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
