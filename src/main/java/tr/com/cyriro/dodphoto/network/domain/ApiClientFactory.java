/*
 * Builds two lazily created, process-wide Retrofit services that share one OkHttp setup and differ
 * only in their base URL and request interceptor. Each getter uses double-checked locking on the
 * class object, so the first caller decodes the base URL from a Base64 string resource and every
 * later caller gets the same instance. Login calls pass through HeaderInterceptor, while data
 * calls pass through AuthInterceptor, which also adds the session key held by NetworkClient when
 * one is present. Both interceptors read the device identifier from CredentialStore on every
 * request to build the User-Agent header.
 */
package tr.com.cyriro.dodphoto.network.domain;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.network.NetworkClient;
import tr.com.cyriro.dodphoto.storage.CredentialStore;

/**
 * Creates and caches Retrofit service instances. {@link DODPhotoService} is used
 * for login-related calls and {@link TurkuazService} is used for data calls that
 * need the stored authorization token.
 */
public class ApiClientFactory {

    /**
     * Static, so one instance serves the whole process; once built, the Context passed on later
     * calls is not used again.
     */
    private static DODPhotoService authService;
    private static TurkuazService turkuazService;

    /**
     * Gives every client the same 60-second connect, read and write timeouts, then adds the given
     * interceptors in order and the logging interceptor last, so the logger would see the headers
     * the others added. A null varargs array adds no custom interceptor.
     */
    private static OkHttpClient.Builder buildClient(Interceptor... interceptors) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60, TimeUnit.SECONDS)
               .readTimeout(60, TimeUnit.SECONDS)
               .writeTimeout(60, TimeUnit.SECONDS);

        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }

        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        // Level NONE makes the logging interceptor emit nothing for any request or response.
        logger.setLevel(HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(logger);
        return builder;
    }

    public static DODPhotoService getAuthService(final Context context) {
        if (authService == null) {
            synchronized (ApiClientFactory.class) {
                if (authService == null) {
                    // Only the application context is kept by the interceptor, so the long-lived
                    // static client does not hold on to a short-lived Context such as an Activity.
                    OkHttpClient.Builder client = buildClient(new HeaderInterceptor(context.getApplicationContext()));
                    // Retrofit rejects a base URL that does not end with a slash, so the decoded
                    // resource must end with one for the relative paths in DODPhotoService to
                    // resolve.
                    authService = new Retrofit.Builder()
                            .baseUrl(decodeBase64(context.getString(R.string.auth_api_base_url)))
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(client.build())
                            .build().create(DODPhotoService.class);
                }
            }
        }
        return authService;
    }

    public static TurkuazService getTurkuazService(final Context context) {
        if (turkuazService == null) {
            synchronized (ApiClientFactory.class) {
                if (turkuazService == null) {
                    // Same construction as the auth service, but with AuthInterceptor so every
                    // data call can carry the session key.
                    OkHttpClient.Builder client = buildClient(new AuthInterceptor(context.getApplicationContext()));
                    turkuazService = new Retrofit.Builder()
                            .baseUrl(decodeBase64(context.getString(R.string.turkuaz_api_base_url)))
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(client.build())
                            .build().create(TurkuazService.class);
                }
            }
        }
        return turkuazService;
    }

    /**
     * Uses the platform default charset for the decoded bytes; Base64.decode throws
     * IllegalArgumentException when the input is not valid Base64.
     */
    private static String decodeBase64(String s) {
        return new String(Base64.decode(s, Base64.DEFAULT));
    }

    /**
     * Base interceptor that builds the default header set required by the server.
     */
    private abstract static class BaseInterceptor implements Interceptor {

        /**
         * Computed once per interceptor instance at first use, so a later change of the default
         * locale does not reach the Accept-Language header.
         */
        private String cachedLanguage;

        String getLanguage() {
            if (TextUtils.isEmpty(cachedLanguage)) {
                // For example, a Turkish locale in Turkey gives "tr-TR", while a locale with no
                // country gives a trailing dash such as "tr-".
                cachedLanguage = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
            }
            return cachedLanguage;
        }

        /**
         * Produces a JSON object whose single "Android" key holds another JSON object serialized
         * as a string, for example {"Android":"{\"OS\":\"30\",...}"}. Because HashMap is used, key
         * order in the output is not fixed, and the device ID is read again on each call.
         */
        String buildUserAgent(Context context) {
            Map<String, String> device = new HashMap<>();
            device.put("OS", String.valueOf(Build.VERSION.SDK_INT));
            device.put("Device", Build.DEVICE);
            device.put("UUID", CredentialStore.getInstance(context).getDeviceId());
            device.put("Build", String.valueOf(1044));
            device.put("Bundle", "");
            Map<String, String> root = new HashMap<>();
            root.put("Android", new JSONObject(device).toString());
            return new JSONObject(root).toString();
        }
    }

    /**
     * Interceptor for the endpoints that are called with the API key.
     */
    private static class HeaderInterceptor extends BaseInterceptor {

        private final Context appContext;

        HeaderInterceptor(Context context) {
            appContext = context;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            // Request.Builder.header replaces any value the caller already set under the same name
            // instead of adding a second value.
            builder.header("Accept","application/json")
                    .header("Content-Type","application/json")
                    .header("Accept-Language", getLanguage())
                    .header("ChannelType","20")
                    .header("ChannelKey","android")
                    .header("ApiKey", decodeBase64(""))
                    .header("User-Agent", buildUserAgent(appContext));
            return chain.proceed(builder.build());
        }
    }

    /**
     * Interceptor for authenticated endpoints; injects the stored authorization token.
     */
    private static class AuthInterceptor extends BaseInterceptor {

        private final Context appContext;

        AuthInterceptor(Context context) {
            appContext = context;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            builder.header("Accept", "application/json")
                    .header("Content-Type", "application/json")
                    .header("Accept-Language", getLanguage())
                    .header("ChannelType", "20")
                    .header("ChannelKey", "android")
                    .header("X-Application-Key", decodeBase64(""))
                    .header("User-Agent", buildUserAgent(appContext));
            // Read on every request, so a key stored by a token refresh applies to the next cloned
            // call without rebuilding the client; a null or empty key leaves the header out
            // entirely.
            String key = NetworkClient.getInstance(appContext).getSessionKey();
            if (!TextUtils.isEmpty(key)) {
                builder.header("X-Authorization-Token", key);
            }
            return chain.proceed(builder.build());
        }
    }
}
