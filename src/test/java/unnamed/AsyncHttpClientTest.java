package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {
    final Context ctx = RuntimeEnvironment.getApplication();
    final List<String> heard = new ArrayList<>();
    HttpServer server;
    String got;

    final BaseResponseHandler handler = new BaseResponseHandler() {
        @Override
        public void onStart() {
            heard.add("start");
        }

        @Override
        public void onSuccess(int status, Header[] headers, byte[] body) {
            heard.add(onMain() + status + " " + new String(body));
        }

        @Override
        public void onFailure(int status, Header[] headers, byte[] body, Throwable e) {
            heard.add(onMain() + status + " " + (body != null ? new String(body) : e instanceof ConnectException ? "refused" : e));
        }
    };

    static String onMain() {
        return Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ";
    }

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            got = x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("KEY") + " " + new String(x.getRequestBody().readAllBytes());
            byte[] b = (x.getRequestURI().getPath().equals("/ok") ? "answer" : "nope").getBytes();
            x.sendResponseHeaders(b.length == 6 ? 200 : 500, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    List<String> await(AsyncHttpClient client, String url) throws Exception {
        heard.clear();
        client.a(ctx, url, new Header[] {new BasicHeader("KEY", "k")}, new StringEntity("SERIALKEY=x"), null, handler);
        for (int i = 0; i < 200 && heard.size() < 2; i++, Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idle();
        return heard;
    }

    @Test
    public void deliversSuccessAndFailureOnCallersLooper() throws Exception {
        AsyncHttpClient client = new AsyncHttpClient();
        assertEquals("[start, main 200 answer]", await(client, url("/ok")).toString());
        assertEquals("POST k SERIALKEY=x", got);
        assertEquals("[start, main 500 nope]", await(client, url("/bad")).toString());
        String closed = url("/ok");
        server.stop(0);
        assertEquals("[start, main 0 refused]", await(client, closed).toString());
    }

    @Test
    public void syncClientAnswersBeforeReturning() throws Exception {
        new SyncHttpClient().a(ctx, url("/ok"), null, null, null, handler);
        assertEquals("[start, main 200 answer]", heard.toString());
    }
}
