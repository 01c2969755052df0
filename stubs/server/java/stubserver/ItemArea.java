// Part of the stand-in for the app's backend: item packs, the palette and points (protocol §4.9).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * item/* and user/profile/read_items. The packs are {@link ItemPacks}' seed data; a user gets one
 * with item/palette/create, paid with the points the server holds for them ({@link User#points}).
 * Also starts the shop's pages and the zip downloads ({@link ShopPages}).
 */
public class ItemArea implements Area {
    private State st;
    private ItemPacks packs;

    @Override
    public void register(Server s) {
        st = s.state;
        packs = new ItemPacks(s.images, "http://127.0.0.1:" + s.port() + "/item/");
        new ShopPages(s, packs).register();
        st.welcome.add(this::welcome);
        s.on("item/palette/create", this::paletteCreate);
        s.on("item/read_user_all_items", this::readUserAllItems);
        s.on("item/read_coordination_list", this::readCoordinationList);
        s.on("item/read_user_coordination_list", this::readUserCoordinationList);
        s.on("user/profile/read_items", this::profileReadItems);
    }

    /** A new account is told of the new packs (news 110, "now available"), which open in the shop. */
    private void welcome(User u) {
        for (ItemPacks.Pack p : packs.all()) {
            if (!p.isNew) continue;
            News n = st.notice(u, 110, p.name);
            n.fields.addProperty("itemseq", p.itemseq);
            n.fields.addProperty("item_nm", p.name);
            n.fields.addProperty("url", packs.iconUrl(p));
        }
    }

    /**
     * item/palette/create: gets the pack for the requester. 820 when there is no such pack, 810
     * when the user has too few points. A pack already got is not paid again (a re-download).
     */
    private JsonObject paletteCreate(Req r) {
        User u = r.user();
        ItemPacks.Pack p = packs.get(r.get("itemseq"));
        if (p == null) throw new ApiError(820);
        if (!u.items.contains(p.itemseq)) {
            if (u.points < p.point) throw new ApiError(810);
            u.points -= p.point;
            u.items.add(p.itemseq);
        }
        JsonObject o = Shapes.result(true);
        o.addProperty("point", u.points);
        return o;
    }

    /** The packs the user got, in the order got; photocodes or the palette's packs. */
    private List<ItemPacks.Pack> owned(User u, boolean photocodes) {
        List<ItemPacks.Pack> list = new ArrayList<>();
        for (String seq : u.items) {
            ItemPacks.Pack p = packs.get(seq);
            if (p != null && p.isPhotocode() == photocodes) list.add(p);
        }
        return list;
    }

    /**
     * item/read_user_all_items: the requester's stamp, brush and frame packs. The app keeps the
     * entities as its "items" list; the palette shows a pack only when it is listed there and its
     * folder exists. Photocodes are found by their folders and listed apart.
     */
    private JsonObject readUserAllItems(Req r) {
        User u = r.user();
        JsonArray a = new JsonArray();
        for (ItemPacks.Pack p : owned(u, false)) a.add(packs.entry(p, u));
        JsonObject o = new JsonObject();
        o.add("entities", a);
        return o;
    }

    /**
     * item/read_coordination_list: every photocode pack as a template the app may offer; it leaves
     * out those whose folder it already has (by template_nm).
     */
    private JsonObject readCoordinationList(Req r) {
        r.user();
        JsonArray a = new JsonArray();
        for (ItemPacks.Pack p : packs.group(ItemPacks.PHOTOCODES)) a.add(packs.delivery(p));
        JsonObject o = new JsonObject();
        o.add("entities", a);
        return o;
    }

    /** item/read_user_coordination_list: the photocode packs the requester got, a page of item entries. */
    private JsonObject readUserCoordinationList(Req r) {
        User u = r.user();
        List<JsonObject> list = new ArrayList<>();
        for (ItemPacks.Pack p : owned(u, true)) list.add(packs.entry(p, u));
        return Shapes.page(list, r, 40);
    }

    /**
     * user/profile/read_items: the packs target_userseq got. item_kbn 0 lists point packs (all of
     * this server's packs), 1 packs bought with money (none here); is_downloaded is the requester's.
     */
    private JsonObject profileReadItems(Req r) {
        User me = r.user();
        User target = r.has("target_userseq") ? st.user(r.get("target_userseq")) : me;
        List<JsonObject> list = new ArrayList<>();
        if (r.getInt("item_kbn", 0) == 0) {
            for (String seq : target.items) {
                ItemPacks.Pack p = packs.get(seq);
                if (p != null) list.add(packs.entry(p, me));
            }
        }
        return Shapes.page(list, r, 40);
    }
}
