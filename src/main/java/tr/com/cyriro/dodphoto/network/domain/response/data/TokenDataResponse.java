/*
 * Gson response model combining the inherited Header with a Data object parsed into TokenData,
 * through which callers reach the token.
 */
package tr.com.cyriro.dodphoto.network.domain.response.data;

import com.google.gson.annotations.SerializedName;

import tr.com.cyriro.dodphoto.network.domain.api.response.image.ResponseEnvelope;
import tr.com.cyriro.dodphoto.network.domain.model.TokenData;

public class TokenDataResponse extends ResponseEnvelope {
    @SerializedName(value = "Data")
    private TokenData data;

    public TokenData getData() {
        return data;
    }
}
