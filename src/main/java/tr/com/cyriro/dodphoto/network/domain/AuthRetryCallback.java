/*
 * Adapts Retrofit callbacks for ResponseEnvelope results into ResponseCallback notifications, and
 * recovers from an HTTP 401 by fetching a new token and re-sending the call once. A successful
 * HTTP response is judged by its header's return code, where 1 means success; anything else,
 * including a missing body or header, reaches the listener as an ApiException, or onError when
 * there is no listener. Calls that hit 401 while a refresh is already running join a shared static
 * queue, and a single token request replays or fails all of them together. The new token is stored
 * in NetworkClient, where AuthInterceptor reads it when the cloned calls are sent.
 */
package tr.com.cyriro.dodphoto.network.domain;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tr.com.cyriro.dodphoto.network.ApiException;
import tr.com.cyriro.dodphoto.network.NetworkClient;
import tr.com.cyriro.dodphoto.network.ResponseCallback;
import tr.com.cyriro.dodphoto.network.domain.response.data.TokenDataResponse;
import tr.com.cyriro.dodphoto.network.domain.api.response.image.ResponseEnvelope;
import tr.com.cyriro.dodphoto.network.domain.api.response.image.ResponseHeader;
import tr.com.cyriro.dodphoto.network.domain.model.TokenData;

/**
 * Callback wrapper that, when a call fails with a 401, requests a new authorization
 * token and then retries the original call.
 */
public class AuthRetryCallback<T extends ResponseEnvelope> implements Callback<T> {

    /**
     * The negative codes are given to failures found before any server return code is read;
     * ERROR_LOGON_FAILED is used when a refresh returns no token.
     */
    private static final String MSG_RESPONSE_ERROR = "";
    private static final int ERROR_INVALID_RESPONSE = -3;
    private static final int ERROR_CONNECTION = -1;
    private static final int ERROR_TIMEOUT = -1;
    private static final int ERROR_LOGON_FAILED = 105529;

    /**
     * Shared by all instances and guarded by synchronizing on the list itself; refreshing is read
     * and written only inside that lock, so at most one token request is in flight at a time.
     */
    private static final ArrayList<PendingCall> pendingCalls = new ArrayList<>();
    private static boolean refreshing;

    private final Context context;
    private final ResponseCallback<T> listener;
    /**
     * The same callback object is passed to the cloned call, so after one refresh the count is 1
     * and a second 401 on the retry is reported through sendError instead of refreshing again.
     */
    private final AtomicInteger retryCount;

    protected AuthRetryCallback(Context context, ResponseCallback<T> listener) {
        this.context = context;
        this.listener = listener;
        this.retryCount = new AtomicInteger(0);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Cancelled calls end here with no notification to the listener.
        if (call.isCanceled()) {
            return;
        }
        if (response.isSuccessful()) {
            T body = response.body();
            ResponseHeader header = body != null? body.getHeader(): null;
            if (header != null) {
                processStatus(body, header);
                return;
            }
            sendError(ERROR_INVALID_RESPONSE, MSG_RESPONSE_ERROR);
            return;
        }
        // Session expired: refresh token once and retry the original call.
        if (retryCount.get() == 0 && response.code() == 401
                && !"/Authentication/login".equals(call.request().url().encodedPath())) {
            // Incremented before queueing so the retried call, which reuses this callback, cannot
            // trigger a second refresh.
            retryCount.incrementAndGet();
            retryAfterRefresh(context, call, this);
            return;
        }
        // Any other non-2xx status, such as 500, is reported with the connection code and no
        // server message.
        sendError(ERROR_CONNECTION, MSG_RESPONSE_ERROR);
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        if (call.isCanceled()) {
            return;
        }

        // Anything not matched below, such as an unexpected IOException, keeps this connection
        // code; the first branch only restates the default.
        int status = ERROR_CONNECTION;
        if (throwable instanceof ConnectException || throwable instanceof SocketException) {
            status = ERROR_CONNECTION;
        } else if (throwable instanceof TimeoutException || throwable instanceof SocketTimeoutException) {
            status = ERROR_TIMEOUT;
        } else if (throwable instanceof JsonSyntaxException) {
            status = ERROR_INVALID_RESPONSE;
        }

        // Unlike sendError, the original throwable is kept as the cause of the exception.
        ApiException apiException = new ApiException(throwable, MSG_RESPONSE_ERROR, status);
        if (listener != null) {
            listener.onResponse(null, apiException);
        } else {
            onError(apiException);
        }
    }

    public void processStatus(T response, ResponseHeader header) {
        int status = header.getRetCode();
        // Return code 1 is the only success value; for example, a header with code 0 and message
        // "Not found" yields an ApiException with that message and code 0, sent to the listener
        // together with the body.
        if (status == 1) {
            onSuccess(response);
        } else {
            String message = header.getMessage();
            ApiException apiException = new ApiException(TextUtils.isEmpty(message)
                    ? MSG_RESPONSE_ERROR
                    : message, status);
            if (listener != null) {
                listener.onResponse(response, apiException);
            } else {
                onError(apiException);
            }
        }
    }

    /**
     * Overridable hook; the default only forwards the body to the listener and does nothing when
     * there is none.
     */
    public void onSuccess(T response) {
        if (listener != null) {
            listener.onResponse(response, null);
        }
    }

    /**
     * Empty hook reached only when there is no listener; the token-refresh callback below
     * overrides it to fail every queued call.
     */
    public void onError(ApiException exception) {

    }

    private void sendError(int status, String message) {
        ApiException apiException = new ApiException(MSG_RESPONSE_ERROR, status);
        if (listener != null) {
            listener.onResponse(null, apiException);
        } else {
            onError(apiException);
        }
    }

    /** Queues the failed call and, if no refresh is in progress, re-authenticates then retries all pending calls. */
    private static void retryAfterRefresh(final Context context, Call<?> call, AuthRetryCallback<?> callback) {
        // The call is queued before the refreshing check, so a call arriving during a refresh is
        // replayed by the running refresh instead of starting a second one.
        synchronized (pendingCalls) {
            pendingCalls.add(new PendingCall(call, callback));
            if (refreshing) {
                return;
            }
            // The token request is started outside the lock; its handlers take the same lock, so
            // they cannot walk the queue while a caller is still adding to it.
            refreshing = true;
        }

        // Request a fresh authorization token.
        TurkuazService service = ApiClientFactory.getTurkuazService(context);
        Call<TokenDataResponse> logonCall = service.getTurkuazAuthorizationToken();
        // With a null listener, every outcome of the token request reaches the overrides below:
        // return code 1 goes to onSuccess, while a network failure, an HTTP error or any other
        // return code goes to onError.
        logonCall.enqueue(new AuthRetryCallback<TokenDataResponse>(context, null) {

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void onSuccess(TokenDataResponse response) {
                synchronized (pendingCalls) {
                    TokenData tokenData = response.getData();
                    String sessionKey = tokenData != null? tokenData.getToken(): null;
                    NetworkClient.getInstance(context).setSessionKey(sessionKey);
                    ApiException exception = null;
                    // A success that carries no token is treated as a logon failure for every
                    // waiting call.
                    if (TextUtils.isEmpty(sessionKey)) {
                        exception = new ApiException(null, ERROR_LOGON_FAILED);
                    }

                    for (PendingCall pendingCall : pendingCalls) {
                        Call<?> realCall = pendingCall.call;
                        // Calls that were cancelled while waiting get no notification at all.
                        if (!realCall.isCanceled()) {
                            realCall.cancel();
                            if (exception == null) {
                                // Clone so the request is re-executed with the new session key.
                                ((Call) realCall.clone()).enqueue(pendingCall.callback);
                            } else if (pendingCall.callback.listener != null) {
                                pendingCall.callback.listener.onResponse(null, exception);
                            } else {
                                pendingCall.callback.onError(exception);
                            }
                        }
                    }
                    // A 401 that arrives during this loop blocks on the lock and, finding
                    // refreshing false once it is released, starts a new refresh of its own.
                    pendingCalls.clear();
                    refreshing = false;
                }
            }

            @Override
            public void onError(ApiException exception) {
                // Every waiting call that is still live receives the token request's own
                // exception, and none of them is retried.
                synchronized (pendingCalls) {
                    for (PendingCall pendingCall : pendingCalls) {
                        if (!pendingCall.call.isCanceled()) {
                            if (pendingCall.callback.listener != null) {
                                pendingCall.callback.listener.onResponse(null, exception);
                            } else {
                                pendingCall.callback.onError(exception);
                            }
                        }
                    }
                    pendingCalls.clear();
                    refreshing = false;
                }
            }
        });
    }

    /**
     * Pairs a failed call with the callback that should receive the result of its replay or the
     * refresh failure.
     */
    private static class PendingCall {
        final Call<?> call;
        final AuthRetryCallback<?> callback;

        PendingCall(Call<?> call, AuthRetryCallback<?> callback) {
            this.call = call;
            this.callback = callback;
        }
    }
}
