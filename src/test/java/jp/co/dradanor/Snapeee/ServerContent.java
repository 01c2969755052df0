package jp.co.dradanor.Snapeee;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Puts content into the in-process server through its own endpoints, as other users of the app
 * would: sign up, post snaps, follow. Each call is a POST to {@code <base>/<path>/}.
 */
public final class ServerContent {
    private static final String BOUNDARY = "----serverContent";

    private ServerContent() {
    }

    /** A form POST; params are key, value pairs. The reply as JSON. */
    public static JSONObject call(String path, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = open(path, "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    /** A call as the user (a LoginUser reply from {@link #signUp}). */
    public static JSONObject as(JSONObject user, String path, String... params) throws Exception {
        String[] all = new String[params.length + 4];
        all[0] = "authtoken";
        all[1] = user.getString("authtoken");
        all[2] = "userseq";
        all[3] = user.getString("userseq");
        System.arraycopy(params, 0, all, 4, params.length);
        return call(path, all);
    }

    /** auth/create: a new account with the nickname; its LoginUser. */
    public static JSONObject signUp(String name) throws Exception {
        return call("auth/create", "name", name, "is_used", "true");
    }

    /** snap/create as the user: a JPEG snap with the title and tags ("a,b"); the new Snap. */
    public static JSONObject post(JSONObject user, String title, String hashtags) throws Exception {
        return postAs(user, "snap/create", title, hashtags);
    }

    /** A snap posted through the path given (snap/create, or snap/bz_create for a business account). */
    public static JSONObject postAs(JSONObject user, String path, String title, String hashtags) throws Exception {
        HttpURLConnection c = open(path, "multipart/form-data; boundary=" + BOUNDARY);
        try (OutputStream out = c.getOutputStream()) {
            String[] params = {"authtoken", user.getString("authtoken"), "userseq", user.getString("userseq"),
                    "title", title, "hashtags", hashtags, "private_kbn", "0"};
            for (int i = 0; i < params.length; i += 2) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + params[i]
                        + "\"\r\n\r\n" + params[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"formfile\"; filename=\"upload.jpg\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(jpeg(new Color(0x3377CC)));
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    /** A small square JPEG of one colour. */
    public static byte[] jpeg(Color color) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private static HttpURLConnection open(String path, String type) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start().apiBase() + path + "/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        return c;
    }

    private static JSONObject read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
