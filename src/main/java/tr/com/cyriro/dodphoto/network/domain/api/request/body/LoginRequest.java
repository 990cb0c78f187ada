/*
 * Gson request body for a login call that callers fill through setters and Gson writes as
 * Username, Password and DealerId.
 */
package tr.com.cyriro.dodphoto.network.domain.api.request.body;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {
    @SerializedName(value = "Username")
    private String username;
    @SerializedName(value = "Password")
    private String password;
    /**
     * dealerId is a primitive int, so a request whose dealer was never set still sends DealerId as
     * 0.
     */
    @SerializedName(value = "DealerId")
    private int dealerId;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDealerId(int dealerId) {
        this.dealerId = dealerId;
    }
}
