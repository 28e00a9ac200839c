package server;

import java.io.IOException;

/** Starts the server replacement once per test JVM and reads what the SMS-gateway stand-in "sent". */
public class TestServer {
    public static synchronized void ensureStarted() throws IOException {
        if (StubServer.http == null) StubServer.start(8765);
    }

    public static String smsCode(String mobile, String type) {
        StubServer.Code code = StubServer.codes.get(mobile + "|" + type);
        return code == null ? null : code.code;
    }
}
