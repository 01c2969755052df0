// Part of the stand-in for the app's backend: follows, blocks and the user lists (protocol §4.3).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * user/follow/*, user/block/*, user/read_official. Besides the company account ({@link
 * BusinessArea}) the server starts with one talent, user_official_kbn 2 ("Star talent", login id
 * {@value #TALENT_ID}, password {@value #TALENT_PASSWORD}), whose board shows a cover.
 */
public class SocialArea implements Area {
    /** Login of the talent account the server starts with. */
    public static final String TALENT_ID = "talent", TALENT_PASSWORD = "talent";
    /** Rows a user list sends a page when the app asks for no limit. */
    private static final int LIMIT = 20;

    private Server srv;
    private State st;

    @Override
    public void register(Server s) {
        srv = s;
        st = s.state;
        User talent = st.newUser();
        talent.name = "Star talent";
        talent.userId = TALENT_ID;
        talent.password = TALENT_PASSWORD;
        talent.officialKbn = 2;
        s.on("user/follow/create", this::followCreate);
        s.on("user/follow/delete", this::followDelete);
        s.on("user/follow/create_all", this::followCreateAll);
        s.on("user/follow/read_follows", this::readFollows);
        s.on("user/follow/read_followers", this::readFollowers);
        s.on("user/follow/read_pick_user", this::readPickUser);
        s.on("user/block/create", this::blockCreate);
        s.on("user/block/delete", this::blockDelete);
        s.on("user/block/read", this::blockRead);
        s.on("user/read_official", this::readOfficial);
    }

    /** The target_userseq of a request (the requester when none is sent); 110 when unknown. */
    private User target(Req r, User me) {
        return r.has("target_userseq") ? st.user(r.get("target_userseq")) : me;
    }

    /** Follows and makes news 10 for the target, once per new follow. */
    private void follow(User me, User target) {
        if (me == target) return;
        if (me.follows.add(target.seq)) st.addNews(target, 10, me, null, null, 0);
    }

    /** user/follow/create: 110 when the target is unknown or withdrawn. */
    private JsonObject followCreate(Req r) {
        User me = r.user();
        follow(me, st.user(r.get("target_userseq")));
        return Shapes.result(true);
    }

    /** user/follow/delete. */
    private JsonObject followDelete(Req r) {
        User me = r.user();
        User target = st.user(r.get("target_userseq"));
        me.follows.remove(target.seq);
        return Shapes.result(true);
    }

    /**
     * user/follow/create_all ("follow all" SNS friends): the friends of srch/friends/sns
     * ({@link State#linkedTo}) are followed. Twitter also sends the login ids of the rows listed
     * ("a,,b,"), where a friend made through an SNS has an empty one; then those friends are
     * followed whose login id, empty or not, is in it.
     */
    private JsonObject followCreateAll(Req r) {
        User me = r.user();
        String idlist = r.get("idlist");
        List<String> ids = idlist == null ? null : Arrays.asList(idlist.replaceAll(",$", "").split(",", -1));
        for (User u : st.linkedTo(r.getInt("sns_id", 0), me)) {
            if (ids == null || ids.contains(u.userId)) follow(me, u);
        }
        return Shapes.result(true);
    }

    /** UserRows of users by seq (withdrawn ones left out), in the order given. */
    private List<JsonObject> rows(List<String> seqs, User me) {
        List<JsonObject> list = new ArrayList<>();
        for (String seq : seqs) {
            User u = st.users.get(seq);
            if (u != null && !u.withdrawn) list.add(srv.shapes.userRow(u, me));
        }
        return list;
    }

    /** user/follow/read_follows: whom the target follows, latest follow first. */
    private JsonObject readFollows(Req r) {
        User me = r.user();
        List<String> seqs = new ArrayList<>(target(r, me).follows);
        Collections.reverse(seqs);
        return Shapes.page(rows(seqs, me), r, LIMIT);
    }

    /** user/follow/read_followers: who follows the target, latest sign-up first. */
    private JsonObject readFollowers(Req r) {
        User me = r.user();
        User target = target(r, me);
        List<String> seqs = new ArrayList<>();
        for (User u : st.users.values()) {
            if (u.follows.contains(target.seq)) seqs.add(0, u.seq);
        }
        return Shapes.page(rows(seqs, me), r, LIMIT);
    }

    /** Live users other than me that I neither follow nor have a block with. */
    private List<User> candidates(User me) {
        List<User> list = new ArrayList<>();
        for (User u : st.users.values()) {
            if (u == me || u.withdrawn || me.follows.contains(u.seq) || st.blocked(me, u)) continue;
            list.add(u);
        }
        return list;
    }

    private int followers(User target) {
        int n = 0;
        for (User u : st.users.values()) {
            if (!u.withdrawn && u.follows.contains(target.seq)) n++;
        }
        return n;
    }

    /**
     * user/follow/read_pick_user: one user to suggest, at the top level. First someone who follows
     * me and whom I do not follow back (recommend_kbn 200), else someone followed by a user I
     * follow (3, hub_userseq = that user), else the most followed user who has posted (0).
     * {"userseq":"0"} when there is nobody.
     */
    private JsonObject readPickUser(Req r) {
        User me = r.user();
        List<User> candidates = candidates(me);
        User pick = null, hub = null;
        int kbn = 0;
        String text = "";
        for (User u : candidates) {
            if (u.follows.contains(me.seq)) {
                pick = u;
                kbn = 200;
                text = u.name + " follows you. Follow back?";
                break;
            }
        }
        if (pick == null) {
            outer:
            for (String f : me.follows) {
                User friend = st.users.get(f);
                if (friend == null || friend.withdrawn) continue;
                for (User u : candidates) {
                    if (friend.follows.contains(u.seq)) {
                        pick = u;
                        hub = friend;
                        kbn = 3;
                        text = "Followed by " + friend.name + ".";
                        break outer;
                    }
                }
            }
        }
        if (pick == null) {
            int best = -1;
            for (User u : candidates) {
                if (st.snapsOf(u, me).isEmpty()) continue;
                int n = followers(u);
                if (n > best) {
                    best = n;
                    pick = u;
                }
            }
            if (pick != null) text = "Popular on the app.";
        }
        if (pick == null) {
            JsonObject o = new JsonObject();
            o.addProperty("userseq", "0");
            return o;
        }
        JsonObject o = srv.shapes.userRow(pick, me);
        o.addProperty("is_favorite", false);
        o.addProperty("text", text);
        o.addProperty("recommend_kbn", kbn);
        o.addProperty("hub_userseq", hub == null ? "" : hub.seq);
        o.addProperty("tagseq", "");
        o.addProperty("hashtag", "");
        return o;
    }

    /** user/block/create: the two then see neither the other's snaps nor news from the other. */
    private JsonObject blockCreate(Req r) {
        User me = r.user();
        User target = st.user(r.get("target_userseq"));
        if (target != me) me.blocks.add(target.seq);
        return Shapes.result(true);
    }

    /** user/block/delete. */
    private JsonObject blockDelete(Req r) {
        User me = r.user();
        me.blocks.remove(r.get("target_userseq", ""));
        return Shapes.result(true);
    }

    /** user/block/read: the users I blocked, latest first. */
    private JsonObject blockRead(Req r) {
        User me = r.user();
        List<String> seqs = new ArrayList<>(me.blocks);
        Collections.reverse(seqs);
        return Shapes.page(rows(seqs, me), r, LIMIT);
    }

    /** user/read_official: RecommendUsers of official_kbn, each with its newest snaps. */
    private JsonObject readOfficial(Req r) {
        User me = r.user();
        int kbn = r.getInt("official_kbn", 0);
        List<JsonObject> list = new ArrayList<>();
        for (User u : st.users.values()) {
            if (u.withdrawn || kbn == 0 || u.officialKbn != kbn || st.blocked(me, u)) continue;
            list.add(recommendUser(srv, st, u, me));
        }
        return Shapes.page(list, r, LIMIT);
    }

    /** RecommendUser (§3.5): a UserRow with up to 4 of the user's newest snaps the viewer is shown. */
    static JsonObject recommendUser(Server srv, State st, User u, User viewer) {
        List<Snap> snaps = new ArrayList<>();
        for (Snap s : st.snapsOf(u, viewer)) {
            if (st.shows(viewer, s)) snaps.add(s);
        }
        return recommendUser(srv, u, viewer, snaps);
    }

    /** RecommendUser with the first 4 of the given snaps. */
    static JsonObject recommendUser(Server srv, User u, User viewer, List<Snap> snaps) {
        JsonObject o = srv.shapes.userRow(u, viewer);
        JsonArray entities = new JsonArray();
        for (int i = 0; i < snaps.size() && i < 4; i++) entities.add(srv.shapes.snap(snaps.get(i), viewer, false));
        o.add("entities", entities);
        return o;
    }
}
