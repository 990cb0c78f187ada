/*
 * Validates arguments for the login, password-mail, firm-list and image calls, builds each request
 * through ApiClientFactory, enqueues it and returns the Call, or null when input is rejected.
 * Rejected input never reaches the network; the callback gets code -2 at once. A successful login
 * is persisted through the inherited SessionManager together with the chosen firm. The image calls
 * later read that stored firm id instead of taking it as a parameter, so a firm must have been
 * saved before they can send anything.
 */
package tr.com.cyriro.dodphoto.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

import tr.com.cyriro.dodphoto.network.domain.ApiClientFactory;
import tr.com.cyriro.dodphoto.network.domain.AuthRetryCallback;
import tr.com.cyriro.dodphoto.network.domain.BaseCallback;
import tr.com.cyriro.dodphoto.network.domain.api.request.body.EmailRequest;
import tr.com.cyriro.dodphoto.network.domain.api.request.body.LoginRequest;
import tr.com.cyriro.dodphoto.network.domain.api.response.auth.LoginEntityResponse;
import tr.com.cyriro.dodphoto.network.domain.api.response.auth.MailEntityResponse;
import tr.com.cyriro.dodphoto.network.domain.api.response.firm.FirmListResponse;
import tr.com.cyriro.dodphoto.network.domain.api.response.image.ResponseEnvelope;
import tr.com.cyriro.dodphoto.network.domain.model.Firm;
import tr.com.cyriro.dodphoto.network.domain.model.LoginData;

public class NetworkClient extends SessionManager {

    @SuppressLint("StaticFieldLeak")
    private static NetworkClient sInstance;

    private NetworkClient(Context context) {
        super(context);
    }

    /**
     * Double-checked lazy creation. The instance keeps only the application context, so the static
     * reference does not hold on to the caller's Activity.
     */
    public static NetworkClient getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NetworkClient.class) {
                if (sInstance == null) {
                    sInstance = new NetworkClient(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Reports rejected input synchronously with a null response and code -2. With a null callback
     * the failure is silent and only the method's null return shows it.
     */
    private void notifyMissingParameter(ResponseCallback<?> callback) {
        if (callback != null) {
            callback.onResponse(null, new ApiException("Missing parameter on method call.", -2));
        }
    }

    /*************************************************************************************/
    //                               Authentication management                           //
    /*************************************************************************************/
    private boolean storeLogin(LoginData data) {
        // Accepts the entity only when it has a non-empty user GUID and login result 1. Because of
        // short-circuiting, saveLogin runs only in that case, so a rejected login leaves the
        // stored session untouched.
        return !(data == null || TextUtils.isEmpty(data.getUserGuid()) || data.getLoginResult() != 1) && saveLogin(data);
    }

    public Call<LoginEntityResponse> login(final String username, final String password, final Firm firm, final ResponseCallback<LoginEntityResponse> callback) {
        // Authentication token needs username, password & firmId parameters.
        int firmId = firm != null ? firm.getId() : 0;
        // A null firm maps to id 0, which fails the id >= 1 check just as an empty username or
        // password does.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && firmId >= 1) {
            final LoginRequest loginRequest = new LoginRequest();
            loginRequest.setUsername(username);
            loginRequest.setPassword(password);
            loginRequest.setDealerId(firmId);

            final Call<LoginEntityResponse> call = ApiClientFactory.getAuthService(context).login(loginRequest);
            call.enqueue(new BaseCallback<LoginEntityResponse>(context, callback) {
                @Override
                public void onSuccess(LoginEntityResponse response) {
                    LoginData data = response.getEntity();
                    // The firm is stored only after the login data is saved, so a rejected login
                    // never replaces the previously chosen firm.
                    if (storeLogin(data)) {
                        setFirm(firm);
                        if (callback != null) {
                            callback.onResponse(response, null);
                        }
                    } else {
                        if (callback != null) {
                            // The server answered but its entity was rejected, so the caller
                            // receives both the response and code -3.
                            callback.onResponse(response, new ApiException("Unknown error.", -3));
                        }
                    }
                }
            });
            return call;
        } else {
            notifyMissingParameter(callback);
        }
        return null;
    }

    public Call<MailEntityResponse> sendPassword(String email, final ResponseCallback<MailEntityResponse> callback) {
        if (TextUtils.isEmpty(email)) {
            notifyMissingParameter(callback);
            return null;
        }
        EmailRequest request = new EmailRequest();
        request.setEmail(email);
        final Call<MailEntityResponse> call = ApiClientFactory.getAuthService(context).sendPassword(request);
        call.enqueue(new BaseCallback<MailEntityResponse>(context, callback) {
        });
        return call;
    }

    public Call<FirmListResponse> fetchFirms(final ResponseCallback<FirmListResponse> callback) {
        // Takes nothing from the caller. This call and the image calls use AuthRetryCallback,
        // while login and sendPassword use BaseCallback.
        final Call<FirmListResponse> call = ApiClientFactory.getTurkuazService(context).firms("", 1);
        call.enqueue(new AuthRetryCallback<FirmListResponse>(context, callback) {
        });
        return call;
    }

    public Call<ResponseEnvelope> checkImageStatus(String name, final ResponseCallback<ResponseEnvelope> callback) {
        int firmId = 0;
        Firm firm = getFirm();
        if (firm != null) {
            firmId = firm.getId();
        }
        // The firm id comes from the saved session. With no stored firm it stays 0 and the call is
        // refused with -2.
        if (firmId < 1) {
            notifyMissingParameter(callback);
            return null;
        }
        final Call<ResponseEnvelope> call = ApiClientFactory.getTurkuazService(context).checkImageStatus(firmId, name);
        call.enqueue(new AuthRetryCallback<ResponseEnvelope>(context, callback) {
        });
        return call;
    }

    public Call<ResponseEnvelope> uploadImage(String name, int sira, String mediaPath, final ResponseCallback<ResponseEnvelope> callback) {
        int firmId = 0;
        Firm firm = getFirm();
        if (firm != null) {
            firmId = firm.getId();
        }
        // sira must be 0 to 12 inclusive, and mediaPath must be non-empty and name an existing
        // file.
        if (firmId < 1 || sira < 0 || sira > 12 || TextUtils.isEmpty(mediaPath)) {
            notifyMissingParameter(callback);
            return null;
        }
        final File file = new File(mediaPath);
        if (!file.exists()) {
            notifyMissingParameter(callback);
            return null;
        }

        // Multipart part wrapping the image file
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("ImageFile", file.getName(), body);

        // Firm id, name and sira are sent as form text parts. sira is shifted to one-based, so
        // sira 0 is sent as "1" and 12 as "13".
        final Call<ResponseEnvelope> call = ApiClientFactory.getTurkuazService(context).addImage(
                RequestBody.create(MultipartBody.FORM, String.valueOf(firmId)),
                RequestBody.create(MultipartBody.FORM, name),
                RequestBody.create(MultipartBody.FORM, String.valueOf(sira + 1)),
                part
        );

        call.enqueue(new AuthRetryCallback<ResponseEnvelope>(context, callback) {
        });
        return call;
    }
}
