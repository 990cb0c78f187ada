/*
 * Gson response model that adds an Entity object parsed into LoginData to the ResultStatus and
 * ResultDescription inherited from ServiceResult.
 */
package tr.com.cyriro.dodphoto.network.domain.api.response.auth;

import com.google.gson.annotations.SerializedName;

import tr.com.cyriro.dodphoto.network.domain.api.response.image.ServiceResult;
import tr.com.cyriro.dodphoto.network.domain.model.LoginData;

public class LoginEntityResponse extends ServiceResult {
    @SerializedName(value = "Entity")
    private LoginData entity;

    public LoginData getEntity() {
        return entity;
    }
}
