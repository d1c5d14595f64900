/*
 * Checked exception wrapping a ServiceResult; every constructor funnels into the (ServiceResult,
 * Exception) one, which takes the message from the result's getMessage and keeps the result for
 * getError.
 */
package unnamed;

public class ServiceException extends Exception {

    public ServiceException(ServiceResult error) {
        this(error, null);
    }

    public ServiceException(int resultCode, String message) {
        this(new ServiceResult(resultCode, message));
    }

    ServiceResult error;

    public ServiceException(ServiceResult error, Exception e) {
        super(error.getMessage(), e);
        this.error = error;
    }

    public ServiceResult getError() {
        return this.error;
    }

    public ServiceException(int resultCode, String message, Exception e) {
        this(new ServiceResult(resultCode, message), e);
    }
}
