package server;

import java.util.Map;

/** Test access to the server replacement's conversion jobs, found by the name of the uploaded file. */
public class ConvertFlowAccess {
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
        job(fileName).result.delete();
    }
}
