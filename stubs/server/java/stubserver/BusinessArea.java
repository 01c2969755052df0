// Part of the stand-in for the app's backend: a company's profile board and its products (protocol §4.9).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * business/read_profile, read_list and read_category. Nothing the app sends describes products
 * (snap/bz_create takes the same params as snap/create), so a user's products are the snaps of
 * theirs that the requester may see, newest first, in one item group per user: item_group_id is
 * the userseq, item_group_nm the user's name, itemseq the snapseq. There are no prices or shop
 * links (the app then offers the "official site" label); the way to the shop is the user's
 * web_url1.
 * <p>
 * The server starts with one company of its own, a business account with user_official_kbn 1
 * ("Official shop", login id {@value #COMPANY_ID}, password {@value #COMPANY_PASSWORD}): it posts
 * its products with snap/bz_create and sets its shop link with user/update_setting like any user.
 */
public class BusinessArea implements Area {
    /** Products per reply. */
    private static final int PAGE = 10;
    /** A group's snaps shown on the profile board. */
    private static final int GROUP_SNAPS = 9;
    /** direction_kbn as ProductIntroductionHostActivity sends it; 2 is the first (centre) request. */
    private static final int DIRECTION_RIGHT = 0, DIRECTION_LEFT = 1;
    /** Login of the company account the server starts with. */
    public static final String COMPANY_ID = "company", COMPANY_PASSWORD = "company";

    private Server srv;
    private State st;
    private final Gson gson = new Gson();

    @Override
    public void register(Server s) {
        srv = s;
        st = s.state;
        User company = st.newUser();
        company.name = "Official shop";
        company.userId = COMPANY_ID;
        company.password = COMPANY_PASSWORD;
        company.officialKbn = 1;
        company.businessUser = true;
        s.on("business/read_profile", this::readProfile);
        s.on("business/read_list", this::readList);
        s.on("business/read_category", this::readCategory);
    }

    private User target(Req r, User me) {
        return r.has("target_userseq") ? st.user(r.get("target_userseq")) : me;
    }

    /** The user's item groups: one, holding their visible snaps, or none when there are no snaps. */
    private List<JsonObject> groups(User target, User me) {
        List<Snap> snaps = st.snapsOf(target, me);
        List<JsonObject> list = new ArrayList<>();
        if (snaps.isEmpty()) return list;
        int groupId = Integer.parseInt(target.seq);
        JsonObject g = new JsonObject();
        g.addProperty("item_group_id", groupId);
        g.addProperty("item_group_nm", target.name);
        g.addProperty("snap_cnt", snaps.size());
        JsonArray entities = new JsonArray();
        for (int i = 0; i < snaps.size() && i < GROUP_SNAPS; i++) {
            JsonObject o = srv.shapes.snap(snaps.get(i), me, false);
            o.addProperty("item_group_id", groupId);
            o.addProperty("itemseq", snaps.get(i).seq);
            o.addProperty("link_url", target.webUrl1);
            entities.add(o);
        }
        g.add("entities", entities);
        list.add(g);
        return list;
    }

    /**
     * business/read_profile: the target's Profile; for a company (user_official_kbn 1) also
     * recommend_items, a string holding the BusinessList JSON.
     */
    private JsonObject readProfile(Req r) {
        User me = r.user();
        User target = target(r, me);
        JsonObject o = srv.shapes.profile(target, me);
        if (target.officialKbn == 1) {
            JsonObject list = new JsonObject();
            list.addProperty("cursor", "0");
            JsonArray a = new JsonArray();
            for (JsonObject g : groups(target, me)) a.add(g);
            list.add("entities", a);
            o.addProperty("recommend_items", gson.toJson(list));
        }
        return o;
    }

    /** business/read_list: a page of the target's item groups (BusinessList). */
    private JsonObject readList(Req r) {
        User me = r.user();
        return Shapes.page(groups(target(r, me), me), r, PAGE);
    }

    /**
     * business/read_category: products of the target's group for the product pager (ProductList).
     * The first call (direction 2) gives the first page and "total", the pager's size. Later calls
     * name the product next to an empty slot: direction 0 (right) gives the products after it,
     * direction 1 (left) those before it, nearest first; left of the first product are the last
     * ones, as the pager loops. 110 when the target has no products.
     */
    private JsonObject readCategory(Req r) {
        User me = r.user();
        User target = target(r, me);
        List<Snap> snaps = st.snapsOf(target, me);
        int n = snaps.size();
        if (n == 0) throw new ApiError(110);
        int dir = r.getInt("direction_kbn", 2);
        String ref = r.get("itemseq");
        int at = -1;
        for (int i = 0; i < n; i++) {
            if (snaps.get(i).seq.equals(ref)) at = i;
        }
        List<Integer> picked = new ArrayList<>();
        if (dir == DIRECTION_RIGHT && at >= 0) {
            for (int i = at + 1; i < n && picked.size() < PAGE; i++) picked.add(i);
        } else if (dir == DIRECTION_LEFT && at >= 0) {
            int stop = at == 0 ? 1 : 0;
            for (int i = at == 0 ? n - 1 : at - 1; i >= stop && picked.size() < PAGE; i--) picked.add(i);
        } else if (dir != DIRECTION_RIGHT && dir != DIRECTION_LEFT) {
            for (int i = 0; i < n && (i < PAGE || i <= at); i++) picked.add(i);
        }
        int groupId = Integer.parseInt(target.seq);
        JsonArray entities = new JsonArray();
        for (int i : picked) {
            Snap s = snaps.get(i);
            JsonObject o = srv.shapes.snap(s, me, false);
            o.addProperty("item_group_id", groupId);
            o.addProperty("itemseq", s.seq);
            o.addProperty("link_url", target.webUrl1);
            o.addProperty("price", "");
            o.addProperty("business_user_nm", target.name);
            o.addProperty("item_nm", s.title);
            o.addProperty("share_cnt", 0);
            o.addProperty("share_text", s.title);
            entities.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("cursor", "0");
        o.addProperty("limit", PAGE);
        o.add("entities", entities);
        o.addProperty("business_user_nm", target.name);
        o.addProperty("item_group_nm", target.name);
        o.addProperty("is_complete", picked.size() == n);
        o.addProperty("total", n);
        o.addProperty("center", at >= 0 && dir != DIRECTION_RIGHT && dir != DIRECTION_LEFT ? ref : "0");
        return o;
    }
}
