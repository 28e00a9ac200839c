package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Test-only reads of the server replacement's account, shop and feedback state. */
public class AccountAccess {
    public static List<Map<String, Object>> feedbacks() {
        synchronized (StubServer.feedbacks) { return new ArrayList<>(StubServer.feedbacks); }
    }

    public static long orders(String userId) {
        synchronized (StubServer.orders) { return StubServer.orders.stream().filter(o -> userId.equals(o.get("user"))).count(); }
    }

    public static boolean logged(String line) {
        synchronized (StubServer.actionLog) { return StubServer.actionLog.contains(line); }
    }
}
