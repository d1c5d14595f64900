/*
 * Immutable pair of a numeric code and a message.
 */
package unnamed;

public class ServiceResult {
    public final int code;
    private final String message;

    public ServiceResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
