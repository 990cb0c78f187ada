/*
 * Gson model of a response Header with a numeric RetCode and a Message text; a missing RetCode
 * reads as 0.
 */
package tr.com.cyriro.dodphoto.network.domain.api.response.image;

import com.google.gson.annotations.SerializedName;

public class ResponseHeader {
    @SerializedName(value = "RetCode")
    private int retCode;
    @SerializedName(value = "Message")
    private String message;

    public int getRetCode() {
        return retCode;
    }

    public String getMessage() {
        return message;
    }
}
