package server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Test access to the server replacement's users and file records (the file library's tests). */
public class FilesAccess {
    /** A new user signed in: {token, user id}. */
    public static String[] login() {
        StubServer.User u = StubServer.newUser();
        return new String[]{StubServer.login(u), u.id};
    }

    /** A finished conversion of the given owner ("dev:" + imei for a guest device): returns {id, file_key}. */
    public static String[] record(String owner, String name, String handleType, byte[] result, long createdMillis) throws IOException {
        StubServer.Rec x = StubServer.newRec();
        x.fileKey = StubServer.hex(8); x.owner = owner; x.name = name; x.handleType = handleType; x.status = "3";
        x.created = createdMillis;
        Convert.Job j = new Convert.Job();
        j.key = x.fileKey; j.state = "3"; j.resultName = name;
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

    public static boolean logged(String line) { return StubServer.actionLog.contains(line); }
}
