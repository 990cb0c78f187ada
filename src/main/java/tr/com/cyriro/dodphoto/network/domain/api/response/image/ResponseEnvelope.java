/*
 * Base Gson response shape holding a Header object, which subclasses extend with their own Data
 * payload.
 */
package tr.com.cyriro.dodphoto.network.domain.api.response.image;

import com.google.gson.annotations.SerializedName;

public class ResponseEnvelope {
    @SerializedName(value = "Header")
    private ResponseHeader header;

    public ResponseHeader getHeader() {
        return header;
    }
}
