/* Stand-in backend (see StubServer): every area's handlers, registered by port and path. */
package stubs.server;

final class Routes {
    private Routes() {
    }

    static void register(StubServer s) {
        AccountRoutes.register(s);
        ContentRoutes.register(s);
        TicketRoutes.register(s);
        PayRoutes.register(s);
        CustomBusRoutes.register(s);
        CarShareRoutes.register(s);
        StudentRoutes.register(s);
        TourPage.register(s);
    }
}
