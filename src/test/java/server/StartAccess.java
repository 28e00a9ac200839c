package server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Tests' access to the release the server replacement publishes for the app's update check. */
public class StartAccess {
    /** Publishes the file as release versionCode, downloadable like an uploaded file. */
    public static void publish(int versionCode, File apk) throws IOException, NoSuchAlgorithmException {
        String id = StubServer.hex(8);
        StubServer.uploads.put(id, apk);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(apk.toPath()))) md5.append(String.format("%02x", b));
        StubServer.release = StubServer.map("version_code", versionCode, "version_name", versionCode + ".0.0",
                "content", "<p>修复已知问题</p>", "downloadurl", StubServer.base() + "/upload/" + id + "/" + apk.getName(), "md5", md5.toString());
    }

    public static void withdraw() {
        StubServer.release = null;
    }
}
