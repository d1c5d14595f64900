/*
 * Checked exception that carries an optional detail message through to Exception.
 */
package unnamed;

public class AuthException extends Exception {
	private static final long serialVersionUID = 1L;

	public AuthException() {}

	public AuthException(String detailMessage) {
        super(detailMessage);
    }


}
