package unnamed;

import android.content.Context;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

class HookedRequestSender extends AsyncHttpClient {
    final SerialKeyAuth thismain;

    HookedRequestSender(final SerialKeyAuth thismain) {
        this.thismain = thismain;
    }

    @Override
    protected HttpResult a(final DefaultHttpClient client, final HttpContext httpContext, final HttpUriRequest request, final String s, final ResponseHandlerInterface responseHandler, final Context context) {
        final HttpResult interceptRequest2 = this.thismain.interceptRequest(client, httpContext, request, s, responseHandler, context);
        if (interceptRequest2 != null) {
            return (interceptRequest2);
        }
        return super.a(client, httpContext, request, s, responseHandler, context);
    }
}
