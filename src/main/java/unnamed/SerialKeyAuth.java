/*
 * Runs a one-shot serial-key license check against a remote server and stores the outcome in the
 * app's default SharedPreferences. The constructor calls startAuth, which gathers the
 * HookedRequestSender, the fixed URL, headers parsed from a Key=Value string, and a UTF-8 form
 * body with SERIALKEY and EMAIL, then posts asynchronously and keeps the RequestHandle. The reply
 * reaches handleResponse through SerialKeyResponseHandler, which parses JSON and dispatches to the
 * subclass hooks onAuthSuccess, onAuthFail or onAuthError. Static helpers read the stored result
 * back into a Record and reformat keys.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SerialKeyAuth {

    private final static String AUTH_URL = "https://www.license-server.example/serialkey/serialkey-auth.php";
    /**
     * Newline-separated Key=Value pairs that parseHeaders turns into request headers; here it
     * holds a single pair.
     */
    private final static String DEFAULT_HEADERS = "KEY=YOUR_AUTH_KEY";
    /**
     * Field initialisers run before the constructor body, so this client is ready when the
     * constructor calls startAuth.
     */
    private AsyncHttpClient requestSender = new HookedRequestSender(this);
    /**
     * Holds handles of requests started by this instance; addTask drops null handles.
     */
    private final List taskList = new LinkedList();

    protected Context context;
    private String serialKey;
    private String email;
    protected AlertDialog dialog;
    protected Boolean authenticated;

    /**
     * Every instance sends exactly one check, because startAuth is private and called only here.
     * It runs before any subclass constructor body, so the request is built only from the values
     * passed in.
     */
    public SerialKeyAuth(Context ctx, String serialKey, String email, AlertDialog dialog, Boolean authenticated) {
        TraceLog.traceEnter(TraceLog.currentMethodName());
        this.context = ctx;
        this.serialKey = serialKey;
        this.email = email;
        this.dialog = dialog;
        this.authenticated = authenticated;
        startAuth();
        TraceLog.traceExit(TraceLog.currentMethodName());
    }

    /**
     * Posts the entity to authUrl with the given headers, using this instance's context and a null
     * content type; the returned handle identifies the running request.
     */
    private RequestHandle executeRequest(AsyncHttpClient client, String authUrl, Header[] headers, HttpEntity entity, ResponseHandlerInterface responseHandler) {
        TraceLog.traceEnter(TraceLog.currentMethodName());
        TraceLog.traceExit(TraceLog.currentMethodName());
        return client.post(context, authUrl, headers, entity, null, responseHandler);
    }

    /**
     * HookedRequestSender consults this for each request it builds; a null result tells it to
     * build the default request.
     */
    final AsyncHttpRequest interceptRequest(DefaultHttpClient client, HttpContext httpContext,
                                            HttpUriRequest request, String contentType, ResponseHandlerInterface responseHandler, Context context) {
        TraceLog.traceEnter(TraceLog.currentMethodName());
        AsyncHttpRequest httpRequest = null;
        TraceLog.traceExit(TraceLog.currentMethodName());
        return httpRequest;
    }

    private void addTask(RequestHandle handle) {
        TraceLog.traceEnter(TraceLog.currentMethodName());
        if (handle != null) {
            taskList.add(handle);
        }
        TraceLog.traceExit(TraceLog.currentMethodName());
    }

    /**
     * Builds URL, headers, body and handler in turn, then posts; nothing here waits for the reply,
     * which comes back through SerialKeyResponseHandler.
     */
    private void startAuth() {
        TraceLog.traceEnter(TraceLog.currentMethodName());
        AsyncHttpClient client = getRequestSender();
        String url = getAuthUrl();
        Header[] headers = buildHeaders();
        HttpEntity httpEntity = buildEntity();
        ResponseHandlerInterface responseHandler = createResponseHandler();
        addTask(executeRequest(client, url, headers, httpEntity, responseHandler));
        TraceLog.traceExit(TraceLog.currentMethodName());
    }

    private AsyncHttpClient getRequestSender() {
        TraceLog.traceEnter(TraceLog.currentMethodName());
        AsyncHttpClient client = requestSender;
        TraceLog.traceExit(TraceLog.currentMethodName());
        return client;
    }

    private String getAuthUrl() {
        TraceLog.traceEnter(TraceLog.currentMethodName());
        String url = AUTH_URL;
        TraceLog.traceExit(TraceLog.currentMethodName());
        return url;
    }

    private String getDefaultHeaders() {
        TraceLog.traceEnter(TraceLog.currentMethodName());
        String defaultHeaders = DEFAULT_HEADERS;
        TraceLog.traceExit(TraceLog.currentMethodName());
        return defaultHeaders;
    }

    /**
     * With no valid header lines the result is an empty array, never null.
     */
    private Header[] buildHeaders() {
        TraceLog.traceEnter(TraceLog.currentMethodName());
        List parseHeaders = parseHeaders();
        TraceLog.traceExit(TraceLog.currentMethodName());
        return (Header[]) parseHeaders.toArray(new Header[parseHeaders.size()]);
    }

    /**
     * Splits the header string on LF or CRLF and turns each Key=Value line into a BasicHeader,
     * trimming both sides; only the first '=' splits, so "A=b=c" yields key A and value "b=c".
     */
    private List parseHeaders() {
        TraceLog.traceEnter(TraceLog.currentMethodName());
        List headers = new ArrayList();
        String raw = getDefaultHeaders() == null ? null : getDefaultHeaders().toString();
        // Strings of three characters or fewer are skipped, since they cannot hold a useful pair.
        if (raw != null && raw.length() > 3) {
            for (String s : raw.split("\\r?\\n")) {
                try {
                    int epos = s.indexOf('=');
                    // epos is -1 when there is no '=' and 0 when the key is empty; both are thrown
                    // into the catch, logged and skipped, so one bad line does not drop the rest.
                    // For "KEY=YOUR_AUTH_KEY", epos is 3, giving key "KEY".
                    if (1 > epos) {
                        throw new IllegalArgumentException("Wrong header format, may be 'Key=Value' only");
                    }
                    String key = s.substring(0, epos).trim();
                    String value = s.substring(epos + 1).trim();
                    TraceLog.logFormat(TraceLog.currentMethodName(), String.format("Added header: [%s:%s]", new Object[]{key, value}));
                    headers.add(new BasicHeader(key, value));
                } catch (Throwable t) {
                    TraceLog.logFormat(TraceLog.currentMethodName(), "Not a valid header line: " + s, t);
                }
            }
        }
        TraceLog.traceExit(TraceLog.currentMethodName());
        return headers;
    }

    /**
     * If UTF-8 encoding is rejected, the stack trace is printed and null is returned and passed on
     * to executeRequest.
     */
    private HttpEntity buildEntity() {
        TraceLog.traceEnter(TraceLog.currentMethodName());
        List nameValuePairs = new ArrayList();
        nameValuePairs.add(new BasicNameValuePair("SERIALKEY", this.serialKey));
        nameValuePairs.add(new BasicNameValuePair("EMAIL", this.email));
        UrlEncodedFormEntity formEntity = null;
        try {
            formEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        TraceLog.traceExit(TraceLog.currentMethodName());
        return formEntity;
    }

    private ResponseHandlerInterface createResponseHandler() {
        TraceLog.traceEnter(TraceLog.currentMethodName());
        ResponseHandlerInterface result = new SerialKeyResponseHandler(this);
        TraceLog.traceExit(TraceLog.currentMethodName());
        return result;
    }

    /**
     * Expects a JSON object with string fields resultMsg, resultCode and expiryDate, read in that
     * order inside one try. A missing later field throws after the earlier ones are set, so
     * dispatch still runs with the rest null. A missing resultMsg leaves everything null and only
     * logs.
     */
    protected final void handleResponse(String response) {
        TraceLog.traceEnter(TraceLog.currentMethodName());
        JSONObject json;
        String resultMsg = null;
        String resultCode = null;
        String expiryDate = null;
        if (response != null) {
            TraceLog.logFormat(TraceLog.currentMethodName(), "Response data : %s", response);

            try {
                json = new JSONObject(response);
                resultMsg = json.getString("resultMsg");
                resultCode = json.getString("resultCode");
                expiryDate = json.getString("expiryDate");

                TraceLog.logFormat(TraceLog.currentMethodName(), "resultMsg : %s", resultMsg);
                TraceLog.logFormat(TraceLog.currentMethodName(), "resultCode : %s", resultCode);
                TraceLog.logFormat(TraceLog.currentMethodName(), "expiryDate : %s", expiryDate);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only the exact strings success and fail act; any other resultMsg triggers no
            // callback and saves nothing.
            if (resultMsg != null) {
                if (resultMsg.equals("success")) {
                    // A success always overwrites the stored record with the flag set to true
                    // before the subclass is notified.
                    saveAuthResult(Boolean.valueOf(true), expiryDate);
                    onAuthSuccess();
                } else if (resultMsg.equals("fail")) {
                    // A failure is stored only when no dialog was supplied; with a dialog, the
                    // previously saved result stays untouched and only onAuthFail sees the code.
                    if (dialog == null) {
                        saveAuthResult(Boolean.valueOf(false), expiryDate);
                    }
                    onAuthFail(resultCode);
                }
            } else {
                TraceLog.logFormat(TraceLog.currentMethodName(), "resultMsg is null");
            }
        } else {
            TraceLog.logFormat(TraceLog.currentMethodName(), "response is null");
        }
        TraceLog.traceExit(TraceLog.currentMethodName());
    }

    //인증 결과 저장
    private void saveAuthResult(Boolean isKeyAuth, String expiryDate) {
        // The serial key is masked in the log while email and expiry are logged as is.
        TraceLog.traceEnter(TraceLog.currentMethodName());
        TraceLog.logFormat(TraceLog.currentMethodName(), "srialkey : %s, email : %s, expiryDate : %s", "****", email, expiryDate);
        // Uses the same preference keys loadAuthInfo reads; commit writes synchronously.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = prefs.edit();
        e.putString("serialkey", this.serialKey);
        e.putString("email", this.email);
        e.putBoolean("isKeyAuth", isKeyAuth.booleanValue());
        e.putString("expiryDate", expiryDate);
        e.commit();
        TraceLog.traceExit(TraceLog.currentMethodName());
    }

    //인증  정보 불러오기
    public static void loadAuthInfo(Context context, Record record) {
        TraceLog.traceEnter(TraceLog.currentMethodName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Fills the caller's Record in place: key holds the serial key, name the email, enabled
        // the auth flag and value the expiry. When nothing was saved, the strings are empty and
        // enabled is false.
        record.key = prefs.getString("serialkey", "");
        record.name = prefs.getString("email", "");
        record.enabled = prefs.getBoolean("isKeyAuth", false);
        record.value = prefs.getString("expiryDate", "");
        TraceLog.traceExit(TraceLog.currentMethodName());
    }

    //15자리 키를 XXX-XXX-XXX-XXX-XXX 형식으로 변환 (길이가 다르면 빈 문자열)
    public static String formatSerialKey(String serialkey) {
        TraceLog.traceEnter(TraceLog.currentMethodName());
        String convertSerialkey = "";
        // The key is uppercased and its dashes removed before the length check, so
        // "abc-defghijklmno" becomes "ABCDEFGHIJKLMNO" and formats as "ABC-DEF-GHI-JKL-MNO". A
        // null input throws NullPointerException.
        String refineSerialKey = serialkey.toUpperCase().replace("-", "");
        if (refineSerialKey.length() == 15) {
            convertSerialkey = refineSerialKey.substring(0, 3);
            // i runs from 1 to 4, appending the groups that start at offsets 3, 6, 9 and 12, each
            // preceded by a dash.
            for (int i = 1; i < 5; i++) {
                convertSerialkey += "-" + refineSerialKey.substring(i * 3, (i * 3) + 3);
                TraceLog.logFormat(TraceLog.currentMethodName(), "convertSerialkey : %s", "****");
            }
        }
        TraceLog.traceExit(TraceLog.currentMethodName());
        return convertSerialkey;
    }

    /**
     * Output order is head-body-tail even though tail is the second parameter, so ("AB", "YZ",
     * "MID") gives "AB-MID-YZ"; null arguments appear as the text null.
     */
    public static String joinSerialKey(String head, String tail, String body) {
        TraceLog.traceEnter(TraceLog.currentMethodName());
        String addHeadTailSerialkey = String.format("%s-%s-%s", new Object[]{head, body, tail});
        TraceLog.logFormat(TraceLog.currentMethodName(), "addHeadTailSerialkey : %s", "****");
        TraceLog.traceExit(TraceLog.currentMethodName());
        return addHeadTailSerialkey;
    }

    /**
     * Called when a request fails with no response body; nothing is saved on this path.
     */
    protected abstract void onAuthError();

    /**
     * Called only after a success result has been saved to preferences.
     */
    protected abstract void onAuthSuccess();

    /**
     * Receives the server's resultCode, which is null if that field was missing or unreadable in
     * the JSON.
     */
    protected abstract void onAuthFail(String str);
}
