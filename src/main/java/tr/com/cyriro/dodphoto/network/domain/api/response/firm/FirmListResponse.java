/*
 * Gson response model for a firm list: the Header inherited from ResponseEnvelope plus a Data
 * array read into an ArrayList of Firm.
 */
package tr.com.cyriro.dodphoto.network.domain.api.response.firm;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tr.com.cyriro.dodphoto.network.domain.api.response.image.ResponseEnvelope;
import tr.com.cyriro.dodphoto.network.domain.model.Firm;

public class FirmListResponse extends ResponseEnvelope {
    @SerializedName(value = "Data")
    private ArrayList<Firm> firms;

    public ArrayList<Firm> getFirms() {
        return firms;
    }
}
