/* Stand-in backend (see StubServer): one call's handler. */
package stubs.server;

public interface Handler {
    Reply handle(Req req) throws Exception;
}
