/*
 * Gson model of a login result entity: a UserGuid string and an integer LoginResult, which reads
 * as 0 when absent.
 */
package tr.com.cyriro.dodphoto.network.domain.model;

import com.google.gson.annotations.SerializedName;

public class LoginData {
    @SerializedName(value = "UserGuid")
    private String userGuid;
    @SerializedName(value = "LoginResult")
    private int loginResult;

    public String getUserGuid() {
        return userGuid;
    }

    public int getLoginResult() {
        return loginResult;
    }
}
