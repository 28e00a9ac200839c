package server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts the server replacement once per test JVM and reads what the SMS-gateway stand-in "sent". */
public class TestServer {
    public static synchronized void ensureStarted() throws IOException {
        if (StubServer.http == null) StubServer.start(appPort());
    }

    /** The port of the app's base URL setting (res/values/config.xml). */
    static int appPort() throws IOException {
        String config = new String(Files.readAllBytes(Paths.get("src/main/res/values/config.xml")), "UTF-8");
        Matcher m = Pattern.compile("127\\.0\\.0\\.1:(\\d+)").matcher(config);
        return m.find() ? Integer.parseInt(m.group(1)) : 8765;
    }

    public static String smsCode(String mobile, String type) {
        StubServer.Code code = StubServer.codes.get(mobile + "|" + type);
        return code == null ? null : code.code;
    }
}
