// Stand-in for the app's auth and Turkuaz API servers: reads a multipart/form-data request body
// (okhttp 3.14.9 has no multipart reader), keeping every part's bytes binary-safe.
package stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parts of one multipart/form-data body, in the order they were sent.
 */
class MultipartForm {

    private static final Pattern BOUNDARY = Pattern.compile("(?i)(?:^|;)\\s*boundary=([^;\\s]+)");
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)(?:^|;)\\s*filename=\"([^\"]*)\"");
    private static final byte[] CRLF = {'\r', '\n'};
    private static final byte[] HEADER_END = {'\r', '\n', '\r', '\n'};

    /**
     * One form part: its field name, its file name (null for plain fields) and its body bytes.
     */
    static class Part {
        final String name;
        final String filename;
        final byte[] body;

        Part(String name, String filename, byte[] body) {
            this.name = name;
            this.filename = filename;
            this.body = body;
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private final List<Part> parts;

    private MultipartForm(List<Part> parts) {
        this.parts = parts;
    }

    /**
     * Splits the body on the boundary named in the Content-Type header. Returns null when the
     * header names no boundary or the body does not hold a well-formed form.
     */
    static MultipartForm parse(String contentType, byte[] body) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return null;
        }
        Matcher matcher = BOUNDARY.matcher(contentType);
        if (!matcher.find()) {
            return null;
        }
        String boundary = matcher.group(1);
        // A leading CRLF lets the first delimiter be found the same way as the others.
        byte[] data = new byte[body.length + 2];
        System.arraycopy(CRLF, 0, data, 0, 2);
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);

        List<Part> parts = new ArrayList<>();
        int pos = indexOf(data, delimiter, 0);
        if (pos < 0) {
            return null;
        }
        while (true) {
            int after = pos + delimiter.length;
            // "--" after the delimiter closes the form.
            if (after + 1 < data.length && data[after] == '-' && data[after + 1] == '-') {
                return new MultipartForm(parts);
            }
            int headerStart = indexOf(data, CRLF, after);
            if (headerStart < 0) {
                return null;
            }
            headerStart += CRLF.length;
            // okhttp gives every part a Content-Disposition header.
            int headerEnd = indexOf(data, HEADER_END, headerStart);
            if (headerEnd < 0) {
                return null;
            }
            int bodyStart = headerEnd + HEADER_END.length;
            int next = indexOf(data, delimiter, bodyStart);
            if (next < 0) {
                return null;
            }
            String headers = new String(data, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            String name = null;
            String filename = null;
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) {
                    String value = line.substring(colon + 1);
                    name = find(NAME, value);
                    filename = find(FILENAME, value);
                }
            }
            byte[] partBody = new byte[next - bodyStart];
            System.arraycopy(data, bodyStart, partBody, 0, partBody.length);
            parts.add(new Part(name, filename, partBody));
            pos = next;
        }
    }

    /**
     * The first part with the given field name, or null.
     */
    Part get(String name) {
        for (Part part : parts) {
            if (name.equals(part.name)) {
                return part;
            }
        }
        return null;
    }

    /**
     * The text of the first part with the given field name, or null.
     */
    String text(String name) {
        Part part = get(name);
        return part == null ? null : part.text();
    }

    private static String find(Pattern pattern, String value) {
        Matcher matcher = pattern.matcher(value);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static boolean startsWith(byte[] data, byte[] prefix, int from) {
        if (from + prefix.length > data.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[from + i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        for (int i = from; i + target.length <= data.length; i++) {
            if (startsWith(data, target, i)) {
                return i;
            }
        }
        return -1;
    }
}
