// Part of the stand-in for the app's backend: everything the server knows, in memory.
package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The shared state. Handlers run one at a time while the server holds this object's lock, so they
 * read and change these maps directly. An area that needs more adds a field here.
 */
public class State {
    /** By userseq, in sign-up order. */
    public final Map<String, User> users = new LinkedHashMap<>();
    /** authtoken → userseq. A user may hold several (one per login). */
    public final Map<String, String> tokens = new HashMap<>();
    /** By snapseq, in posting order. */
    public final Map<String, Snap> snaps = new LinkedHashMap<>();
    /** Events/categories by tagseq, in the Event shape (§3.4). */
    public final Map<String, JsonObject> events = new LinkedHashMap<>();
    /**
     * The newest app version code, as published; auth/initialize_part announces it as new_app
     * (999 asks for a forced update). null while none is published.
     */
    public String newApp;
    /** log/* calls as received: "path" plus the params. */
    public final List<Map<String, String>> logs = new ArrayList<>();
    /** News items of every user, oldest first (see {@link #addNews}, {@link #notice}). */
    public final List<News> news = new ArrayList<>();
    /** What the areas tell a new account (as news), run by auth/create and auth/sns/create. */
    public final List<Consumer<User>> welcome = new ArrayList<>();
    /**
     * The SNS accounts seen linked, by sns_id: the id the app sent on linking (the uid, else the
     * token) → the name on that SNS. Those no live account holds are the SNS friends who have not
     * joined (srch/friends/sns).
     */
    public final Map<Integer, Map<String, String>> snsSeen = new LinkedHashMap<>();
    /**
     * The point rules: a public snap (point id 40, announced by auth/initialize_part) and the
     * first icon; granted as they happen, with grant_point in that reply.
     */
    public static final int POINT_SNAP_POST = 10, POINT_FIRST_ICON = 20;

    private final Map<String, Integer> counters = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Next id of a kind ("user", "snap", "comment", ...): "1", "2", ... per kind. */
    public String next(String kind) {
        int n = counters.getOrDefault(kind, 0) + 1;
        counters.put(kind, n);
        return String.valueOf(n);
    }

    public User newUser() {
        User u = new User(next("user"));
        users.put(u.seq, u);
        return u;
    }

    /** A fresh authtoken for the user. */
    public String newToken(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        tokens.put(sb.toString(), u.seq);
        return sb.toString();
    }

    /**
     * The requester: the authtoken must be one this server gave out, for the user in
     * requestuserseq when that is sent (else 140); a withdrawn account gives 170.
     */
    public User auth(Req r) {
        String token = r.get("authtoken");
        String seq = token == null ? null : tokens.get(token);
        String requester = r.get("requestuserseq");
        if (seq == null || (requester != null && !requester.equals(seq))) throw new ApiError(140);
        User u = users.get(seq);
        if (u.withdrawn) throw new ApiError(170);
        return u;
    }

    /** A user by seq, or error 110 when unknown or withdrawn. */
    public User user(String seq) {
        User u = seq == null ? null : users.get(seq);
        if (u == null || u.withdrawn) throw new ApiError(110);
        return u;
    }

    /** The user holding this login id, withdrawn or not; null if none. */
    public User byUserId(String userId) {
        if (userId == null || userId.isEmpty()) return null;
        for (User u : users.values()) {
            if (userId.equals(u.userId)) return u;
        }
        return null;
    }

    public boolean follows(User a, User b) {
        return a != null && b != null && a.follows.contains(b.seq);
    }

    /** private_kbn: 0 public, 1 followers, 2 friends (both follow), 3 owner only. */
    public boolean canSee(User viewer, Snap s) {
        if (viewer != null && viewer.seq.equals(s.userSeq)) return true;
        User owner = users.get(s.userSeq);
        if (owner == null || owner.withdrawn) return false;
        switch (s.privateKbn) {
            case 0:
                return true;
            case 1:
                return follows(viewer, owner);
            case 2:
                return follows(viewer, owner) && follows(owner, viewer);
            default:
                return false;
        }
    }

    /** Snaps of one user that the viewer may see, newest first. */
    public List<Snap> snapsOf(User owner, User viewer) {
        List<Snap> list = new ArrayList<>();
        for (Snap s : snaps.values()) {
            if (s.userSeq.equals(owner.seq) && canSee(viewer, s)) list.add(0, s);
        }
        return list;
    }

    /**
     * The users the app can find through an SNS: the server has no friend lists of the SNS, so
     * every other live account linked to that sns_id counts, less those behind a block.
     */
    public List<User> linkedTo(int snsId, User me) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u != me && !u.withdrawn && u.sns.containsKey(snsId) && !blocked(me, u)) list.add(u);
        }
        return list;
    }

    /** Records the SNS account (its id as the app sent it, if any) as the link's, and as seen. */
    public void seen(User.Sns link, String id) {
        if (id == null) return;
        link.id = id;
        snsSeen.computeIfAbsent(link.snsId, k -> new LinkedHashMap<>()).put(id, link.name);
    }

    /** Whether a live account holds that SNS account now. */
    public boolean held(int snsId, String id) {
        for (User u : users.values()) {
            User.Sns link = u.sns.get(snsId);
            if (!u.withdrawn && link != null && id.equals(link.id)) return true;
        }
        return false;
    }

    /** Whether either of the two has blocked the other: their snaps are then hidden from each other. */
    public boolean blocked(User a, User b) {
        return a != null && b != null && (a.blocks.contains(b.seq) || b.blocks.contains(a.seq));
    }

    /** Whether a timeline or snap/read shows the snap to the viewer: visible and not behind a block. */
    public boolean shows(User viewer, Snap s) {
        return canSee(viewer, s) && !blocked(viewer, users.get(s.userSeq));
    }

    /** Snaps carrying the tag (without '#') that the viewer is shown, newest first. */
    public List<Snap> tagged(String tag, User viewer) {
        List<Snap> list = new ArrayList<>();
        for (Snap s : snaps.values()) {
            if (s.hashtags.contains(tag) && shows(viewer, s)) list.add(0, s);
        }
        return list;
    }

    /**
     * Makes a news item (§3.7) for {@code to} about what {@code from} did: newsId 10 followed
     * you, 40 commented on your snap, 50 pushed your snap (feelingId), 90 replied to your
     * comment. snap and comment may be null where they do not apply (10). Nothing is made for
     * one's own doing or when {@code to} turned that kind of news off (is_news_follower,
     * is_news_comment, is_news_recommend for pushes).
     */
    public void addNews(User to, int newsId, User from, Snap snap, Comment comment, int feelingId) {
        if (to == null || from == null || to.seq.equals(from.seq)) return;
        String flag = newsId == 10 ? "is_news_follower" : newsId == 50 ? "is_news_recommend" : "is_news_comment";
        if (!to.notify.getOrDefault(flag, true)) return;
        News n = new News(Integer.parseInt(next("news")), to.seq, newsId, from.seq);
        if (snap != null) n.snapSeq = snap.seq;
        if (comment != null) {
            n.commentSeq = comment.seq;
            n.text = comment.text == null ? "" : comment.text;
        }
        n.feelingId = feelingId;
        news.add(n);
    }

    /**
     * Makes a news item of the server's own (no user did it): 0 a notice, 110 a pack, 210/215 an
     * event, 310/320 a snap listed by an event, 800 a message with a link. The caller puts the
     * fields its kind reads in {@link News#fields}.
     */
    public News notice(User to, int newsId, String text) {
        News n = new News(Integer.parseInt(next("news")), to.seq, newsId, null);
        n.text = text;
        news.add(n);
        return n;
    }
}
