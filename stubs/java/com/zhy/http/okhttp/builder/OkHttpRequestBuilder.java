// Stand-in for zhy okhttputils OkHttpRequestBuilder: url and headers shared by the builders.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;
import java.util.Map;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Every request built here is sent as a POST whose body comes from the subclass's body().
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected Map<String, String> headers;

    @SuppressWarnings("unchecked")
    public T url(String url) { this.url = url; return (T) this; }

    @SuppressWarnings("unchecked")
    public T headers(Map<String, String> headers) { this.headers = headers; return (T) this; }

    protected abstract RequestBody body();

    public RequestCall build() {
        Request.Builder b = new Request.Builder().url(url).post(body());
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) b.header(h.getKey(), h.getValue());
        }
        return new RequestCall(b.build());
    }
}
