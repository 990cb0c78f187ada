/*
 * Receives a request's outcome: the response, an ApiException, or both.
 */
package tr.com.cyriro.dodphoto.network;

public interface ResponseCallback<T> {

    void onResponse(T response, ApiException exception);
}
