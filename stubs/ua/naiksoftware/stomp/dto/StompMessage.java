// Stand-in for StompProtocolAndroid (ua.naiksoftware.stomp): a STOMP 1.2 frame (command, headers,
// body), written to and parsed from the text the WebSocket carries, header values escaped per 1.2.
package ua.naiksoftware.stomp.dto;

import java.util.ArrayList;
import java.util.List;

public class StompMessage {
    private final String command;
    private final List<StompHeader> headers;
    private final String payload;

    public StompMessage(String command, List<StompHeader> headers, String payload) {
        this.command = command;
        this.headers = headers;
        this.payload = payload;
    }

    public String getStompCommand() {
        return command;
    }

    public String getPayload() {
        return payload;
    }

    public String findHeader(String key) {
        for (StompHeader h : headers) {
            if (h.getKey().equals(key)) return h.getValue();
        }
        return null;
    }

    public String compile() {
        boolean escape = !"CONNECT".equals(command);
        StringBuilder sb = new StringBuilder(command).append('\n');
        for (StompHeader h : headers) {
            sb.append(escape ? esc(h.getKey()) : h.getKey()).append(':')
                    .append(escape ? esc(h.getValue()) : h.getValue()).append('\n');
        }
        sb.append('\n');
        if (payload != null) sb.append(payload);
        return sb.append('\u0000').toString();
    }

    /** Parses one frame; returns null for a heart-beat (end-of-line only). */
    public static StompMessage from(String data) {
        int i = 0;
        while (i < data.length() && (data.charAt(i) == '\n' || data.charAt(i) == '\r')) i++;
        if (i >= data.length()) return null;
        int end = data.indexOf('\u0000', i);
        String frame = end < 0 ? data.substring(i) : data.substring(i, end);
        int bodyAt = frame.indexOf("\n\n");
        String head = bodyAt < 0 ? frame : frame.substring(0, bodyAt);
        String body = bodyAt < 0 ? "" : frame.substring(bodyAt + 2);
        String[] lines = head.replace("\r", "").split("\n");
        List<StompHeader> headers = new ArrayList<>();
        for (int k = 1; k < lines.length; k++) {
            int c = lines[k].indexOf(':');
            if (c > 0) headers.add(new StompHeader(unesc(lines[k].substring(0, c)), unesc(lines[k].substring(c + 1))));
        }
        return new StompMessage(lines[0], headers, body);
    }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
    }

    private static String unesc(String s) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < s.length(); k++) {
            char ch = s.charAt(k);
            if (ch == '\\' && k + 1 < s.length()) {
                char n = s.charAt(++k);
                sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 'c' ? ':' : n);
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
}
