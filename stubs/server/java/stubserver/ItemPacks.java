// Part of the stand-in for the app's backend: the item packs it offers (its own seed data), drawn and zipped at start.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The packs of stamps, brushes, frames and photocode templates. Each is a zip built at start from
 * plain shapes drawn here. The app saves {@code <pack>.zip} and unzips it into {@code <pack>/}; the
 * zip's entries start with {@code <pack>/}, so the readers find:
 * <ul>
 * <li>palette packs (PaletteItemLoader, ImageElement): {@code <pack>/<pack>/2_thumbnail/<kind>/<name>_thumb_dl}
 * and the item itself at {@code .../1_item/<kind>/<name>_dl}; kinds {@code 1_stomp} and
 * {@code 4_fukidashi} (stamps), {@code 2_brush}, {@code 3_frame} (names {@code frame_}, {@code vframe_},
 * {@code hframe_} for size_kbn 0, 1, 2). Stamps and frames end in ".png"; brush files have no
 * extension, because the brush takes every file of its folder whose name starts with the item's
 * name without "_dl" (DecorationView.makeResourcePathList).</li>
 * <li>photocode packs (PhotocodeUtil, SnapTemplateFragment): {@code <pack>/<pack>/3_photocode/<size_kbn>/item_manage.tpl}
 * (the template JSON), its {@code icon}, and the images its items name, for size_kbn 0, 1 and 2.</li>
 * </ul>
 * A pack's download_url ends in its zip's name, which is how the app matches an owned item to its
 * folder. Icons and trial images are kept in {@link Images}.
 */
public class ItemPacks {
    /** item_group_id of the shop's groups. */
    public static final int STAMPS = 1, BRUSHES = 2, FRAMES = 3, PHOTOCODES = 4;
    /** The free first-day pack: the app asks for this itemseq and fetches firstpost01.zip. */
    public static final String FIRST_DAY = "371929";

    /** Sizes of a snap by size_kbn: square, tall, wide. */
    private static final int[][] SIZES = {{642, 642}, {642, 856}, {856, 642}};
    private static final String[] FRAME_PREFIX = {"frame_", "vframe_", "hframe_"};

    /** One pack of the catalogue. */
    public static class Pack {
        public final String itemseq;
        public final int groupId;
        public final String name;
        /** The zip's name without ".zip": the folder the app unzips into. */
        public final String fileName;
        /** Its cost in points (0 = free). */
        public final int point;
        public final String comment;
        public final boolean isNew;
        /** Images in {@link Images}: the pack icon, the image the shop's "try" shows, template icons by size_kbn. */
        String iconId;
        String trialId;
        final String[] templateIconIds = new String[3];
        byte[] zip;

        Pack(String itemseq, int groupId, String name, String fileName, int point, String comment, boolean isNew) {
            this.itemseq = itemseq;
            this.groupId = groupId;
            this.name = name;
            this.fileName = fileName;
            this.point = point;
            this.comment = comment;
            this.isNew = isNew;
        }

        public boolean isPhotocode() {
            return groupId == PHOTOCODES;
        }
    }

    private final Images images;
    /** e.g. "http://127.0.0.1:8080/item/"; a zip is served at base + fileName + ".zip". */
    private final String zipBase;
    private final Map<String, Pack> packs = new LinkedHashMap<>();
    private final Gson gson = new Gson();

    ItemPacks(Images images, String zipBase) {
        this.images = images;
        this.zipBase = zipBase;
        Color red = new Color(0xE53935), orange = new Color(0xFB8C00), yellow = new Color(0xFDD835),
                green = new Color(0x43A047), blue = new Color(0x1E88E5), purple = new Color(0x8E24AA),
                pink = new Color(0xEC407A), grey = new Color(0x616161);

        Pack first = add(new Pack(FIRST_DAY, STAMPS, "Colorful Days", "firstpost01", 0,
                "A free pack for your first day: stamps, a speech bubble, a frame and a brush.", false));
        Zip z = new Zip(first.fileName);
        stamp(z, "1_stomp", "cday_circle", 200, 200, red, circle(200, 200));
        stamp(z, "1_stomp", "cday_star", 200, 200, yellow, star(200, 200));
        stamp(z, "1_stomp", "cday_square", 200, 200, blue, square(200, 200));
        stamp(z, "4_fukidashi", "cday_bubble", 240, 180, Color.WHITE, bubble(240, 180));
        frames(z, "cday", pink);
        brush(z, "cday_dot", green, 2);
        finish(first, z, red);

        Pack shapes = add(new Pack("101", STAMPS, "Shapes", "stamp01", 30,
                "Plain shapes in bright colours.", true));
        z = new Zip(shapes.fileName);
        stamp(z, "1_stomp", "shp_circle", 200, 200, orange, circle(200, 200));
        stamp(z, "1_stomp", "shp_triangle", 200, 200, green, triangle(200, 200));
        stamp(z, "1_stomp", "shp_diamond", 200, 200, purple, diamond(200, 200));
        stamp(z, "1_stomp", "shp_star", 200, 200, pink, star(200, 200));
        stamp(z, "4_fukidashi", "shp_bubble", 240, 180, yellow, bubble(240, 180));
        finish(shapes, z, orange);

        Pack brushes = add(new Pack("102", BRUSHES, "Sparkle Brush", "brush01", 20,
                "Draw with stars and dots.", false));
        z = new Zip(brushes.fileName);
        brush(z, "spk_star", yellow, 1);
        brush(z, "spk_dot", blue, 3);
        finish(brushes, z, yellow);

        Pack frames = add(new Pack("103", FRAMES, "Simple Frames", "frame01", 40,
                "Plain borders for every photo shape.", false));
        z = new Zip(frames.fileName);
        frames(z, "smp_blue", blue);
        frames(z, "smp_black", Color.BLACK);
        finish(frames, z, blue);

        Pack pop = add(new Pack("201", PHOTOCODES, "Pop", "photocode01", 30,
                "A pink frame, a star and the cinema look.", true));
        z = new Zip(pop.fileName);
        template(pop, z, pink, yellow, star(160, 160), "cinema");
        finish(pop, z, pink);

        Pack mono = add(new Pack("202", PHOTOCODES, "Mono", "photocode02", 150,
                "A grey frame, a circle and the sepia look.", false));
        z = new Zip(mono.fileName);
        template(mono, z, grey, Color.WHITE, circle(160, 160), "sepia");
        finish(mono, z, grey);
    }

    private Pack add(Pack p) {
        packs.put(p.itemseq, p);
        return p;
    }

    public Collection<Pack> all() {
        return packs.values();
    }

    /** The pack, or null when there is no such itemseq. */
    public Pack get(String itemseq) {
        return itemseq == null ? null : packs.get(itemseq);
    }

    /** The zip for a served name ("stamp01.zip"), or null. */
    public byte[] zip(String name) {
        for (Pack p : packs.values()) {
            if ((p.fileName + ".zip").equals(name)) return p.zip;
        }
        return null;
    }

    public String downloadUrl(Pack p) {
        return zipBase + p.fileName + ".zip";
    }

    public String iconUrl(Pack p) {
        return images.url(p.iconId);
    }

    public String trialUrl(Pack p) {
        return images.url(p.trialId);
    }

    public static String groupName(int groupId) {
        switch (groupId) {
            case STAMPS:
                return "Stamps";
            case BRUSHES:
                return "Brushes";
            case FRAMES:
                return "Frames";
            case PHOTOCODES:
                return "Photocodes";
            default:
                return "";
        }
    }

    /** "30 pt", or "Free". */
    public static String priceDisplay(Pack p) {
        return p.point == 0 ? "Free" : p.point + " pt";
    }

    /**
     * The item entry (protocol §3.9) read as ItemGroupDetail, ShopItem and UserItem;
     * is_downloaded tells whether the viewer owns the pack.
     */
    public JsonObject entry(Pack p, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("itemseq", p.itemseq);
        o.addProperty("item_group_id", p.groupId);
        o.addProperty("name", p.name);
        o.addProperty("comment", p.comment);
        o.addProperty("description", p.comment);
        o.addProperty("icon_url", iconUrl(p));
        o.addProperty("price_display", priceDisplay(p));
        o.addProperty("price", 0);
        o.addProperty("point", p.point);
        o.addProperty("is_downloaded", viewer != null && viewer.items.contains(p.itemseq));
        o.addProperty("brand_nm", "");
        o.addProperty("is_new", p.isNew);
        o.addProperty("is_sale", false);
        o.addProperty("is_recommend", false);
        o.addProperty("download_url", downloadUrl(p));
        o.addProperty("sdate", "");
        o.addProperty("edate", "");
        o.addProperty("item_web_url", "");
        o.addProperty("bgimage_url", "");
        o.addProperty("is_distribute", true);
        o.addProperty("is_delete", false);
        o.addProperty("item_id", p.fileName);
        o.addProperty("brand_icon_url", "");
        o.addProperty("brand_user_nm", "");
        o.addProperty("brand_userseq", "");
        o.addProperty("is_must_follow", false);
        o.addProperty("campaign_id", "");
        o.add("event", new JsonArray());
        return o;
    }

    /**
     * A photocode pack as the delivery list carries it (SnapeeTemplate without items): the app
     * shows it as "recommended" until a folder with that template_nm is on the device.
     */
    public JsonObject delivery(Pack p) {
        JsonObject o = new JsonObject();
        o.addProperty("template_nm", p.name);
        o.addProperty("itemseq", p.itemseq);
        o.addProperty("download_url", downloadUrl(p));
        for (int k = 0; k < 3; k++) o.addProperty("icon_" + k + "_url", images.url(p.templateIconIds[k]));
        o.addProperty("is_new", p.isNew);
        return o;
    }

    // ---- building the packs ----

    /** Entries of one zip, each under "<pack>/". */
    private static class Zip {
        final String root;
        final Map<String, byte[]> entries = new LinkedHashMap<>();

        Zip(String root) {
            this.root = root;
        }

        void put(String path, byte[] data) {
            entries.put(root + "/" + path, data);
        }

        byte[] bytes() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zos = new ZipOutputStream(out)) {
                for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                    zos.putNextEntry(new ZipEntry(e.getKey()));
                    zos.write(e.getValue());
                    zos.closeEntry();
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        }
    }

    /** Closes the pack: its zip, its icon, and the first item image as the shop's trial image. */
    private void finish(Pack p, Zip z, Color c) {
        p.zip = z.bytes();
        p.iconId = images.put(png(120, 120, c, new RoundRectangle2D.Float(8, 8, 104, 104, 28, 28), Color.WHITE,
                new Ellipse2D.Float(36, 36, 48, 48)));
        for (Map.Entry<String, byte[]> e : z.entries.entrySet()) {
            String k = e.getKey();
            if (k.contains("/1_item/") || (k.contains("/3_photocode/0/") && k.endsWith("stamp.png"))) {
                p.trialId = images.put(e.getValue());
                break;
            }
        }
        if (p.trialId == null) p.trialId = p.iconId;
    }

    /** A stamp (1_stomp or 4_fukidashi): the item and a half-size thumbnail. */
    private static void stamp(Zip z, String kind, String name, int w, int h, Color c, Shape s) {
        z.put("2_thumbnail/" + kind + "/" + name + "_thumb_dl.png", scaled(w, h, c, s, 2));
        z.put("1_item/" + kind + "/" + name + "_dl.png", png(w, h, c, s, null, null));
    }

    /** A frame for each size_kbn: a border of the snap's size. */
    private static void frames(Zip z, String name, Color c) {
        for (int k = 0; k < 3; k++) {
            int w = SIZES[k][0], h = SIZES[k][1];
            String base = FRAME_PREFIX[k] + name;
            z.put("2_thumbnail/3_frame/" + base + "_thumb_dl.png", frame(w / 5, h / 5, c, 6));
            z.put("1_item/3_frame/" + base + "_dl.png", frame(w, h, c, 30));
        }
    }

    /**
     * A brush: its thumbnail and the images it paints with, "<name>_dl" and "<name>_<n>_dl", all
     * without extension (see the class comment).
     */
    private static void brush(Zip z, String name, Color c, int variants) {
        z.put("2_thumbnail/2_brush/" + name + "_thumb_dl", png(80, 80, c, name.endsWith("star") ? star(80, 80) : circle(80, 80), null, null));
        for (int i = 0; i < variants; i++) {
            int size = 40 - i * 8;
            Shape s = name.endsWith("star") ? star(size, size) : circle(size, size);
            z.put("1_item/2_brush/" + name + (i == 0 ? "" : "_" + (i + 1)) + "_dl", png(size, size, c, s, null, null));
        }
    }

    /**
     * A photocode template for each size_kbn: a filter, a frame, then a stamp near the top left
     * (drawTemplate selects the last item when it is an image). Item positions are the top-left
     * corner in the snap's pixels; size is a percentage.
     */
    private void template(Pack p, Zip z, Color frameColor, Color stampColor, Shape stamp, String filter) {
        for (int k = 0; k < 3; k++) {
            int w = SIZES[k][0], h = SIZES[k][1];
            String dir = "3_photocode/" + k + "/";
            byte[] icon = png(w / 6, h / 6, frameColor, new RoundRectangle2D.Float(0, 0, w / 6f, h / 6f, 12, 12), stampColor,
                    new Ellipse2D.Float(w / 24f, h / 24f, w / 12f, h / 12f));
            z.put(dir + "icon", icon);
            p.templateIconIds[k] = images.put(icon);
            z.put(dir + "frame.png", frame(w, h, frameColor, 24));
            z.put(dir + "stamp.png", png(160, 160, stampColor, stamp, null, null));

            JsonObject t = new JsonObject();
            t.addProperty("template_nm", p.name);
            t.addProperty("itemseq", p.itemseq);
            t.addProperty("download_url", downloadUrl(p));
            t.addProperty("is_new", false);
            JsonArray items = new JsonArray();
            items.add(templateItem(6, filter, 100, 0, 0, 0));
            items.add(templateItem(3, "frame.png", 100, 0, 0, 0));
            items.add(templateItem(1, "stamp.png", 100, 15, 48, 48));
            t.add("items", items);
            z.put(dir + "item_manage.tpl", gson.toJson(t).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject templateItem(int kbn, String name, double size, double rot, double x, double y) {
        JsonObject o = new JsonObject();
        o.addProperty("item_kbn", kbn);
        o.addProperty("item_nm", name);
        o.addProperty("size", size);
        o.addProperty("rot", rot);
        o.addProperty("x", x);
        o.addProperty("y", y);
        return o;
    }

    // ---- drawing ----

    private static Shape circle(int w, int h) {
        return new Ellipse2D.Float(w * 0.05f, h * 0.05f, w * 0.9f, h * 0.9f);
    }

    private static Shape square(int w, int h) {
        return new RoundRectangle2D.Float(w * 0.1f, h * 0.1f, w * 0.8f, h * 0.8f, w * 0.15f, h * 0.15f);
    }

    private static Shape triangle(int w, int h) {
        return new Polygon(new int[] {w / 2, w * 19 / 20, w / 20}, new int[] {h / 20, h * 19 / 20, h * 19 / 20}, 3);
    }

    private static Shape diamond(int w, int h) {
        return new Polygon(new int[] {w / 2, w * 19 / 20, w / 2, w / 20}, new int[] {h / 20, h / 2, h * 19 / 20, h / 2}, 4);
    }

    private static Shape star(int w, int h) {
        int[] xs = new int[10], ys = new int[10];
        for (int i = 0; i < 10; i++) {
            double r = (i % 2 == 0 ? 0.47 : 0.2);
            double a = -Math.PI / 2 + i * Math.PI / 5;
            xs[i] = (int) Math.round(w / 2.0 + Math.cos(a) * r * w);
            ys[i] = (int) Math.round(h / 2.0 + Math.sin(a) * r * h);
        }
        return new Polygon(xs, ys, 10);
    }

    /** A speech bubble: a rounded box with a tail at the bottom left. */
    private static Shape bubble(int w, int h) {
        java.awt.geom.Area a = new java.awt.geom.Area(new RoundRectangle2D.Float(4, 4, w - 8, h * 0.72f, 40, 40));
        a.add(new java.awt.geom.Area(new Polygon(new int[] {w / 5, w * 2 / 5, w / 8}, new int[] {(int) (h * 0.7f), (int) (h * 0.7f), h - 4}, 3)));
        return a;
    }

    /** A transparent PNG with one filled shape (outlined in dark grey), and optionally a second on top. */
    private static byte[] png(int w, int h, Color c, Shape s, Color c2, Shape s2) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(c);
        g.fill(s);
        g.setColor(new Color(0x424242));
        g.setStroke(new BasicStroke(Math.max(1f, Math.min(w, h) / 60f)));
        g.draw(s);
        if (s2 != null) {
            g.setColor(c2);
            g.fill(s2);
        }
        g.dispose();
        return encode(img);
    }

    /** The shape drawn at full size, then scaled down by the factor. */
    private static byte[] scaled(int w, int h, Color c, Shape s, int factor) {
        BufferedImage img = new BufferedImage(w / factor, h / factor, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.scale(1.0 / factor, 1.0 / factor);
        g.setColor(c);
        g.fill(s);
        g.setColor(new Color(0x424242));
        g.setStroke(new BasicStroke(Math.max(1f, Math.min(w, h) / 60f)));
        g.draw(s);
        g.dispose();
        return encode(img);
    }

    /** A transparent PNG with a border of the given thickness. */
    private static byte[] frame(int w, int h, Color c, int thickness) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, thickness);
        g.fillRect(0, h - thickness, w, thickness);
        g.fillRect(0, 0, thickness, h);
        g.fillRect(w - thickness, 0, thickness, h);
        g.dispose();
        return encode(img);
    }

    private static byte[] encode(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The packs of one group (0 = all), in catalogue order. */
    public List<Pack> group(int groupId) {
        List<Pack> list = new ArrayList<>();
        for (Pack p : packs.values()) {
            if (groupId == 0 || p.groupId == groupId) list.add(p);
        }
        return list;
    }
}
