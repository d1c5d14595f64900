package unnamed;

import android.content.Context;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Same setup as AsyncHttpClient, but each request runs to completion on the calling thread before
 * sendRequest returns.
 */
public class SyncHttpClient extends AsyncHttpClient {
    public SyncHttpClient() {
        // Default scheme registry on ports 80 and 443.
        super(false, 80, 443);
    }

    public SyncHttpClient(int httpPort) {
        super(false, httpPort, 443);
    }

    public SyncHttpClient(int httpPort, int httpsPort) {
        super(false, httpPort, httpsPort);
    }

    public SyncHttpClient(boolean useCustomScheme, int httpPort, int httpsPort) {
        super(useCustomScheme, httpPort, httpsPort);
    }

    public SyncHttpClient(SchemeRegistry schemeRegistry) {
        super(schemeRegistry);
    }

    // Runs the request on the calling thread instead of handing it to a thread pool.
    @Override
    protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest request, String contentType, ResponseHandlerInterface responseHandler, Context context) {
        if (contentType != null) {
            request.addHeader("Content-Type", contentType);
        }
        responseHandler.setRepeatable(true);
        a(client, httpContext, request, contentType, responseHandler, context).run();
        // The request has already finished here, so the handle wraps null rather than a running
        // task.
        return new RequestHandle(null);
    }
}
