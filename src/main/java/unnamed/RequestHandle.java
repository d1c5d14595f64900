package unnamed;

/** Handle of a sent request; wraps null once a request has already run. */
public class RequestHandle {
    private final HttpResult request;

    public RequestHandle(HttpResult request) {
        this.request = request;
    }
}
