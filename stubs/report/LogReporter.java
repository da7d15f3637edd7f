// Stand-in for the RTC SDK's log reporter: it packs a log file and its info for upload (as plain
// JSON: there is no encryption key here) and has no upload address, since there is no log server;
// an upload therefore fails with "No url".
package report;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LogReporter {
    private static final LogReporter INSTANCE = new LogReporter();

    public static LogReporter getInstance() {
        return INSTANCE;
    }

    public String encrypt(File logFile, String logInfo) {
        try {
            JSONObject json = new JSONObject();
            json.put("info", logInfo);
            json.put("log", new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8));
            return json.toString();
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public String getUrl() {
        return null;
    }
}
