// Part of the stand-in for the app's backend: the JSON shapes the app reads (protocol §1.7, §3).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * Builds the shared reply objects from the state. Never puts a JSON null: a missing value is left
 * out or sent as "".
 */
public class Shapes {
    private final State state;
    private final Images images;

    Shapes(State state, Images images) {
        this.state = state;
        this.images = images;
    }

    /** {"result": value}. */
    public static JsonObject result(boolean value) {
        JsonObject o = new JsonObject();
        o.addProperty("result", value);
        return o;
    }

    /**
     * A page of a list (§1.7): "cursor" is the offset of the next page, "0" when there is none; the
     * request's cursor and limit (else defaultLimit) pick the slice.
     */
    public static JsonObject page(List<? extends JsonElement> all, Req r, int defaultLimit) {
        int from = Math.max(0, Math.min(all.size(), r.getInt("cursor", 0)));
        int limit = r.getInt("limit", defaultLimit);
        if (limit <= 0) limit = defaultLimit;
        int to = Math.min(all.size(), from + limit);
        JsonArray entities = new JsonArray();
        for (int i = from; i < to; i++) entities.add(all.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("cursor", to < all.size() ? String.valueOf(to) : "0");
        o.addProperty("limit", limit);
        o.add("entities", entities);
        return o;
    }

    /**
     * An account is a new one ("wakaba") on its first day, as long as the app treats a new user as
     * one (its first-day guides and pack).
     */
    private static final long WAKABA_MILLIS = 24 * 60 * 60 * 1000L;

    /** LoginUser (§3.1): what HostUser.loginByJson stores, with the given authtoken. */
    public JsonObject loginUser(User u, String authtoken) {
        JsonObject o = new JsonObject();
        userFields(o, u);
        o.addProperty("memo", u.memo);
        o.addProperty("user_full_url", images.url(u.imageId));
        o.addProperty("user_home_url", homeUrl(u));
        o.addProperty("authtoken", authtoken);
        o.addProperty("email", u.email);
        o.addProperty("sns_id", u.snsId);
        o.addProperty("token", u.snsToken);
        o.add("sns_settings", snsSettings(u));
        o.addProperty("is_empty_password", u.password == null);
        o.addProperty("web_url1", u.webUrl1);
        o.addProperty("web_url2", u.webUrl2);
        for (Map.Entry<String, Boolean> e : u.notify.entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }

    public JsonArray snsSettings(User u) {
        JsonArray a = new JsonArray();
        for (User.Sns s : u.sns.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("sns_id", String.valueOf(s.snsId));
            o.addProperty("sns_nm", s.name);
            o.addProperty("is_enable_link", s.enableLink);
            o.addProperty("is_enable_summary", s.enableSummary);
            o.addProperty("post_target_id", s.postTargetId);
            a.add(o);
        }
        return a;
    }

    public String homeUrl(User u) {
        return images.url(u.homeImageId == null ? Images.DEFAULT_HOME : u.homeImageId);
    }

    /** The user fields every row carries (UserManage). */
    private void userFields(JsonObject o, User u) {
        o.addProperty("userseq", u.seq);
        o.addProperty("user_id", u.userId);
        o.addProperty("user_nm", u.name);
        o.addProperty("user_image_url", images.thumbUrl(u.imageId));
        o.addProperty("user_official_kbn", u.officialKbn);
        o.addProperty("is_business_user", u.businessUser);
        o.addProperty("is_wakaba_user", System.currentTimeMillis() - u.created < WAKABA_MILLIS);
    }

    /** UserRow (§3.5); is_follow is the viewer's. */
    public JsonObject userRow(User u, User viewer) {
        JsonObject o = new JsonObject();
        userFields(o, u);
        o.addProperty("is_follow", state.follows(viewer, u));
        return o;
    }

    /** Profile (§3.6) of target as the viewer sees it. */
    public JsonObject profile(User target, User viewer) {
        JsonObject o = new JsonObject();
        userFields(o, target);
        o.addProperty("user_full_url", images.url(target.imageId));
        o.addProperty("user_home_url", homeUrl(target));
        o.addProperty("memo", target.memo);
        o.addProperty("web_url1", target.webUrl1);
        o.addProperty("web_url2", target.webUrl2);
        int followers = 0;
        for (User x : state.users.values()) {
            if (!x.withdrawn && x.follows.contains(target.seq)) followers++;
        }
        int follows = 0;
        for (String s : target.follows) {
            User x = state.users.get(s);
            if (x != null && !x.withdrawn) follows++;
        }
        int snaps = 0;
        for (Snap s : state.snaps.values()) {
            if (s.userSeq.equals(target.seq)) snaps++;
        }
        o.addProperty("follow_cnt", follows);
        o.addProperty("follower_cnt", followers);
        o.addProperty("snap_cnt", snaps);
        o.addProperty("is_follow", state.follows(viewer, target));
        o.addProperty("is_follow_me", state.follows(target, viewer));
        o.addProperty("is_block", viewer != null && viewer.blocks.contains(target.seq));
        if (viewer == target) o.addProperty("invite_cd", target.seq);
        snsLinks(o, target);
        return o;
    }

    /**
     * ext_*_url (Facebook also ext_fb_id) for each linked SNS the user shows on the profile
     * (is_enable_link), made from the name or uid the link holds.
     */
    private static void snsLinks(JsonObject o, User u) {
        for (User.Sns s : u.sns.values()) {
            if (!s.enableLink) continue;
            switch (s.snsId) {
                case 10:
                    o.addProperty("ext_tw_url", "http://twitter.com/" + s.name);
                    break;
                case 20:
                    o.addProperty("ext_mx_url", "http://mixi.jp/show_friend.pl?id=" + s.name);
                    break;
                case 30:
                    o.addProperty("ext_fb_id", s.name);
                    o.addProperty("ext_fb_url", "https://www.facebook.com/" + s.name);
                    break;
                case 50:
                    o.addProperty("ext_gr_url", "http://gree.jp/" + s.name);
                    break;
                case 80:
                    o.addProperty("ext_am_url", "http://ameblo.jp/" + s.name);
                    break;
                case 90:
                    o.addProperty("ext_rr_url", "http://www.renren.com/" + s.name);
                    break;
                case 100:
                    o.addProperty("ext_sw_url", "http://weibo.com/" + s.name);
                    break;
                default:
                    break;
            }
        }
    }

    /** Comment (§3.3). */
    public JsonObject comment(Comment c) {
        JsonObject o = new JsonObject();
        User u = state.users.get(c.userSeq);
        if (u != null) userFields(o, u);
        o.addProperty("userseq", c.userSeq);
        o.addProperty("commentseq", c.seq);
        o.addProperty("comment", c.text == null ? "" : c.text);
        o.addProperty("elapsed_sec", elapsed(c.created));
        o.addProperty("size_kbn", c.sizeKbn);
        if (c.replyCommentSeq != null) {
            o.addProperty("reply_commentseq", c.replyCommentSeq);
            o.addProperty("reply_userseq", c.replyUserSeq);
            User ru = state.users.get(c.replyUserSeq);
            if (ru != null) o.addProperty("reply_user_nm", ru.name);
        }
        if (c.imageId != null) {
            o.addProperty("comment_snap_url", images.url(c.imageId));
            o.addProperty("comment_snap_thum_url", images.thumbUrl(c.imageId));
        }
        return o;
    }

    /**
     * Snap (§3.2) as the viewer sees it: the latest 3 comments, or all with allComments, in
     * ascending order.
     */
    public JsonObject snap(Snap s, User viewer, boolean allComments) {
        JsonObject o = new JsonObject();
        User owner = state.users.get(s.userSeq);
        userFields(o, owner);
        o.addProperty("snapseq", s.seq);
        o.addProperty("is_follow", state.follows(viewer, owner));
        o.addProperty("snap_url", images.url(s.imageId));
        o.addProperty("snap_thum_url", images.thumbUrl(s.imageId));
        o.addProperty("size_kbn", s.sizeKbn);
        o.addProperty("title", s.title);
        o.addProperty("private_kbn", s.privateKbn);
        o.addProperty("elapsed_sec", elapsed(s.created));
        o.addProperty("push_cnt", s.pushes.size());
        String lastPusher = null;
        for (String p : s.pushes.keySet()) lastPusher = p;
        if (lastPusher != null && state.users.containsKey(lastPusher)) {
            o.addProperty("push_user_nm", state.users.get(lastPusher).name);
        }
        Integer mine = viewer == null ? null : s.pushes.get(viewer.seq);
        o.addProperty("pushself_feeling_id", mine == null ? 0 : mine);
        o.addProperty("comment_cnt", s.comments.size());
        JsonArray comments = new JsonArray();
        int from = allComments ? 0 : Math.max(0, s.comments.size() - 3);
        for (int i = from; i < s.comments.size(); i++) comments.add(comment(s.comments.get(i)));
        o.add("comments", comments);
        o.addProperty("hashtags", String.join(",", s.hashtags));
        o.addProperty("is_favorite", viewer != null && s.favoritedBy.contains(viewer.seq));
        JsonArray categories = new JsonArray();
        if (s.tagseq != null && state.events.containsKey(s.tagseq)) categories.add(state.events.get(s.tagseq));
        o.add("categories", categories);
        if (owner.businessUser) business(o, s, owner);
        return o;
    }

    /**
     * The product fields of a business user's snap, as {@link BusinessArea} lists it: the title
     * as item name, the user's web_url1 as shop link, and the one item group (the userseq).
     */
    private static void business(JsonObject o, Snap s, User owner) {
        o.addProperty("item_nm", s.title);
        o.addProperty("price", "");
        o.addProperty("link_url", owner.webUrl1);
        o.addProperty("business_itemseq", s.seq);
        JsonObject group = new JsonObject();
        group.addProperty("item_group_id", Integer.parseInt(owner.seq));
        group.addProperty("item_group_nm", owner.name);
        JsonArray groups = new JsonArray();
        groups.add(group);
        o.add("business_categories", groups);
    }

    public static long elapsed(long created) {
        return Math.max(0, (System.currentTimeMillis() - created) / 1000);
    }
}
