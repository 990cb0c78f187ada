/*
 * Declares the two JSON POST endpoints sent through the auth client, which adds the API-key
 * headers; each method returns a Retrofit Call that sends nothing until it is executed or
 * enqueued.
 */
package tr.com.cyriro.dodphoto.network.domain;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import tr.com.cyriro.dodphoto.network.domain.api.request.body.EmailRequest;
import tr.com.cyriro.dodphoto.network.domain.api.request.body.LoginRequest;
import tr.com.cyriro.dodphoto.network.domain.api.response.auth.LoginEntityResponse;
import tr.com.cyriro.dodphoto.network.domain.api.response.auth.MailEntityResponse;

/**
 * Retrofit API declarations for login and password recovery.
 */
public interface DODPhotoService {

    @POST("User/LoginUser")
    Call<LoginEntityResponse> login(@Body LoginRequest request);

    @POST("User/PasswordRecovery")
    Call<MailEntityResponse> sendPassword(@Body EmailRequest request);
}
