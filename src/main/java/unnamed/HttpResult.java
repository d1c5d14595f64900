package unnamed;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * One request, run by run(): the handler hears onStart, then onSuccess (status below 300) or
 * onFailure, on the looper of the thread that created this (the main looper if it has none).
 */
public class HttpResult implements Runnable {
    private final DefaultHttpClient client;
    private final HttpContext context;
    private final HttpUriRequest request;
    private final ResponseHandlerInterface handler;
    private final Handler callbackHandler;

    public HttpResult(DefaultHttpClient client, HttpContext context, HttpUriRequest request, ResponseHandlerInterface handler) {
        this.client = client;
        this.context = context;
        this.request = request;
        this.handler = handler;
        Looper looper = Looper.myLooper();
        this.callbackHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void run() {
        deliver(handler::onStart);
        try {
            HttpResponse response = client.execute(request, context);
            final int status = response.getStatusLine().getStatusCode();
            final Header[] headers = response.getAllHeaders();
            final byte[] body = response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
            if (status < 300) {
                deliver(() -> handler.onSuccess(status, headers, body));
            } else {
                final Throwable error = new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
                deliver(() -> handler.onFailure(status, headers, body, error));
            }
        } catch (final Exception e) {
            deliver(() -> handler.onFailure(0, null, null, e));
        }
    }

    // Inline when already on the callback looper's thread (SyncHttpClient from a looper thread).
    private void deliver(Runnable callback) {
        if (Looper.myLooper() == callbackHandler.getLooper()) {
            callback.run();
        } else {
            callbackHandler.post(callback);
        }
    }
}
