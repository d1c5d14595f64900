package unnamed;

import org.apache.http.Header;

/** Receives an HttpResult's outcome on the caller's looper. */
public interface ResponseHandlerInterface {
    void onStart();

    void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    void setRepeatable(boolean repeatable);
}
