package unnamed;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * Decodes the response body with the configured charset, then passes the String to the abstract
 * callbacks.
 */
public abstract class TextResponseHandler extends BaseResponseHandler {
    private static final String LOG_TAG = "TextHttpResponseHandler";

    public TextResponseHandler() {
        // UTF-8 unless a charset is given.
        this("UTF-8");
    }

    public TextResponseHandler(String charset) {
        setCharset(charset);
    }

    /**
     * Returns null for a null body or an unsupported charset name. An empty body gives an empty
     * string.
     */
    public static String getResponseString(byte[] bytes, String charset) {
        String result = null;
        if (bytes == null) {
            return null;
        }
        try {
            String decoded = new String(bytes, charset);
            // Strip a leading byte order mark.
            result = decoded.startsWith("\uFEFF") ? decoded.substring(1) : decoded;
        }
        catch (UnsupportedEncodingException e) {
            Log.e("TextHttpResponseHandler", "Encoding response into string failed", e);
        }
        return result;
    }

    public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

    public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Subclasses implement the String overloads; these byte[] overrides only convert.
        onSuccess(statusCode, headers, getResponseString(responseBody, getCharset()));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
        onFailure(statusCode, headers, getResponseString(responseBody, getCharset()), throwable);
    }
}
