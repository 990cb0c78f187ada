/*
 * Base Gson response shape with a numeric ResultStatus and a ResultDescription text, extended by
 * responses that add an Entity payload.
 */
package tr.com.cyriro.dodphoto.network.domain.api.response.image;

import com.google.gson.annotations.SerializedName;

public class ServiceResult {
    @SerializedName(value = "ResultStatus")
    private int resultStatus;
    @SerializedName(value = "ResultDescription")
    private String resultDescription;

    public int getResultStatus() {
        return resultStatus;
    }

    public String getResultDescription() {
        return resultDescription;
    }
}
