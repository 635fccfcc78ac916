// Stand-in for franmontiel SharedPrefsCookiePersistor: cookies kept as Set-Cookie text in SharedPreferences.
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedPrefsCookiePersistor {
    private final SharedPreferences sp;

    public SharedPrefsCookiePersistor(Context context) {
        sp = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
            HttpUrl url = HttpUrl.parse("http://" + e.getKey().split("\\|")[1] + "/");
            Cookie c = Cookie.parse(url, (String) e.getValue());
            if (c != null) cookies.add(c);
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor ed = sp.edit();
        // The library saves a hex-encoded serialized cookie under a key of scheme, domain, path
        // and name, not Set-Cookie text under name|domain|path.
        for (Cookie c : cookies) ed.putString(SetCookieCache.key(c), c.toString());
        ed.apply();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor ed = sp.edit();
        for (Cookie c : cookies) ed.remove(SetCookieCache.key(c));
        ed.apply();
    }
}
