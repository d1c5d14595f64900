/*
 * Bridges loopj callbacks into SerialKeyAuth. Any body, whether it comes with a success or a
 * failure status, is decoded with the platform default charset and passed to handleResponse, so
 * the server's JSON decides the outcome, not the HTTP status. Only a failure with no body reaches
 * onAuthError; a success with no body just logs and notifies nothing.
 */
package unnamed;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class SerialKeyResponseHandler extends AsyncHttpResponseHandler {

    final SerialKeyAuth serialKeyAuth;

    SerialKeyResponseHandler(final SerialKeyAuth serialKeyAuth) {
        this.serialKeyAuth = serialKeyAuth;
    }

    @Override
    public void onStart() {
        TraceLog.traceEnter(TraceLog.currentMethodName());
        TraceLog.traceExit(TraceLog.currentMethodName());
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        TraceLog.traceEnter(TraceLog.currentMethodName());

        // headers is an array, so string concatenation logs its identity text, not the header
        // values.
        TraceLog.logFormat(TraceLog.currentMethodName(), "headers : " + headers);
        TraceLog.logFormat(TraceLog.currentMethodName(), "statusCode : " + statusCode);

        if(responseBody != null) {
            this.serialKeyAuth.handleResponse(new String(responseBody));
        }
        else {
            TraceLog.logFormat(TraceLog.currentMethodName(),"response is null");
        }
        TraceLog.traceExit(TraceLog.currentMethodName());
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        TraceLog.traceEnter(TraceLog.currentMethodName());

        TraceLog.logFormat(TraceLog.currentMethodName(), "headers : " + headers);
        TraceLog.logFormat(TraceLog.currentMethodName(), "statusCode : " + statusCode);
        TraceLog.logFormat(TraceLog.currentMethodName(), "error : " + e);
        // Failure bodies are parsed the same way as success bodies, so a JSON reply carried on an
        // error status can still lead to success or fail.
        if(errorResponse != null) {
            this.serialKeyAuth.handleResponse(new String(errorResponse));
        }
        else {
            TraceLog.logFormat(TraceLog.currentMethodName(), "errorResponse is null");
            this.serialKeyAuth.onAuthError();
        }
        TraceLog.traceExit(TraceLog.currentMethodName());
    }
}
