package unnamed;

public abstract class BaseResponseHandler implements ResponseHandlerInterface {
    private String charset = "UTF-8";
    private boolean repeatable;

    @Override
    public void onStart() {
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    @Override
    public void setRepeatable(boolean repeatable) {
        this.repeatable = repeatable;
    }
}
