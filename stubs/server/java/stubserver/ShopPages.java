// Part of the stand-in for the app's backend: the shop's web pages and the packs' zip downloads.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The shop tab's WebView loads {@code <base>shop/?userseq=…&authtoken=…&…}, optionally with
 * {@code &mode=detail&itemseq=…} or {@code &mode=group&item_group_id=…}. These are plain HTML pages
 * computed from the packs and the user's points and packs. Their links use the app's own scheme
 * (the fragment reads the text after the last "action=", split at ","):
 * {@code action=item,itemid=<itemseq>}, {@code action=category,itemid=<item_group_id>},
 * {@code action=trial,image_url=<url>} and {@code action=download,itemid=<itemseq>,download_url=<zip>};
 * the app then calls item/palette/create (points are spent there) and fetches the zip. Pages are
 * GET requests outside the API, so they take the state lock themselves.
 * <p>
 * The zips are served at {@code /item/<pack>.zip}, the path the first-day pack's fixed address
 * uses too.
 */
class ShopPages {
    private final Server srv;
    private final ItemPacks packs;

    ShopPages(Server srv, ItemPacks packs) {
        this.srv = srv;
        this.packs = packs;
    }

    void register() {
        srv.context("/v2/shop/", this::shop);
        srv.context("/item/", this::zip);
    }

    private void zip(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/item/".length());
            byte[] b = packs.zip(name);
            if (b == null) send(ex, 404, "text/plain; charset=UTF-8", new byte[0]);
            else send(ex, 200, "application/zip", b);
        } finally {
            ex.close();
        }
    }

    private void shop(HttpExchange ex) throws IOException {
        try {
            String query = ex.getRequestURI().getRawQuery();
            Req r = new Req(srv, "shop", query, null, new byte[0]);
            String html;
            synchronized (srv.state) {
                User u;
                try {
                    u = srv.state.auth(r);
                } catch (ApiError e) {
                    u = null;
                }
                if (u == null) {
                    html = page("Shop", "<p class=\"note\">Please log in to use the shop.</p>");
                } else {
                    String top = "?" + userQuery(query);
                    String mode = r.get("mode", "");
                    if (mode.equals("detail")) html = detail(u, packs.get(r.get("itemseq")), top);
                    else if (mode.equals("group")) html = group(u, r.getInt("item_group_id", 0), top);
                    else html = top(u, top);
                }
            }
            send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The query without the page's own keys: the link back to the shop's top keeps the user fields. */
    private static String userQuery(String query) {
        StringBuilder sb = new StringBuilder();
        if (query == null) return "";
        for (String pair : query.split("&")) {
            String key = pair.contains("=") ? pair.substring(0, pair.indexOf('=')) : pair;
            if (key.isEmpty() || key.equals("mode") || key.equals("itemseq") || key.equals("item_group_id")) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(pair);
        }
        return sb.toString();
    }

    /** Top: the user's points, the groups, then every pack. */
    private String top(User u, String top) {
        StringBuilder b = new StringBuilder();
        b.append(header(u, top));
        b.append("<h2>Categories</h2><ul class=\"groups\">");
        for (int g : new int[] {ItemPacks.STAMPS, ItemPacks.BRUSHES, ItemPacks.FRAMES, ItemPacks.PHOTOCODES}) {
            b.append("<li><a href=\"?action=category,itemid=").append(g).append("\">")
                    .append(esc(ItemPacks.groupName(g))).append("</a></li>");
        }
        b.append("</ul><h2>All packs</h2>");
        for (ItemPacks.Pack p : packs.group(0)) b.append(row(u, p));
        return page("Shop", b.toString());
    }

    /** One group's packs (0: all of them); an unknown group has none. */
    private String group(User u, int groupId, String top) {
        StringBuilder b = new StringBuilder();
        b.append(header(u, top));
        String name = ItemPacks.groupName(groupId);
        b.append("<h2>").append(esc(name.isEmpty() ? "Packs" : name)).append("</h2>");
        int n = 0;
        for (ItemPacks.Pack p : packs.group(groupId)) {
            b.append(row(u, p));
            n++;
        }
        if (n == 0) b.append("<p class=\"note\">No packs here.</p>");
        return page(name.isEmpty() ? "Shop" : name, b.toString());
    }

    /** A pack's page: what it is, its price, "try" and "get" (or "download again" once got). */
    private String detail(User u, ItemPacks.Pack p, String top) {
        StringBuilder b = new StringBuilder();
        b.append(header(u, top));
        if (p == null) {
            b.append("<p class=\"note\">This pack is not in the shop.</p>");
            return page("Shop", b.toString());
        }
        boolean owned = u.items.contains(p.itemseq);
        b.append("<div class=\"detail\"><img src=\"").append(esc(packs.iconUrl(p))).append("\" width=\"160\" height=\"160\">")
                .append("<h2>").append(esc(p.name)).append("</h2>")
                .append("<p class=\"group\"><a href=\"?action=category,itemid=").append(p.groupId).append("\">")
                .append(esc(ItemPacks.groupName(p.groupId))).append("</a></p>")
                .append("<p>").append(esc(p.comment)).append("</p>")
                .append("<p class=\"price\">").append(esc(ItemPacks.priceDisplay(p))).append("</p>");
        if (owned) {
            b.append("<p class=\"note\">You have this pack.</p>");
        } else if (u.points < p.point) {
            b.append("<p class=\"note\">You need ").append(p.point - u.points).append(" more pt.</p>");
        }
        b.append("<p><a class=\"button\" href=\"?action=trial,image_url=").append(esc(packs.trialUrl(p))).append("\">Try it</a> ")
                .append("<a class=\"button\" href=\"?action=download,itemid=").append(p.itemseq)
                .append(",download_url=").append(esc(packs.downloadUrl(p))).append("\">")
                .append(owned ? "Download again" : p.point == 0 ? "Get it free" : "Get for " + p.point + " pt")
                .append("</a></p></div>");
        return page(p.name, b.toString());
    }

    private static String header(User u, String top) {
        return "<header><a href=\"" + esc(top) + "\">Shop</a><span class=\"points\">" + u.points + " pt</span></header>";
    }

    private String row(User u, ItemPacks.Pack p) {
        return "<a class=\"pack\" href=\"?action=item,itemid=" + p.itemseq + "\"><img src=\"" + esc(packs.iconUrl(p))
                + "\" width=\"96\" height=\"96\"><span><b>" + esc(p.name) + "</b>" + (p.isNew ? " <i>NEW</i>" : "")
                + "<br>" + esc(ItemPacks.groupName(p.groupId)) + " &middot; " + esc(ItemPacks.priceDisplay(p))
                + (u.items.contains(p.itemseq) ? " &middot; Owned" : "") + "</span></a>";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=640\">"
                + "<title>" + esc(title) + "</title><style>"
                + "body{margin:0;width:640px;font-family:sans-serif;font-size:26px;color:#333}"
                + "header{background:#ec407a;padding:20px;overflow:hidden}header a{color:#fff;font-weight:bold;text-decoration:none}"
                + ".points{float:right;color:#fff}h2{margin:20px}ul.groups{margin:0 20px;padding:0;list-style:none}"
                + "ul.groups li{display:inline-block;margin:0 16px 16px 0}a{color:#d81b60}"
                + "a.pack{display:block;padding:12px 20px;border-bottom:1px solid #eee;color:#333;text-decoration:none;overflow:hidden}"
                + "a.pack img{float:left;margin-right:20px}.detail{padding:20px}.price{font-weight:bold}"
                + ".note{margin:20px;color:#888}a.button{display:inline-block;padding:14px 28px;margin:0 12px 12px 0;"
                + "background:#ec407a;color:#fff;border-radius:8px;text-decoration:none}"
                + "</style></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }
}
