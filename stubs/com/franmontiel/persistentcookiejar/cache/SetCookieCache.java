// Stand-in for PersistentCookieJar's SetCookieCache: an in-memory cookie set where a new cookie replaces one with the same name, domain and path.
package com.franmontiel.persistentcookiejar.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache implements Iterable<Cookie> {
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    static String key(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|"
                + cookie.name() + "|" + cookie.hostOnly();
    }

    public synchronized void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            String key = key(cookie);
            cookies.remove(key);
            cookies.put(key, cookie);
        }
    }

    public synchronized void clear() {
        cookies.clear();
    }

    @Override
    public synchronized Iterator<Cookie> iterator() {
        final Iterator<Map.Entry<String, Cookie>> it = new ArrayList<>(cookies.entrySet()).iterator();
        return new Iterator<Cookie>() {
            private String lastKey;

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Cookie next() {
                Map.Entry<String, Cookie> entry = it.next();
                lastKey = entry.getKey();
                return entry.getValue();
            }

            @Override
            public void remove() {
                synchronized (SetCookieCache.this) {
                    cookies.remove(lastKey);
                }
            }
        };
    }
}
