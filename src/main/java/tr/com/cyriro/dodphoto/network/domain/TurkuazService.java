/*
 * Declares the data endpoints sent through the token-carrying client, including the token request
 * that AuthRetryCallback makes during a refresh. Paths are relative to the decoded base URL.
 */
package tr.com.cyriro.dodphoto.network.domain;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import tr.com.cyriro.dodphoto.network.domain.response.data.TokenDataResponse;
import tr.com.cyriro.dodphoto.network.domain.api.response.firm.FirmListResponse;
import tr.com.cyriro.dodphoto.network.domain.api.response.image.ResponseEnvelope;

/**
 * Retrofit API declarations for authorization, vehicle images and firms.
 */
public interface TurkuazService {

    /**
     * Takes no body or parameters, so the request carries only the headers set by AuthInterceptor;
     * the token comes back inside TokenDataResponse.
     */
    @POST("Authentication/login")
    Call<TokenDataResponse> getTurkuazAuthorizationToken();

    @GET("DOD/Vehicles/CheckImageStatus")
    Call<ResponseEnvelope> checkImageStatus(@Query("FirmId") int firmId,
                                            @Query("FileNumber") String fileNumber);

    /**
     * Multipart form where the three RequestBody parts take their names from the annotations,
     * while the file part carries its own name and filename inside MultipartBody.Part.
     */
    @Multipart
    @POST("DOD/Vehicles/AddImage")
    Call<ResponseEnvelope> addImage(@Part("FirmId") RequestBody firmId,
                                    @Part("FileNumber") RequestBody fileNumber,
                                    @Part("ImageDirection") RequestBody imageDirection,
                                    @Part MultipartBody.Part file);

    @GET("DOD/Vehicles/FirmList")
    Call<FirmListResponse> firms(@Query("cityCode") String cityCode,
                                 @Query("internetPublishPlace") int internetPublishPlace);
}
