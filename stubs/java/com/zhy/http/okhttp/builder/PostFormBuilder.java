// Stand-in for zhy okhttputils PostFormBuilder: form post, multipart when files are added.
package com.zhy.http.okhttp.builder;

import java.io.File;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Sends url-encoded fields, or a multipart form once any file map is added, typing each file by
 * its name's guessed MIME type, else application/octet-stream.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, Map<String, File>> files = new LinkedHashMap<>();

    public PostFormBuilder params(Map<String, String> params) {
        if (params != null) this.params.putAll(params);
        return this;
    }

    public PostFormBuilder files(String key, Map<String, File> files) {
        this.files.put(key, files);
        return this;
    }

    @Override
    protected RequestBody body() {
        if (files.isEmpty()) {
            FormBody.Builder b = new FormBody.Builder();
            for (Map.Entry<String, String> p : params.entrySet()) b.add(p.getKey(), p.getValue());
            return b.build();
        }
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> p : params.entrySet()) b.addFormDataPart(p.getKey(), p.getValue());
        for (Map.Entry<String, Map<String, File>> f : files.entrySet()) {
            for (Map.Entry<String, File> e : f.getValue().entrySet()) {
                String type = URLConnection.getFileNameMap().getContentTypeFor(e.getKey());
                MediaType mt = MediaType.parse(type != null ? type : "application/octet-stream");
                b.addFormDataPart(f.getKey(), e.getKey(), RequestBody.create(mt, e.getValue()));
            }
        }
        return b.build();
    }
}
