package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** What the tests share: the backend stand-in, waiting for its replies and fetching the pages it serves. */
public final class Host {
    private Host() {
    }

    /** Every URL requested since a test cleared it: the JDK's HTTP client shows each to the response cache. */
    public static final List<String> URLS = new CopyOnWriteArrayList<>();

    /** The backend stand-in, started once per test JVM, with the requested URLs recorded. */
    public static StubServer server() {
        // Installed once per JVM; later calls keep the first cache and so go on filling the same
        // URLS list.
        if (ResponseCache.getDefault() == null) ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                URLS.add(uri.toString());
                // Null means nothing is cached, so every request still reaches the server; put
                // stores nothing.
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection conn) {
                return null;
            }
        });
        return StubServer.start();
    }

    /** The body of a page fetched as a WebView fetches the address (UTF-8 percent-encoded), which must answer 200. */
    public static String page(String url) {
        try {
            // toASCIIString percent-encodes non-ASCII characters as UTF-8, as in a query holding
            // "青岛".
            HttpURLConnection c = (HttpURLConnection) URI.create(new URI(url).toASCIIString()).toURL().openConnection();
            // Any status other than 200 fails the test with the code.
            if (c.getResponseCode() != 200) throw new AssertionError(url + " answered " + c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(url, e);
        }
    }

    /** Idles the main looper until the condition holds (replies arrive from FinalHttp's threads). */
    public static void until(BooleanSupplier condition) {
        // A 15 s wall-clock limit for every wait.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Replies posted to the main looper by other threads run only when it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try {
                // The pause lets the HTTP threads progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
