// Part of the stand-in for the app's backend: timelines and snaps (protocol §4.4).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** tmln/* and the snap/* calls that post, read, edit and delete a snap. */
public class SnapArea implements Area {
    private Server srv;
    private State st;

    @Override
    public void register(Server s) {
        srv = s;
        st = s.state;
        s.on("tmln/follow", this::follow);
        s.on("tmln/user", this::user);
        s.on("tmln/favorite", this::favorite);
        s.on("tmln/hashtag", this::hashtag);
        s.on("tmln/hashtag_by_user", this::hashtagByUser);
        s.on("tmln/genre", r -> event(r, 0));
        s.on("tmln/hotevent", r -> event(r, 1));
        s.on("tmln/jkawaii", r -> event(r, 2));
        s.on("tmln/snapeee", r -> event(r, 3));
        s.on("tmln/follow_push", r -> event(r, 4));
        s.on("tmln/official", r -> event(r, 5));
        s.on("tmln/popular", this::popular);
        s.on("snap/read", this::read);
        s.on("snap/create", this::create);
        s.on("snap/bz_create", this::create);
        s.on("snap/save_to_strage", this::saveToStrage);
        s.on("snap/update_title", this::updateTitle);
        s.on("snap/hashtag/update", this::hashtagUpdate);
        s.on("snap/hashtag/delete", this::hashtagDelete);
        s.on("snap/private/update", this::privateUpdate);
        s.on("snap/delete", this::delete);
        s.on("snap/violate", this::violate);
    }

    /** A page (§1.7) of snaps as the viewer sees them; timelines ask for 21. */
    private JsonObject page(List<Snap> snaps, Req r, User me) {
        List<JsonObject> all = new ArrayList<>();
        for (Snap s : snaps) all.add(srv.shapes.snap(s, me, false));
        return Shapes.page(all, r, 21);
    }

    /** The target_userseq of a request (the requester when none is sent); 110 when unknown. */
    private User target(Req r, User me) {
        return r.has("target_userseq") ? st.user(r.get("target_userseq")) : me;
    }

    /** The snap a request names, shown to the requester; null when deleted, unknown or hidden. */
    private Snap snap(Req r, User me) {
        Snap s = st.snaps.get(r.get("snapseq", ""));
        return s != null && st.shows(me, s) ? s : null;
    }

    /** The requester's own snap the request names, or null. */
    private Snap mine(Req r, User me) {
        Snap s = st.snaps.get(r.get("snapseq", ""));
        return s != null && s.userSeq.equals(me.seq) ? s : null;
    }

    /** tmln/follow: the requester's snaps and those of the users they follow, newest first. */
    private JsonObject follow(Req r) {
        User me = r.user();
        List<Snap> list = new ArrayList<>();
        for (Snap s : st.snaps.values()) {
            if ((s.userSeq.equals(me.seq) || me.follows.contains(s.userSeq)) && st.shows(me, s)) list.add(0, s);
        }
        return page(list, r, me);
    }

    /** tmln/user: the target's snaps the requester may see (15 a page from the profile). */
    private JsonObject user(Req r) {
        User me = r.user();
        User target = target(r, me);
        List<Snap> list = new ArrayList<>();
        for (Snap s : st.snapsOf(target, me)) {
            if (st.shows(me, s)) list.add(s);
        }
        return page(list, r, me);
    }

    /** tmln/favorite: the snaps the target (else the requester) bookmarked, latest bookmark first. */
    private JsonObject favorite(Req r) {
        User me = r.user();
        User target = target(r, me);
        List<Snap> list = new ArrayList<>();
        for (Snap s : st.snaps.values()) {
            if (s.favoritedBy.contains(target.seq) && st.shows(me, s)) list.add(s);
        }
        list.sort((a, b) -> Long.compare(b.favoriteOrder.getOrDefault(target.seq, 0L),
                a.favoriteOrder.getOrDefault(target.seq, 0L)));
        return page(list, r, me);
    }

    /** tmln/hashtag: snaps carrying the tag, newest first. */
    private JsonObject hashtag(Req r) {
        User me = r.user();
        return page(st.tagged(tag(r.get("hashtag", "")), me), r, me);
    }

    /** tmln/hashtag_by_user: the same, one user's only. */
    private JsonObject hashtagByUser(Req r) {
        User me = r.user();
        User target = target(r, me);
        List<Snap> list = new ArrayList<>();
        for (Snap s : st.tagged(tag(r.get("hashtag", "")), me)) {
            if (s.userSeq.equals(target.seq)) list.add(s);
        }
        return page(list, r, me);
    }

    /** The "new" tab of an event page (event_kbn 0–5), newest first. */
    private JsonObject event(Req r, int kbn) {
        User me = r.user();
        return page(eventSnaps(r, me, kbn), r, me);
    }

    /** tmln/popular: the same set as the event's "new" tab, most pushed first. */
    private JsonObject popular(Req r) {
        User me = r.user();
        List<Snap> list = eventSnaps(r, me, r.getInt("event_kbn", 0));
        list.sort((a, b) -> b.pushes.size() - a.pushes.size());
        return page(list, r, me);
    }

    /**
     * The snaps of an event page: 0–2 those posted to tagseq, 3 every new snap, 4 those the
     * followed users pushed (latest push first), 5 those of official users of official_kbn.
     */
    private List<Snap> eventSnaps(Req r, User me, int kbn) {
        List<Snap> list = new ArrayList<>();
        String tagseq = r.get("tagseq", "");
        int officialKbn = r.getInt("official_kbn", 0);
        for (Snap s : st.snaps.values()) {
            if (!st.shows(me, s)) continue;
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
                    in = lastPushByFollowed(s, me) > 0;
                    break;
                case 5:
                    User owner = st.users.get(s.userSeq);
                    in = owner != null && officialKbn != 0 && owner.officialKbn == officialKbn;
                    break;
                default:
                    in = false;
            }
            if (in) list.add(0, s);
        }
        if (kbn == 4) list.sort((a, b) -> Long.compare(lastPushByFollowed(b, me), lastPushByFollowed(a, me)));
        return list;
    }

    /** When a user the viewer follows last pushed the snap; 0 if none did. */
    private static long lastPushByFollowed(Snap s, User me) {
        long last = 0;
        for (String p : s.pushes.keySet()) {
            if (me.follows.contains(p)) last = Math.max(last, s.pushedAt.getOrDefault(p, 1L));
        }
        return last;
    }

    /**
     * snap/read: {"entities":[Snap]}, every comment with is_all_comments=true. A deleted (or
     * hidden) snap gives an empty list, which closes the app's detail screen.
     */
    private JsonObject read(Req r) {
        User me = r.user();
        Snap s = snap(r, me);
        JsonArray entities = new JsonArray();
        if (s != null) entities.add(srv.shapes.snap(s, me, "true".equals(r.get("is_all_comments"))));
        JsonObject o = new JsonObject();
        o.add("entities", entities);
        return o;
    }

    /**
     * snap/create and snap/bz_create (multipart): a new snap from formfile; size_kbn comes from
     * the image, which is kept with its thumbnail. The SNS share requests (sns_*) cannot be
     * carried out offline. Reply: the new Snap; a public one earns its points (grant_point).
     */
    private JsonObject create(Req r) {
        User me = r.user();
        byte[] data = r.file("formfile");
        if (data == null) throw new ApiError(1000);
        Snap s = new Snap(st.next("snap"), me.seq);
        s.imageId = srv.images.put(data);
        s.sizeKbn = srv.images.sizeKbn(s.imageId);
        s.title = r.get("title", "");
        s.privateKbn = r.getInt("private_kbn", 0);
        s.hashtags.addAll(tags(r.get("hashtags", "")));
        s.tagseq = r.get("tagseq");
        st.snaps.put(s.seq, s);
        JsonObject o = srv.shapes.snap(s, me, false);
        if (s.privateKbn == 0) {
            me.points += State.POINT_SNAP_POST;
            o.addProperty("grant_point", State.POINT_SNAP_POST);
        }
        return o;
    }

    /**
     * snap/save_to_strage: the photo was only saved on the device, no image comes; the server
     * just numbers the save so that the arrange log that follows can name it.
     */
    private JsonObject saveToStrage(Req r) {
        User me = r.user();
        JsonObject o = new JsonObject();
        o.addProperty("snapseq", st.next("snap"));
        o.addProperty("userseq", me.seq);
        o.addProperty("size_kbn", r.getInt("size_kbn", 0));
        return o;
    }

    /** snap/update_title: own snap only; reply: the updated Snap. */
    private JsonObject updateTitle(Req r) {
        User me = r.user();
        Snap s = mine(r, me);
        if (s == null) throw new ApiError(1000);
        s.title = r.get("title", "");
        return srv.shapes.snap(s, me, false);
    }

    /** snap/hashtag/update: replaces the tags (",cat,dog" gives cat, dog); reply: {"entities":[Snap]}. */
    private JsonObject hashtagUpdate(Req r) {
        User me = r.user();
        Snap s = mine(r, me);
        if (s == null) throw new ApiError(1000);
        s.hashtags.clear();
        s.hashtags.addAll(tags(r.get("hashtags", "")));
        JsonArray entities = new JsonArray();
        entities.add(srv.shapes.snap(s, me, false));
        JsonObject o = new JsonObject();
        o.add("entities", entities);
        return o;
    }

    /** snap/hashtag/delete: removes every tag of the own snap. */
    private JsonObject hashtagDelete(Req r) {
        User me = r.user();
        Snap s = mine(r, me);
        if (s == null) return Shapes.result(false);
        s.hashtags.clear();
        return Shapes.result(true);
    }

    /** snap/private/update: private_kbn 0 public, 1 followers, 2 friends, 3 only me. */
    private JsonObject privateUpdate(Req r) {
        User me = r.user();
        Snap s = mine(r, me);
        int kbn = r.getInt("private_kbn", -1);
        if (s == null || kbn < 0 || kbn > 3) return Shapes.result(false);
        s.privateKbn = kbn;
        return Shapes.result(true);
    }

    /** snap/delete: the own snap goes, with its pushes, bookmarks and comments. */
    private JsonObject delete(Req r) {
        User me = r.user();
        Snap s = mine(r, me);
        if (s == null) return Shapes.result(false);
        st.snaps.remove(s.seq);
        return Shapes.result(true);
    }

    /** snap/violate: records the report (text is "android") against the snap. */
    private JsonObject violate(Req r) {
        User me = r.user();
        Snap s = snap(r, me);
        if (s == null) return Shapes.result(false);
        s.reports.put(me.seq, r.get("text", ""));
        return Shapes.result(true);
    }

    /** A tag as stored: no spaces, no leading '#'. */
    private static String tag(String t) {
        t = t.replace(" ", "");
        while (t.startsWith("#")) t = t.substring(1);
        return t;
    }

    /** The tags of a comma list, in order, without empties or repeats. */
    private static List<String> tags(String csv) {
        Set<String> set = new LinkedHashSet<>();
        for (String t : csv.split(",")) {
            t = tag(t);
            if (!t.isEmpty()) set.add(t);
        }
        return new ArrayList<>(set);
    }
}
