/*
 * Adapts Retrofit callbacks for ServiceResult bodies into ResponseCallback notifications, without
 * any token refresh. A 2xx response with a body is judged by its result status, where 1 is
 * success; any other outcome becomes an ApiException passed to the listener, or to the empty
 * onError hook when there is no listener. A result status of 10 also makes NetworkClient log out
 * before the error is reported.
 */
package tr.com.cyriro.dodphoto.network.domain;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.cyriro.dodphoto.network.ApiException;
import tr.com.cyriro.dodphoto.network.NetworkClient;
import tr.com.cyriro.dodphoto.network.ResponseCallback;
import tr.com.cyriro.dodphoto.network.domain.api.response.image.ServiceResult;

public abstract class BaseCallback<T extends ServiceResult> implements Callback<T> {

    private final Context context;
    private final ResponseCallback<T> listener;

    protected BaseCallback(Context context, ResponseCallback<T> listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!call.isCanceled()) {
            String errorMessage = null;
            // Stays -1 for HTTP error statuses and is set to -3 when a 2xx response has no body.
            int errorCode = -1;
            if (response.isSuccessful()) {
                T body = response.body();
                if (body != null) {
                    processResult(body);
                    return;
                }
                errorCode = -3;
            } else {
                try {
                    ResponseBody errorBody = response.errorBody();
                    // The raw error body text, not parsed JSON, becomes the message; string()
                    // reads and closes the body, so it can be read only once.
                    errorMessage = errorBody != null? errorBody.string(): null;
                } catch (IOException | NullPointerException ignore) {
                }
            }
            // For example, a 404 with an empty error body yields "Unknown error." with code -1.
            errorMessage = TextUtils.isEmpty(errorMessage) ? "Unknown error." : errorMessage;
            ApiException error = new ApiException(errorMessage, errorCode);
            if (listener != null) {
                listener.onResponse(null, error);
            } else {
                onError(error);
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable error) {
        if (!call.isCanceled()) {
            String errorMessage;
            int errorCode = -1;
            if (error instanceof ConnectException || error instanceof SocketException) {
                errorMessage = "Connection error.";
            } else if (error instanceof TimeoutException || error instanceof SocketTimeoutException) {
                errorMessage = "Timeout error.";
            } else if (error instanceof JsonSyntaxException) {
                errorCode = -3;
                // Only a parse failure keeps the exception's own message, which is passed on as
                // is, with no default replacing it.
                errorMessage = error.getMessage();
            } else {
                errorMessage = "Unknown error.";
            }
            ApiException apiException = new ApiException(error, errorMessage, errorCode);
            if (listener != null) {
                listener.onResponse(null, apiException);
            } else {
                onError(apiException);
            }
        }
    }

    public void processResult(T result) {
        if (result.getResultStatus() == 1) {
            onSuccess(result);
        } else {
            String errMessage = result.getResultDescription();
            int retCode = result.getResultStatus();
            if (retCode == 10) {
                // Status 10: clear the session.
                NetworkClient.getInstance(context).logout();
            }

            errMessage = TextUtils.isEmpty(errMessage)?"Unknown error.":errMessage;
            // The result body is still passed to the listener along with the error, so the caller
            // receives both the status and the returned data.
            ApiException apiException = new ApiException(errMessage, retCode);
            if (listener != null) {
                listener.onResponse(result, apiException);
            } else {
                onError(apiException);
            }
        }
    }

    /**
     * Overridable hook; the default forwards the result to the listener and does nothing when
     * there is none.
     */
    public void onSuccess(T result) {
        if (listener != null) {
            listener.onResponse(result, null);
        }
    }

    /**
     * Empty hook, reached only when no listener was given.
     */
    public void onError(ApiException error) {

    }
}
