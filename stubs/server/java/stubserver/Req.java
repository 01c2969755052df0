// Part of the stand-in for the app's backend: one request's params, merged from every place the app puts them.
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The params of one call: query string, then an urlencoded form or a multipart body on top (the
 * app's hand-made multipart included, see {@link #parseMultipart}). The text "null" counts as
 * absent. Uploaded files are kept as bytes by part name.
 */
public class Req {
    public final Server server;
    /** "action/method", e.g. "auth/password/update". */
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();

    Req(Server server, String path, String rawQuery, String contentType, byte[] body) {
        this.server = server;
        this.path = path;
        parseUrlEncoded(rawQuery);
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (ct.startsWith("multipart/form-data")) {
            String boundary = boundaryOf(contentType);
            if (boundary != null) parseMultipart(body, boundary);
        } else if (body.length > 0) {
            // Volley's form body; a body without a type is read the same way.
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** The value, or null when it is absent or the text "null". */
    public String get(String key) {
        String v = params.get(key);
        return (v == null || v.equals("null")) ? null : v;
    }

    public String get(String key, String def) {
        String v = get(key);
        return v == null ? def : v;
    }

    public boolean has(String key) {
        return get(key) != null;
    }

    public int getInt(String key, int def) {
        String v = get(key);
        if (v == null) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** An uploaded file's bytes, or null when the part is absent or empty. */
    public byte[] file(String name) {
        byte[] b = files.get(name);
        return (b == null || b.length == 0) ? null : b;
    }

    /** The signed-in user the authtoken names (error 140 / 170 otherwise). */
    public User user() {
        return server.state.auth(this);
    }

    private void parseUrlEncoded(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String boundaryOf(String contentType) {
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String b = p.substring(9);
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() >= 2) b = b.substring(1, b.length() - 1);
                return b;
            }
        }
        return null;
    }

    /**
     * Splits a multipart body at "--boundary". Whatever precedes the first one is skipped: the app
     * writes its text parts with DataOutputStream.writeUTF, so the body starts with a 2-byte length
     * and CRLF, and the text is modified UTF-8 (see {@link #text}).
     */
    private void parseMultipart(byte[] body, String boundary) {
        byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, dash, 0);
        while (pos >= 0) {
            int start = pos + dash.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int next = indexOf(body, delim, start);
            int end = next < 0 ? body.length : next;
            int headEnd = indexOf(body, crlf2, start);
            if (headEnd >= 0 && headEnd <= end) {
                String head = text(body, start, headEnd - start);
                String name = attr(head, "name");
                int from = headEnd + crlf2.length;
                if (name != null) {
                    if (attr(head, "filename") != null) {
                        byte[] f = new byte[Math.max(0, end - from)];
                        System.arraycopy(body, from, f, 0, f.length);
                        files.put(name, f);
                    } else {
                        params.put(name, text(body, from, Math.max(0, end - from)));
                    }
                }
            }
            pos = next < 0 ? -1 : next + 2;
        }
    }

    private static String attr(String head, String key) {
        String lower = head.toLowerCase();
        int i = 0;
        while ((i = lower.indexOf(key + "=\"", i)) >= 0) {
            // "name=" must not be the tail of "filename=".
            if (i == 0 || !Character.isLetter(lower.charAt(i - 1))) {
                int s = i + key.length() + 2;
                int e = head.indexOf('"', s);
                return e < 0 ? head.substring(s) : head.substring(s, e);
            }
            i++;
        }
        return null;
    }

    /**
     * Decodes UTF-8 leniently so that Java's modified UTF-8 reads too: C0 80 is U+0000, and a
     * character outside the BMP may come as two 3-byte surrogates instead of one 4-byte sequence.
     */
    static String text(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder(len);
        int i = off, end = off + len;
        while (i < end) {
            int c = b[i] & 0xff;
            if (c < 0x80) {
                sb.append((char) c);
                i++;
            } else if ((c & 0xE0) == 0xC0 && i + 1 < end) {
                sb.append((char) (((c & 0x1F) << 6) | (b[i + 1] & 0x3F)));
                i += 2;
            } else if ((c & 0xF0) == 0xE0 && i + 2 < end) {
                sb.append((char) (((c & 0x0F) << 12) | ((b[i + 1] & 0x3F) << 6) | (b[i + 2] & 0x3F)));
                i += 3;
            } else if ((c & 0xF8) == 0xF0 && i + 3 < end) {
                sb.appendCodePoint(((c & 0x07) << 18) | ((b[i + 1] & 0x3F) << 12) | ((b[i + 2] & 0x3F) << 6) | (b[i + 3] & 0x3F));
                i += 4;
            } else {
                sb.append('\uFFFD');
                i++;
            }
        }
        return sb.toString();
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
