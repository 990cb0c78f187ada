/*
 * Gson request body carrying a single email address, written under the JSON key "Email".
 */
package tr.com.cyriro.dodphoto.network.domain.api.request.body;

import com.google.gson.annotations.SerializedName;

public class EmailRequest {
    @SerializedName(value = "Email")
    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
