package tr.com.cyriro.dodphoto.network;

/**
 * Exception for network operations, carrying an error code. Codes for non-response related failures:
 * <p>
 * <ul>
 * <li>-3 -> Unknown error.</li>
 * <li>-2 -> Missing parameter on method call.</li>
 * </ul>
 */
public class ApiException extends Throwable {

    private final String message;
    private final int code;

    public ApiException(String message, int code) {
        this.message = message;
        this.code = code;
    }

    /**
     * Keeps the cause, while getMessage still returns the given message rather than the cause's.
     */
    public ApiException(Throwable throwable, String message, int code) {
        super(throwable);
        this.message = message;
        this.code = code;
    }

    /**
     * Overridden because the message is stored here and not passed to Throwable.
     */
    @Override
    public String getMessage() {
        return message;
    }
}
