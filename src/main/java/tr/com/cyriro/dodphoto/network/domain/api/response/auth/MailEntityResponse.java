/*
 * Gson response model that adds an Entity object parsed into MailSendData to the ResultStatus and
 * ResultDescription it inherits from ServiceResult.
 */
package tr.com.cyriro.dodphoto.network.domain.api.response.auth;

import com.google.gson.annotations.SerializedName;

import tr.com.cyriro.dodphoto.network.domain.api.response.image.ServiceResult;
import tr.com.cyriro.dodphoto.network.domain.model.MailSendData;

public class MailEntityResponse extends ServiceResult {
    @SerializedName(value = "Entity")
    private MailSendData entity;

    public MailSendData getEntity() {
        return entity;
    }
}
