// Stand-in for zhy okhttputils OkHttpUtils: entry point for posts over one shared OkHttpClient.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import okhttp3.OkHttpClient;

/**
 * Each initClient call replaces the shared instance, whereas okhttputils keeps the first one it
 * made.
 */
public class OkHttpUtils {
    private static OkHttpUtils sInstance;
    private final OkHttpClient client;

    private OkHttpUtils(OkHttpClient client) { this.client = client; }

    public static synchronized OkHttpUtils initClient(OkHttpClient client) {
        sInstance = new OkHttpUtils(client != null ? client : new OkHttpClient());
        return sInstance;
    }

    public static synchronized OkHttpUtils getInstance() {
        return sInstance != null ? sInstance : initClient(null);
    }

    public OkHttpClient getOkHttpClient() { return client; }

    public static PostStringBuilder postString() { return new PostStringBuilder(); }

    public static PostFormBuilder post() { return new PostFormBuilder(); }
}
