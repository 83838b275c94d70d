/* Stand-in backend (see StubServer): a reply, either a JSON object encoded for AnalyJson, plain text or bytes. */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {
    final int status;
    final String type;
    final byte[] body;

    private Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    /** A JSON object, encoded as AnalyJson reads it. */
    public static Reply json(Map<String, ?> obj) {
        return text(Wire.encode(Store.GSON.toJson(obj)));
    }

    /** An object built from key, value pairs: {@code obj("Code", "0000", "Table", rows)}. */
    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** {@code json(obj("Code", code, "Msg", msg, more...))}. */
    public static Reply code(String code, String msg, Object... more) {
        Map<String, Object> m = obj("Code", code, "Msg", msg);
        m.putAll(obj(more));
        return json(m);
    }

    public static Reply text(String s) {
        return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String type, byte[] b) {
        return new Reply(200, type, b);
    }

    public static Reply status(int status, String s) {
        return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }
}
