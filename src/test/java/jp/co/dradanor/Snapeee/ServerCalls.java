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
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import android.content.Context;
import jp.co.dradanor.Snapeee.context.HostUser;

/**
 * What other users do, sent to the in-process server as plain HTTP calls through its own
 * endpoints (the app under test is the one signed-in user).
 */
public final class ServerCalls {
    private ServerCalls() {
    }

    /** A form POST to "action/method" with key, value, key, value...; signed as the user when given. */
    public static JSONObject call(JSONObject as, String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        if (as != null) {
            body.append("authtoken=").append(as.getString("authtoken"));
            body.append("&userseq=").append(as.getString("userseq"));
        }
        for (int i = 0; i < kv.length; i += 2) {
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = open(path);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    /** auth/create: a new account; the reply is its LoginUser with the authtoken. */
    public static JSONObject signUp(String name) throws Exception {
        return call(null, "auth/create", "name", name, "is_used", "true");
    }

    /** Signs the app in as the user, the way the sign-up flow does. */
    public static void signIn(Context context, JSONObject user) {
        HostUser.loginByJson(context, user);
    }

    /** snap/create (multipart, a square JPEG); params as key, value... Returns the new Snap. */
    public static JSONObject post(JSONObject as, String title, String... kv) throws Exception {
        String b = "----snapTestBoundary";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String[] all = new String[kv.length + 6];
        all[0] = "authtoken";
        all[1] = as.getString("authtoken");
        all[2] = "userseq";
        all[3] = as.getString("userseq");
        all[4] = "title";
        all[5] = title;
        System.arraycopy(kv, 0, all, 6, kv.length);
        for (int i = 0; i < all.length; i += 2) {
            out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + all[i] + "\"\r\n\r\n" + all[i + 1] + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"formfile\"; filename=\"upload.jpg\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(jpeg(64, 64));
        out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = open("snap/create");
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream o = c.getOutputStream()) {
            o.write(out.toByteArray());
        }
        return read(c);
    }

    /** The links of a web page the server serves (an event page), made absolute. */
    public static List<String> links(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        String html;
        try (InputStream in = c.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> links = new ArrayList<>();
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        while (m.find()) links.add(new URL(new URL(url), m.group(1)).toString());
        return links;
    }

    /** A plain coloured JPEG. */
    public static byte[] jpeg(int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x3388CC));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private static HttpURLConnection open(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start().apiBase() + path + "/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        return c;
    }

    private static JSONObject read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
