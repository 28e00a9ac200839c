package server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Tests' access to the server replacement: started once per test JVM; what it sent, stored and logged. */
public class TestServer {
    /**
     * Synchronized so that concurrent callers start the server only once. A null http means it is
     * not running.
     */
    public static synchronized void ensureStarted() throws IOException {
        if (StubServer.http == null) StubServer.start(appPort());
    }

    /** The port of the app's base URL setting (res/values/config.xml). */
    static int appPort() throws IOException {
        // A relative path, so this works only when the working directory is the module root.
        String config = new String(Files.readAllBytes(Paths.get("src/main/res/values/config.xml")), "UTF-8");
        Matcher m = Pattern.compile("127\\.0\\.0\\.1:(\\d+)").matcher(config);
        return m.find() ? Integer.parseInt(m.group(1)) : 8765;
    }

    public static String smsCode(String mobile, String type) {
        // Codes are keyed as mobile and type, for example "13900000001|register".
        StubServer.Code code = StubServer.codes.get(mobile + "|" + type);
        return code == null ? null : code.code;
    }

    public static List<Map<String, Object>> feedbacks() {
        // Returns a copy made under the lock, so callers can iterate it without holding the lock.
        synchronized (StubServer.feedbacks) { return new ArrayList<>(StubServer.feedbacks); }
    }

    public static long orders(String userId) {
        synchronized (StubServer.orders) { return StubServer.orders.stream().filter(o -> userId.equals(o.get("user"))).count(); }
    }

    /** Whether the server logged the action (task reports, account cancellation). */
    public static boolean logged(String line) {
        synchronized (StubServer.actionLog) { return StubServer.actionLog.contains(line); }
    }

    static Convert.Job job(String fileName) {
        for (Convert.Job j : Convert.jobs.values())
            if (!j.inputs.isEmpty() && j.inputs.get(0).getName().endsWith("_" + fileName)) return j;
        return null;
    }

    /** The form fields the app sent with the file, or null before the upload. */
    public static Map<String, String> form(String fileName) {
        Convert.Job j = job(fileName);
        return j == null ? null : j.f;
    }

    /** "1" running, "2" failed, "3" done; null before the upload. */
    public static String state(String fileName) {
        Convert.Job j = job(fileName);
        return j == null ? null : j.state;
    }

    /** Deletes the job's result file, as if the server had lost it. */
    public static void dropResult(String fileName) {
        // Throws if no job matches the file name.
        job(fileName).result.delete();
    }

    /** A new user signed in: {token, user id}. */
    public static String[] login() {
        StubServer.User u = StubServer.newUser();
        return new String[]{StubServer.login(u), u.id};
    }

    /** A finished conversion of the given owner ("dev:" + imei for a guest device): returns {id, file_key}. */
    public static String[] record(String owner, String name, String handleType, byte[] result, long createdMillis) throws IOException {
        StubServer.Rec x = StubServer.newRec();
        // Status "3" records the conversion as done, matching the job state set below.
        x.fileKey = StubServer.hex(8); x.owner = owner; x.name = name; x.handleType = handleType; x.status = "3";
        x.created = createdMillis;
        Convert.Job j = new Convert.Job();
        j.key = x.fileKey; j.state = "3"; j.resultName = name;
        // The result file is stored under out/<key>/<name> in the server's directory.
        j.result = new File(StubServer.dir, "out/" + j.key + "/" + name);
        j.result.getParentFile().mkdirs();
        Files.write(j.result.toPath(), result);
        Convert.jobs.put(j.key, j);
        StubServer.records.put(x.fileKey, x);
        return new String[]{x.id, x.fileKey};
    }

    static StubServer.Rec rec(String fileKey) { return StubServer.records.get(fileKey); }

    public static boolean isRead(String fileKey) { return rec(fileKey).isread == 1; }

    public static String name(String fileKey) { return StubServer.recName(rec(fileKey), Convert.jobs.get(fileKey)); }

    public static boolean exists(String fileKey) { return StubServer.records.containsKey(fileKey); }

    /** Publishes the file as release versionCode, downloadable like an uploaded file. */
    public static void publish(int versionCode, File apk) throws IOException, NoSuchAlgorithmException {
        String id = StubServer.hex(8);
        StubServer.uploads.put(id, apk);
        // The MD5 is lowercase hex over the whole file, which is read into memory.
        String md5 = java.util.HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(apk.toPath())));
        // For example, versionCode 5 is published as version name "5.0.0".
        StubServer.release = StubServer.map("version_code", versionCode, "version_name", versionCode + ".0.0",
                "content", "<p>修复已知问题</p>", "downloadurl", StubServer.base() + "/upload/" + id + "/" + apk.getName(), "md5", md5);
    }

    public static void withdraw() {
        // A null release means no update is offered.
        StubServer.release = null;
    }
}
