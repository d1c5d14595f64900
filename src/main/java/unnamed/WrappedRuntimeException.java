package unnamed;

/**
 * Exception that wraps an exception into a runtime exception
 */
public class WrappedRuntimeException extends RuntimeException {
	/**
	 * The cause is kept so it can be recovered from a RuntimeException.
	 */
	public WrappedRuntimeException(String detailMessage, Exception throwable) {
		super(detailMessage, throwable);
	}
}
