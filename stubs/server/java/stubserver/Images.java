// Part of the stand-in for the app's backend: uploaded images, their thumbnails, served back by URL.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Keeps image bytes by id and serves them at {@code <base>img/<id>.jpg}, the thumbnail at
 * {@code <base>img/<id>_t.jpg}. Thread-safe on its own (image GETs do not take the state lock).
 */
public class Images {
    /** Longest side of a thumbnail: a third of the app's 642-pixel snap. */
    public static final int THUMB = 214;
    /** The cover of a user who has none; the app takes a URL containing this text as "default". */
    public static final String DEFAULT_HOME = "DEFAULT_USER_HOME";

    private final String base;
    private final Map<String, byte[]> bytes = new ConcurrentHashMap<>();
    private final Map<String, int[]> sizes = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();

    Images(String base) {
        this.base = base;
        bytes.put(DEFAULT_HOME, plain(642, 642, new Color(0xDDDDDD)));
    }

    /** Stores an upload and its thumbnail; returns the new id. */
    public String put(byte[] data) {
        String id = "i" + counter.incrementAndGet();
        bytes.put(id, data);
        byte[] thumb = data;
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img != null) {
                sizes.put(id, new int[] {img.getWidth(), img.getHeight()});
                thumb = scaled(img, THUMB);
            }
        } catch (IOException | RuntimeException e) {
            // Not decodable: the thumbnail is the original bytes.
        }
        bytes.put(id + "_t", thumb);
        return id;
    }

    /** Stores a plain grey square (what the server can offer when it has no image of its own). */
    public String putPlain(int size) {
        return put(plain(size, size, new Color(0xBBBBBB)));
    }

    public String url(String id) {
        return id == null ? "" : base + id + ".jpg";
    }

    public String thumbUrl(String id) {
        return id == null ? "" : base + id + "_t.jpg";
    }

    /** {width, height}, or null when the bytes did not decode. */
    public int[] size(String id) {
        return id == null ? null : sizes.get(id);
    }

    /** size_kbn: 1 tall, 2 wide, else 0. */
    public int sizeKbn(String id) {
        int[] s = size(id);
        if (s == null) return 0;
        return s[0] < s[1] ? 1 : s[0] > s[1] ? 2 : 0;
    }

    /** Bytes for a served name ("i3", "i3_t", "DEFAULT_USER_HOME"), or null. */
    byte[] get(String name) {
        return bytes.get(name);
    }

    private static byte[] scaled(BufferedImage img, int max) throws IOException {
        int w = img.getWidth(), h = img.getHeight();
        double f = Math.min(1.0, (double) max / Math.max(w, h));
        int tw = Math.max(1, (int) Math.round(w * f)), th = Math.max(1, (int) Math.round(h * f));
        BufferedImage out = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, tw, th);
        g.drawImage(img, 0, 0, tw, th, null);
        g.dispose();
        return jpeg(out);
    }

    private static byte[] plain(int w, int h, Color c) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.dispose();
        try {
            return jpeg(img);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] jpeg(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }
}
