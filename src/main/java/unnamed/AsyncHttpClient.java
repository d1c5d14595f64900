package unnamed;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.HttpInetSocketAddress;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/** Sends requests through Apache's DefaultHttpClient on a thread pool; see HttpResult for delivery. */
public class AsyncHttpClient {
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();
    private final DefaultHttpClient httpClient;
    private final HttpContext httpContext = new BasicHttpContext();

    public AsyncHttpClient() {
        this(false, 80, 443);
    }

    // useCustomScheme is kept for the callers' signature; the ports are always honoured.
    public AsyncHttpClient(boolean useCustomScheme, int httpPort, int httpsPort) {
        this(schemeRegistry(httpPort, httpsPort));
    }

    public AsyncHttpClient(SchemeRegistry schemeRegistry) {
        this.httpClient = new DefaultHttpClient(new PoolingClientConnectionManager(schemeRegistry));
    }

    private static SchemeRegistry schemeRegistry(int httpPort, int httpsPort) {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", httpPort, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", httpsPort, new TlsSocketFactory()));
        return registry;
    }

    // TLS through javax.net.ssl: Android's own org.apache.http.conn.ssl.SSLSocketFactory hides httpclient's at run time.
    private static final class TlsSocketFactory implements SchemeLayeredSocketFactory {
        @Override
        public Socket createSocket(HttpParams params) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local, HttpParams params) throws IOException {
            Socket sock = socket != null ? socket : new Socket();
            if (local != null) {
                sock.bind(local);
            }
            sock.connect(remote, params.getIntParameter("http.connection.timeout", 0));
            String host = remote instanceof HttpInetSocketAddress ? ((HttpInetSocketAddress) remote).getHttpHost().getHostName() : remote.getHostName();
            return createLayeredSocket(sock, host, remote.getPort(), params);
        }

        @Override
        public boolean isSecure(Socket sock) {
            return sock instanceof SSLSocket;
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params) throws IOException {
            SSLSocket ssl = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(socket, target, port, true);
            ssl.startHandshake();
            new StrictHostnameVerifier().verify(target, ssl);
            return ssl;
        }
    }

    /** POSTs entity to url. */
    public RequestHandle a(Context context, String url, Header[] headers, HttpEntity entity, String contentType, ResponseHandlerInterface responseHandler) {
        HttpPost post = new HttpPost(url);
        if (entity != null) {
            post.setEntity(entity);
        }
        if (headers != null) {
            post.setHeaders(headers);
        }
        return sendRequest(httpClient, httpContext, post, contentType, responseHandler, context);
    }

    protected HttpResult a(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest request, String contentType, ResponseHandlerInterface responseHandler, Context context) {
        return new HttpResult(client, httpContext, request, responseHandler);
    }

    protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest request, String contentType, ResponseHandlerInterface responseHandler, Context context) {
        if (contentType != null) {
            request.addHeader("Content-Type", contentType);
        }
        HttpResult task = a(client, httpContext, request, contentType, responseHandler, context);
        threadPool.execute(task);
        return new RequestHandle(task);
    }

    public static void closeQuietly(Closeable is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException ignored) {
        }
    }
}
