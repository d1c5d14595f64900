package unnamed;

import org.apache.http.Header;

class SerialKeyResponseHandler extends BaseResponseHandler {

    final SerialKeyAuth thismain;

    SerialKeyResponseHandler(final SerialKeyAuth thismain) {
        this.thismain = thismain;
    }

    @Override
    public void onStart() {
        TraceLog.traceEnter(TraceLog.currentMethodName());
        TraceLog.traceExit(TraceLog.currentMethodName());
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bArr) {
        TraceLog.traceEnter(TraceLog.currentMethodName());

        TraceLog.logFormat(TraceLog.currentMethodName(), "headers : " + headers);
        TraceLog.logFormat(TraceLog.currentMethodName(), "statusCode : " + statusCode);

        if(bArr != null) {
            this.thismain.handleResponse(new String(bArr));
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
        if(errorResponse != null) {
            this.thismain.handleResponse(new String(errorResponse));
        }
        else {
            TraceLog.logFormat(TraceLog.currentMethodName(), "errorResponse is null");
            this.thismain.onAuthError();
        }
        TraceLog.traceExit(TraceLog.currentMethodName());
    }
}
