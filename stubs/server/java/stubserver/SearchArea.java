// Part of the stand-in for the app's backend: search, hashtags, categories and events (protocol §4.6).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * srch/*, user/hashtag/read_list and snap/category/*. The events and channels are the server's
 * own data, made at start: two events snaps can be posted to, the new-snaps channel and an
 * official channel. The event timelines themselves (tmln/genre ... tmln/popular) are in
 * {@link SnapArea}.
 */
public class SearchArea implements Area {
    /** Rows a search list sends a page when the app asks for no limit (Srch.LIMIT). */
    private static final int LIMIT = 20;

    private Server srv;
    private State st;
    /** Party title → the tagseqs of its events, as snap/category/read_list groups them. */
    private final Map<String, List<String>> parties = new LinkedHashMap<>();

    @Override
    public void register(Server s) {
        srv = s;
        st = s.state;
        seed();
        st.welcome.add(this::welcome);
        s.context("/event/", this::page);
        s.on("srch/usernm_like", this::usernmLike);
        s.on("srch/recommend", this::recommend);
        s.on("srch/hashtag", this::hashtag);
        s.on("srch/friends/sns", this::friendsSns);
        s.on("user/hashtag/read_list", this::userHashtags);
        s.on("snap/category/read_list", this::categoryReadList);
        s.on("snap/category/read_post_list", this::categoryReadPostList);
        s.on("snap/category/read_info", this::categoryReadInfo);
        s.on("snap/category/read_user_list", this::categoryReadUserList);
    }

    /**
     * The events at start. The category tab shows events two to a row and drops an odd last one,
     * so each party holds two.
     */
    private void seed() {
        event("Events", "Food", 0, 0, "Show us what you eat today. Post your snap to Food.");
        event("Events", "Sky", 1, 0, "Look up! Post your best sky snap to this event.");
        event("Channels", "New snaps", 3, 0, "The newest snaps from everyone.");
        event("Channels", "Official", 5, 1, "Snaps from official accounts.");
    }

    /**
     * What a new account is told of the events: news 210 for each one open to posts, 215 (a
     * popup with its banner and text) for each channel, and a message (800) with the newest
     * event's page about it.
     */
    private void welcome(User u) {
        JsonObject newest = null;
        for (JsonObject e : st.events.values()) {
            boolean posts = e.get("event_kbn").getAsInt() <= 2;
            String name = e.get("name").getAsString();
            News n = st.notice(u, posts ? 210 : 215, posts ? name : name + " is now open for entries.");
            for (String k : new String[] {"tagseq", "event_kbn"}) n.fields.add(k, e.get(k));
            n.fields.add("url", e.get("bnr_url"));
            if (!posts) n.fields.add("description", e.get("post_text"));
            if (posts) newest = e;
        }
        if (newest != null) {
            News n = st.notice(u, 800, newest.get("post_text").getAsString());
            n.fields.add("link_url", newest.get("link_url"));
        }
    }

    private void event(String party, String name, int eventKbn, int officialKbn, String postText) {
        String tagseq = st.next("event");
        String banner = srv.images.url(srv.images.putPlain(320));
        String web = "http://127.0.0.1:" + srv.port() + "/event/" + tagseq + "/";
        JsonObject e = new JsonObject();
        e.addProperty("name", name);
        e.addProperty("post_text", postText);
        e.addProperty("post_url", banner);
        e.addProperty("tagseq", tagseq);
        e.addProperty("event_kbn", eventKbn);
        e.addProperty("official_kbn", officialKbn);
        e.addProperty("bnr_url", banner);
        e.addProperty("tmln_web_url", web);
        e.addProperty("tw_text", name);
        e.addProperty("fb_text", name);
        e.addProperty("link_nm", "About " + name);
        e.addProperty("link_url", web + "about/");
        e.addProperty("user_url", banner);
        st.events.put(tagseq, e);
        parties.computeIfAbsent(party, k -> new ArrayList<>()).add(tagseq);
    }

    /**
     * The event pages the app shows in a WebView (an event's tmln_web_url, with ?country=xx):
     * /event/<tagseq>/ the header, /event/<tagseq>/popup/ the share popup it opens and
     * /event/<tagseq>/about/ its link_url. Their links use the app's "action=...,itemid=..."
     * form; the header offers what the event has: posting to it (event_kbn 0-2), the popup, the
     * share menu, the two list views, the shop, the pages of its official users (event_kbn 5)
     * and its link.
     */
    private void page(HttpExchange ex) throws IOException {
        try {
            String[] parts = ex.getRequestURI().getPath().substring("/event/".length()).split("/");
            String html;
            synchronized (st) {
                JsonObject e = parts.length > 0 ? st.events.get(parts[0]) : null;
                html = e == null ? null : parts.length == 1 ? header(e) : "popup".equals(parts[1]) ? popup(e)
                        : "about".equals(parts[1]) ? "<p>" + e.get("post_text").getAsString() + "</p>" : null;
            }
            byte[] body = ("<html><body>" + (html == null ? "" : html) + "</body></html>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            ex.sendResponseHeaders(html == null ? 404 : 200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } finally {
            ex.close();
        }
    }

    /** A link the app's WebViewClient turns into a screen. */
    private static String link(JsonObject e, String action, String itemid, String text) {
        String href = "/event/" + e.get("tagseq").getAsString() + "/action=" + action + (itemid == null ? "" : ",itemid=" + itemid);
        return "<p><a href=\"" + href + "\">" + text + "</a></p>";
    }

    private String header(JsonObject e) {
        StringBuilder sb = new StringBuilder("<h3>" + e.get("name").getAsString() + "</h3><p>" + e.get("post_text").getAsString() + "</p>");
        String tagseq = e.get("tagseq").getAsString();
        int kbn = e.get("event_kbn").getAsInt();
        if (kbn <= 2) sb.append(link(e, "post", null, "Post a snap"));
        sb.append(link(e, "popup", "http://127.0.0.1:" + srv.port() + "/event/" + tagseq + "/popup/", "Share"));
        sb.append(link(e, "post_sns", "0", "Share on..."));
        sb.append(link(e, "change_list", "0", "List")).append(link(e, "change_list", "1", "Grid"));
        sb.append(link(e, "shopeee", null, "Shop"));
        if (kbn == 5) {
            int officialKbn = e.get("official_kbn").getAsInt();
            for (User u : st.users.values()) {
                if (!u.withdrawn && officialKbn != 0 && u.officialKbn == officialKbn) sb.append(link(e, "officialuser", u.seq, u.name));
            }
        }
        sb.append(link(e, "url", e.get("link_url").getAsString(), e.get("link_nm").getAsString()));
        return sb.toString();
    }

    private String popup(JsonObject e) {
        StringBuilder sb = new StringBuilder("<h3>" + e.get("name").getAsString() + "</h3>");
        if (e.get("event_kbn").getAsInt() <= 2) sb.append(link(e, "post", null, "Post a snap"));
        sb.append(link(e, "post_sns", "10", "Twitter")).append(link(e, "post_sns", "30", "Facebook"));
        sb.append(link(e, "url", e.get("link_url").getAsString(), e.get("link_nm").getAsString()));
        return sb.toString();
    }

    /** srch/usernm_like: users whose nickname contains the word (any case). */
    private JsonObject usernmLike(Req r) {
        User me = r.user();
        String word = r.get("user_nm", "").trim().toLowerCase();
        List<JsonObject> list = new ArrayList<>();
        for (User u : st.users.values()) {
            if (u.withdrawn || st.blocked(me, u)) continue;
            if (u.name.toLowerCase().contains(word)) list.add(srv.shapes.userRow(u, me));
        }
        return Shapes.page(list, r, LIMIT);
    }

    /**
     * srch/recommend: official companies (user_official_kbn 1) as "enterprices", talents (2),
     * and as "pops" the popular ones (3) followed by the most followed users who have posted; at
     * most 10 each, never the requester.
     */
    private JsonObject recommend(Req r) {
        User me = r.user();
        JsonArray enterprices = new JsonArray(), talents = new JsonArray(), pops = new JsonArray();
        List<User> popular = new ArrayList<>();
        for (User u : st.users.values()) {
            if (u == me || u.withdrawn || st.blocked(me, u)) continue;
            if (u.officialKbn == 1 && enterprices.size() < 10) enterprices.add(SocialArea.recommendUser(srv, st, u, me));
            if (u.officialKbn == 2 && talents.size() < 10) talents.add(SocialArea.recommendUser(srv, st, u, me));
            if (u.officialKbn == 3 || (u.officialKbn == 0 && !st.snapsOf(u, me).isEmpty())) popular.add(u);
        }
        Map<String, Integer> followers = new LinkedHashMap<>();
        for (User u : popular) followers.put(u.seq, 0);
        for (User u : st.users.values()) {
            if (u.withdrawn) continue;
            for (String f : u.follows) {
                if (followers.containsKey(f)) followers.merge(f, 1, Integer::sum);
            }
        }
        popular.sort((a, b) -> a.officialKbn != b.officialKbn ? b.officialKbn - a.officialKbn
                : followers.get(b.seq) - followers.get(a.seq));
        for (int i = 0; i < popular.size() && i < 10; i++) pops.add(SocialArea.recommendUser(srv, st, popular.get(i), me));
        JsonObject o = new JsonObject();
        o.add("enterprices", enterprices);
        o.add("talents", talents);
        o.add("pops", pops);
        return o;
    }

    /** A tag as the app sends it in a search: without '#' and spaces. */
    private static String word(String t) {
        return t.replace("#", "").replace(" ", "");
    }

    /** Tag (§3.8). */
    private static JsonObject tag(String tag, int cnt) {
        JsonObject o = new JsonObject();
        o.addProperty("hashtag", tag);
        o.addProperty("name", tag);
        o.addProperty("cnt", cnt);
        return o;
    }

    /** Each tag of the snaps with how many of them carry it, in first-seen order. */
    private static Map<String, Integer> count(List<Snap> snaps) {
        Map<String, Integer> count = new LinkedHashMap<>();
        for (Snap s : snaps) {
            for (String t : s.hashtags) count.merge(t, 1, Integer::sum);
        }
        return count;
    }

    /**
     * srch/hashtag: the tags containing the word (any case) on snaps the requester is shown, most
     * used first. (The app keeps the last searches itself and shows them for an empty word.)
     */
    private JsonObject hashtag(Req r) {
        User me = r.user();
        String word = word(r.get("hashtag", "")).toLowerCase();
        List<Snap> shown = new ArrayList<>();
        for (Snap s : st.snaps.values()) {
            if (st.shows(me, s)) shown.add(0, s);
        }
        List<Map.Entry<String, Integer>> tags = new ArrayList<>();
        for (Map.Entry<String, Integer> e : count(shown).entrySet()) {
            if (e.getKey().toLowerCase().contains(word)) tags.add(e);
        }
        tags.sort((a, b) -> b.getValue() - a.getValue());
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : tags) list.add(tag(e.getKey(), e.getValue()));
        return Shapes.page(list, r, LIMIT);
    }

    /** user/hashtag/read_list: the target's tags on snaps the requester is shown, latest used first. */
    private JsonObject userHashtags(Req r) {
        User me = r.user();
        User target = r.has("target_userseq") ? st.user(r.get("target_userseq")) : me;
        List<Snap> shown = new ArrayList<>();
        for (Snap s : st.snapsOf(target, me)) {
            if (st.shows(me, s)) shown.add(s);
        }
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : count(shown).entrySet()) list.add(tag(e.getKey(), e.getValue()));
        return Shapes.page(list, r, LIMIT);
    }

    /**
     * srch/friends/sns: the accounts linked to the same SNS ({@link State#linkedTo}) as joined
     * friends; as not joined, the SNS accounts seen linked that no account holds now
     * ({@link State#snsSeen}): user_id their id, user_nm their name there, is_invite whether the
     * requester invited them (user/sns/invite). The invite code is the requester's userseq.
     */
    private JsonObject friendsSns(Req r) {
        User me = r.user();
        int snsId = r.getInt("sns_id", 0);
        JsonArray friends = new JsonArray();
        for (User u : st.linkedTo(snsId, me)) friends.add(srv.shapes.userRow(u, me));
        JsonObject joined = new JsonObject();
        joined.add("entities", friends);
        JsonArray others = new JsonArray();
        User.Sns mine = me.sns.get(snsId);
        for (Map.Entry<String, String> e : st.snsSeen.getOrDefault(snsId, Map.of()).entrySet()) {
            if (st.held(snsId, e.getKey())) continue;
            JsonObject o = new JsonObject();
            o.addProperty("user_id", e.getKey());
            o.addProperty("user_nm", e.getValue());
            o.addProperty("user_sns_nm", e.getValue());
            o.addProperty("is_invite", mine != null && mine.invited.containsKey(e.getKey()));
            others.add(o);
        }
        JsonObject notJoined = new JsonObject();
        notJoined.add("entities", others);
        JsonObject o = new JsonObject();
        o.addProperty("invite_cd", me.seq);
        o.add("joined_friends", joined);
        o.add("no_joined_friends", notJoined);
        return o;
    }

    /** snap/category/read_list: every event by party, {"entities":[{"title","entities":[Event]}]}. */
    private JsonObject categoryReadList(Req r) {
        r.user();
        JsonArray list = new JsonArray();
        for (Map.Entry<String, List<String>> p : parties.entrySet()) {
            JsonArray events = new JsonArray();
            for (String tagseq : p.getValue()) events.add(st.events.get(tagseq));
            JsonObject party = new JsonObject();
            party.addProperty("title", p.getKey());
            party.add("entities", events);
            list.add(party);
        }
        JsonObject o = new JsonObject();
        o.add("entities", list);
        return o;
    }

    /** snap/category/read_post_list: the events a snap can be posted to (event_kbn 0–2). */
    private JsonObject categoryReadPostList(Req r) {
        r.user();
        JsonArray list = new JsonArray();
        for (JsonObject e : st.events.values()) {
            if (e.get("event_kbn").getAsInt() <= 2) list.add(e);
        }
        JsonObject o = new JsonObject();
        o.add("entities", list);
        return o;
    }

    /** snap/category/read_info: one Event at the top level; 110 when there is no such tagseq. */
    private JsonObject categoryReadInfo(Req r) {
        r.user();
        JsonObject e = st.events.get(r.get("tagseq", ""));
        if (e == null) throw new ApiError(110);
        return e;
    }

    /**
     * snap/category/read_user_list: who takes part in an event page, latest poster first: for
     * event_kbn 0–2 those who posted to tagseq, 3 those who posted, 4 the owners of snaps the
     * followed users pushed, 5 the official users of official_kbn. Official users among them
     * are "stars"; the one whose snaps here got the most pushes is the "pickups" header with
     * those snaps. stars and pickups come with the first page only.
     */
    private JsonObject categoryReadUserList(Req r) {
        User me = r.user();
        int kbn = r.getInt("event_kbn", 0);
        String tagseq = r.get("tagseq", "");
        int officialKbn = r.getInt("official_kbn", 0);
        Map<String, List<Snap>> byUser = new LinkedHashMap<>();
        List<Snap> all = new ArrayList<>(st.snaps.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Snap s = all.get(i);
            if (!st.shows(me, s)) continue;
            User owner = st.users.get(s.userSeq);
            boolean in;
            switch (kbn) {
                case 0:
                case 1:
                case 2:
                    in = tagseq.equals(s.tagseq);
                    break;
                case 3:
                    in = true;
                    break;
                case 4:
                    in = false;
                    for (String p : s.pushes.keySet()) in |= me.follows.contains(p);
                    break;
                case 5:
                    in = officialKbn != 0 && owner.officialKbn == officialKbn;
                    break;
                default:
                    in = false;
            }
            if (in) byUser.computeIfAbsent(s.userSeq, k -> new ArrayList<>()).add(s);
        }
        if (kbn == 5 && officialKbn != 0) {
            for (User u : st.users.values()) {
                if (!u.withdrawn && u.officialKbn == officialKbn && !st.blocked(me, u)) {
                    byUser.computeIfAbsent(u.seq, k -> new ArrayList<>());
                }
            }
        }
        JsonArray stars = new JsonArray();
        List<JsonObject> entities = new ArrayList<>();
        User pick = null;
        int most = 0;
        for (Map.Entry<String, List<Snap>> e : byUser.entrySet()) {
            User u = st.users.get(e.getKey());
            if (kbn != 5 && u.officialKbn != 0) stars.add(srv.shapes.userRow(u, me));
            else entities.add(srv.shapes.userRow(u, me));
            int pushes = 0;
            for (Snap s : e.getValue()) pushes += s.pushes.size();
            if (pushes > most) {
                most = pushes;
                pick = u;
            }
        }
        JsonObject o = Shapes.page(entities, r, LIMIT);
        if (!r.has("cursor")) {
            JsonArray pickups = new JsonArray();
            if (pick != null) pickups.add(SocialArea.recommendUser(srv, pick, me, byUser.get(pick.seq)));
            o.add("stars", stars);
            o.add("pickups", pickups);
        }
        return o;
    }
}
