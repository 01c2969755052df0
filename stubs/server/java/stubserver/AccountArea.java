// Part of the stand-in for the app's backend: accounts, profile, settings and the user's images (protocol §4.1, §4.2).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** auth/* and user/profile, settings and image endpoints. */
public class AccountArea implements Area {
    private Server srv;
    private State st;

    @Override
    public void register(Server s) {
        srv = s;
        st = s.state;
        s.on("auth/create", this::create);
        s.on("auth/login", this::login);
        s.on("auth/sns/create", this::snsCreate);
        s.on("auth/sns/login", this::snsLogin);
        s.on("auth/set_login_info", this::setLoginInfo);
        s.on("auth/update_login_info", this::updateLoginInfo);
        s.on("auth/password/update", this::passwordUpdate);
        s.on("auth/withdraw", this::withdraw);
        s.on("auth/initialize_part", this::initializePart);
        s.on("user/profile/read", this::profileRead);
        s.on("user/profile/read_hashtags", this::profileReadHashtags);
        s.on("user/update_setting", this::updateSetting);
        s.on("user/update_notification", this::updateNotification);
        s.on("user/image/update", this::imageUpdate);
        s.on("user/image/delete", this::imageDelete);
        s.on("user/image/import_sns", this::imageImportSns);
    }

    /** LoginUser for the requester, repeating the token it came with. */
    private JsonObject me(Req r, User u) {
        return srv.shapes.loginUser(u, r.get("authtoken", ""));
    }

    /**
     * auth/create: a new account from a nickname; no login id or password yet. grant_point is
     * the points a new account starts with, which the sign-up flow shows as its bonus;
     * icon_setting_point what its first icon will earn.
     */
    private JsonObject create(Req r) {
        User u = st.newUser();
        u.name = r.get("name", "");
        welcome(u);
        JsonObject o = srv.shapes.loginUser(u, st.newToken(u));
        o.addProperty("grant_point", u.points);
        o.addProperty("icon_setting_point", State.POINT_FIRST_ICON);
        return o;
    }

    /** A new account's news: what the areas tell it ({@link State#welcome}), and on top a greeting. */
    private void welcome(User u) {
        for (Consumer<User> w : st.welcome) w.accept(u);
        st.notice(u, 0, "Welcome, " + u.name + "! Post your snaps, push the ones you like and find people to follow"
                + " in Search. Your invite code is " + u.seq + ".");
    }

    /** auth/login: 110 unknown id, 170 withdrawn, 120 wrong password. */
    private JsonObject login(Req r) {
        User u = st.byUserId(r.get("user_id"));
        if (u == null) throw new ApiError(110);
        if (u.withdrawn) throw new ApiError(170);
        if (u.password == null || !u.password.equals(r.get("password"))) throw new ApiError(120);
        return srv.shapes.loginUser(u, st.newToken(u));
    }

    /** The SNS account a request names ({@link SnsArea#account}), with its sns_id. */
    private static String snsKey(Req r) {
        return r.get("sns_id") + ":" + SnsArea.account(r);
    }

    /** The live account made with that SNS account, else a withdrawn one, else null. */
    private User bySnsKey(String key) {
        User withdrawn = null;
        for (User u : st.users.values()) {
            if (key.equals(u.snsKey)) {
                if (!u.withdrawn) return u;
                withdrawn = u;
            }
        }
        return withdrawn;
    }

    /**
     * auth/sns/create: signs up with an SNS account (with the new account's points as
     * grant_point and its news, as auth/create), or logs in when it already has one.
     */
    private JsonObject snsCreate(Req r) {
        String key = snsKey(r);
        User u = bySnsKey(key);
        boolean created = u == null || u.withdrawn;
        if (created) {
            u = st.newUser();
            u.snsId = r.getInt("sns_id", 0);
            u.snsKey = key;
            u.snsToken = r.get("token", "");
            String name = r.has("user_nm") ? r.get("user_nm") : r.has("user_id") ? r.get("user_id") : "user" + u.seq;
            u.name = name;
            User.Sns link = new User.Sns(u.snsId);
            link.name = name;
            u.sns.put(u.snsId, link);
            st.seen(link, SnsArea.account(r));
            welcome(u);
        } else {
            u.snsToken = r.get("token", u.snsToken);
        }
        JsonObject o = srv.shapes.loginUser(u, st.newToken(u));
        o.addProperty("is_sns_created", created);
        if (created) {
            o.addProperty("grant_point", u.points);
            o.addProperty("icon_setting_point", State.POINT_FIRST_ICON);
        }
        return o;
    }

    /** auth/sns/login: 110 when no account was made with that SNS account. */
    private JsonObject snsLogin(Req r) {
        User u = bySnsKey(snsKey(r));
        if (u == null) throw new ApiError(110);
        if (u.withdrawn) throw new ApiError(170);
        u.snsToken = r.get("token", u.snsToken);
        return srv.shapes.loginUser(u, st.newToken(u));
    }

    /** auth/set_login_info: gives the account a login id and password; 160 when the id is taken. */
    private JsonObject setLoginInfo(Req r) {
        User u = r.user();
        String id = r.get("user_id");
        User holder = st.byUserId(id);
        if (holder != null && holder != u) throw new ApiError(160);
        u.userId = id == null ? "" : id;
        u.password = r.get("password");
        return me(r, u);
    }

    /** auth/update_login_info: a new login id, confirmed with the password (120); 160 when taken. */
    private JsonObject updateLoginInfo(Req r) {
        User u = r.user();
        String password = r.get("password");
        if (u.password != null && !u.password.equals(password)) throw new ApiError(120);
        String id = r.get("user_id");
        User holder = st.byUserId(id);
        if (holder != null && holder != u) throw new ApiError(160);
        u.userId = id == null ? "" : id;
        if (u.password == null) u.password = password;
        return me(r, u);
    }

    /** auth/password/update: 120 when the old password is wrong. */
    private JsonObject passwordUpdate(Req r) {
        User u = r.user();
        if (u.password == null || !u.password.equals(r.get("password"))) throw new ApiError(120);
        u.password = r.get("new_password");
        return Shapes.result(true);
    }

    /**
     * auth/withdraw: the real service mails a confirmation; this one cannot mail, so it records
     * the address and closes the account at once. Its tokens then get 170, its login 170, and
     * auth/initialize_part reports user_is_invalid.
     */
    private JsonObject withdraw(Req r) {
        User u = r.user();
        u.withdrawEmail = r.get("email", "");
        u.withdrawn = true;
        return Shapes.result(true);
    }

    /**
     * auth/initialize_part: the daily refresh. A token this server never gave out answers
     * user_is_invalid_force, a withdrawn account user_is_invalid; the app then shows its
     * "account invalid" dialog and logs out. Their "user" is {"result":false}, which
     * HostUser.loginByJson declines without touching the stored login. new_app is the published
     * version code, when there is one. points are the point rules the app shows (id 40, a
     * public snap).
     */
    private JsonObject initializePart(Req r) {
        JsonObject o = new JsonObject();
        boolean invalid = false, invalidForce = false;
        User u = null;
        try {
            u = r.user();
        } catch (ApiError e) {
            if (e.code == 170) invalid = true;
            else invalidForce = true;
        }
        if (u != null) {
            u.registrationId = r.get("registration_id", "");
            o.add("user", me(r, u));
        } else {
            o.add("user", Shapes.result(false));
        }
        o.addProperty("user_is_invalid", invalid);
        o.addProperty("user_is_invalid_force", invalidForce);
        JsonObject snapPost = new JsonObject();
        snapPost.addProperty("id", 40);
        snapPost.addProperty("point", State.POINT_SNAP_POST);
        JsonArray points = new JsonArray();
        points.add(snapPost);
        o.add("points", points);
        o.add("pop_hashtags", popHashtags());
        o.addProperty("follow_cnt", u == null ? 0 : u.follows.size());
        o.addProperty("is_request_review", false);
        if (st.newApp != null) o.addProperty("new_app", st.newApp);
        return o;
    }

    /** The tags most used in public snaps, most used first (at most 10). */
    private JsonArray popHashtags() {
        Map<String, Integer> count = new LinkedHashMap<>();
        for (Snap s : st.snaps.values()) {
            if (s.privateKbn != 0) continue;
            for (String t : s.hashtags) count.merge(t, 1, Integer::sum);
        }
        List<Map.Entry<String, Integer>> list = new ArrayList<>(count.entrySet());
        list.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray a = new JsonArray();
        for (int i = 0; i < list.size() && i < 10; i++) a.add(list.get(i).getKey());
        return a;
    }

    /** The target_userseq of a request (the requester when none is sent). */
    private User target(Req r, User me) {
        return r.has("target_userseq") ? st.user(r.get("target_userseq")) : me;
    }

    /** user/profile/read: Profile of target_userseq; 110 when there is no such user. */
    private JsonObject profileRead(Req r) {
        User me = r.user();
        return srv.shapes.profile(target(r, me), me);
    }

    /**
     * user/profile/read_hashtags: the target's tags on the snaps tmln/user shows the requester,
     * most recently used first, each with its count and its 4 newest snaps, limit per page. The
     * next page is asked for with hashtag=<the tag it follows> (the app's own paging), so no
     * cursor is sent.
     */
    private JsonObject profileReadHashtags(Req r) {
        User me = r.user();
        User target = target(r, me);
        Map<String, List<Snap>> byTag = new LinkedHashMap<>();
        for (Snap s : st.snapsOf(target, me)) {
            if (!st.shows(me, s)) continue;
            for (String t : s.hashtags) byTag.computeIfAbsent(t, k -> new ArrayList<>()).add(s);
        }
        List<String> tags = new ArrayList<>(byTag.keySet());
        int from = 0;
        if (r.has("hashtag")) from = tags.indexOf(r.get("hashtag")) + 1;
        int limit = r.getInt("limit", 6);
        JsonArray entities = new JsonArray();
        for (int i = from; i < tags.size() && i < from + limit; i++) {
            String t = tags.get(i);
            List<Snap> snaps = byTag.get(t);
            JsonObject o = new JsonObject();
            o.addProperty("hashtag", t);
            o.addProperty("hashtag_nm", t);
            o.addProperty("snap_cnt", snaps.size());
            JsonArray list = new JsonArray();
            for (int j = 0; j < snaps.size() && j < 4; j++) list.add(srv.shapes.snap(snaps.get(j), me, false));
            o.add("entities", list);
            entities.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("entities", entities);
        return o;
    }

    /**
     * user/update_setting: profile text and the SNS flags. A request carrying any
     * is_enable_summary_* key states every flag (the profile header sends them all and leaves a
     * key out for "off"); otherwise (the edit-profile screen) only the keys sent change. 180 for
     * an e-mail address without a local part and a domain.
     */
    private JsonObject updateSetting(Req r) {
        User u = r.user();
        String email = r.get("email");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+")) throw new ApiError(180);
        if (r.has("user_nm")) u.name = r.get("user_nm");
        if (email != null) u.email = email;
        if (r.has("web_url1")) u.webUrl1 = r.get("web_url1");
        if (r.has("web_url2")) u.webUrl2 = r.get("web_url2");
        if (r.has("memo")) u.memo = r.get("memo");
        boolean all = false;
        for (String k : r.params.keySet()) {
            if (k.startsWith("is_enable_summary_")) all = true;
        }
        for (User.Sns s : u.sns.values()) {
            String link = r.get("is_enable_link_" + s.snsId);
            String summary = r.get("is_enable_summary_" + s.snsId);
            if (link != null || all) s.enableLink = "1".equals(link);
            if (summary != null || all) s.enableSummary = "1".equals(summary);
        }
        return me(r, u);
    }

    /** user/update_notification: the is_news_* / is_push_* flags sent as "1"/"0". */
    private JsonObject updateNotification(Req r) {
        User u = r.user();
        for (String k : new ArrayList<>(u.notify.keySet())) {
            if (r.has(k)) u.notify.put(k, "1".equals(r.get(k)));
        }
        return me(r, u);
    }

    /**
     * user/image/update (multipart): image_kbn 0 the icon, 1 the cover; a new URL each time. The
     * account's first icon earns its points (grant_point).
     */
    private JsonObject imageUpdate(Req r) {
        User u = r.user();
        byte[] data = r.file("formfile");
        if (data == null) throw new ApiError(1000);
        String id = srv.images.put(data);
        boolean icon = r.getInt("image_kbn", 0) != 1;
        if (icon) u.imageId = id;
        else u.homeImageId = id;
        JsonObject o = me(r, u);
        if (icon && !u.iconGranted) {
            u.iconGranted = true;
            u.points += State.POINT_FIRST_ICON;
            o.addProperty("grant_point", State.POINT_FIRST_ICON);
        }
        return o;
    }

    /** user/image/delete: the icon goes to none, the cover back to the default one. */
    private JsonObject imageDelete(Req r) {
        User u = r.user();
        if (r.getInt("image_kbn", 0) == 1) u.homeImageId = null;
        else u.imageId = null;
        return me(r, u);
    }

    /**
     * user/image/import_sns: the SNS's picture cannot be fetched offline, so the icon becomes a
     * plain placeholder image made here.
     */
    private JsonObject imageImportSns(Req r) {
        User u = r.user();
        u.imageId = srv.images.putPlain(200);
        return me(r, u);
    }
}
