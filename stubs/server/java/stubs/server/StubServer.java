/*
 * Stand-in for the app's backend (not the real service, which can't be had here).
 * A JDK HttpServer on 127.0.0.1 (or the address in -Dstub.addr) at every port the app names; each call is routed by
 * port and path to a Handler that computes its answer from the request and the Store,
 * and the answer is encoded as AnalyJson reads it (see Wire).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StubServer {
    public static final int[] PORTS = {3000, 802, 801, 399, 398, 297, 296, 80};

    private static StubServer running;

    public final Store store = Store.seeded();
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();

    /** The JVM-wide key under which the bound servers are kept, whichever copy of this class bound them. */
    private static final String BOUND = "stubs.server.bound";

    /**
     * Starts the server once and returns it. Each Robolectric sandbox loads its own copy of this
     * class; the copy asking now takes the ports over from another copy that holds them.
     */
    public static synchronized StubServer start() {
        if (running == null) {
            running = new StubServer();
            Routes.register(running);
        }
        Object bound = System.getProperties().get(BOUND);
        if (bound != running.servers) {
            if (bound != null) ((List<?>) bound).forEach(h -> ((HttpServer) h).stop(0));
            running.servers.clear();
            try {
                for (int port : PORTS) {
                    HttpServer http = HttpServer.create(new InetSocketAddress(System.getProperty("stub.addr", "127.0.0.1"), port), 0);
                    http.createContext("/", running::serve);
                    http.start();
                    running.servers.add(http);
                }
            } catch (Exception e) {
                throw new IllegalStateException("stub server could not bind", e);
            }
            System.getProperties().put(BOUND, running.servers);
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server up on " + System.getProperty("stub.addr", "127.0.0.1") + " ports " + java.util.Arrays.toString(PORTS));
        Thread.currentThread().join();
    }

    /** Routes {@code http://host:port/api/<name>/} (and {@code /<name>}) to a handler. */
    public void route(int port, String name, Handler h) {
        routes.put(port + "/" + name, h);
    }

    /** The last SMS code "sent" to a phone. */
    public String lastSms(String phone) {
        synchronized (store) {
            return store.sms.get(phone);
        }
    }

    private void serve(HttpExchange ex) {
        try {
            int port = ex.getLocalAddress().getPort();
            String path = ex.getRequestURI().getPath();
            String name = path.replaceFirst("^/api/", "/").replaceAll("^/+|/+$", "");
            Map<String, String> p = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equals(ex.getRequestMethod())) {
                parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            }
            Handler h = routes.get(port + "/" + name);
            Reply reply;
            if (h == null) {
                reply = Reply.status(404, "no handler for " + port + "/" + name);
            } else {
                synchronized (store) {
                    reply = h.handle(new Req(port, name, p, store));
                }
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
