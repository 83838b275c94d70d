/* Stand-in backend (see StubServer): one request, its port, path name and parameters (query and form). */
package stubs.server;

import java.util.Map;

public final class Req {
    public final int port;
    public final String name;
    public final Map<String, String> params;
    public final Store store;

    Req(int port, String name, Map<String, String> params, Store store) {
        this.port = port;
        this.name = name;
        this.params = params;
        this.store = store;
    }

    /** A parameter, or "" when absent. */
    public String p(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    /** The {@code method} parameter, which chooses the operation where one path serves several. */
    public String method() {
        return p("method");
    }
}
