/*
 * Lets SerialKeyAuth intercept every request this client builds. newAsyncHttpRequest first asks
 * the owning SerialKeyAuth for a replacement request and uses it when non-null, otherwise it
 * builds the library's default request. SerialKeyAuth creates one per instance, passing itself,
 * and sends its auth POST through it.
 */
package unnamed;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

class HookedRequestSender extends AsyncHttpClient {
    final SerialKeyAuth serialKeyAuth;

    HookedRequestSender(final SerialKeyAuth serialKeyAuth) {
        this.serialKeyAuth = serialKeyAuth;
    }

    @Override
    protected AsyncHttpRequest newAsyncHttpRequest(final DefaultHttpClient client, final HttpContext httpContext, final HttpUriRequest request, final String contentType, final ResponseHandlerInterface responseHandler, final Context context) {
        // Runs for every request this client creates, including the auth POST;
        // SerialKeyAuth.interceptRequest as written returns null, so control always reaches the
        // super call.
        final AsyncHttpRequest interceptedRequest = this.serialKeyAuth.interceptRequest(client, httpContext, request, contentType, responseHandler, context);
        if (interceptedRequest != null) {
            return interceptedRequest;
        }
        return super.newAsyncHttpRequest(client, httpContext, request, contentType, responseHandler, context);
    }
}
