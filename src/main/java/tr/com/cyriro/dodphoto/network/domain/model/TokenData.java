/*
 * Gson model wrapping a single string read from the JSON key Token.
 */
package tr.com.cyriro.dodphoto.network.domain.model;

import com.google.gson.annotations.SerializedName;

public class TokenData {
    @SerializedName(value = "Token")
    private String token;

    public String getToken() {
        return token;
    }
}
