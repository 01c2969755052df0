// Part of the stand-in for the app's backend: pushes, bookmarks and comments on snaps (protocol §4.5).
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** snap/push/*, snap/favorite/*, snap/comment/*. */
public class ReactionArea implements Area {
    private Server srv;
    private State st;

    @Override
    public void register(Server s) {
        srv = s;
        st = s.state;
        s.on("snap/push/create", this::pushCreate);
        s.on("snap/push/delete", this::pushDelete);
        s.on("snap/push/read", this::pushRead);
        s.on("snap/push/sample", this::pushSample);
        s.on("snap/favorite/create", this::favoriteCreate);
        s.on("snap/favorite/delete", this::favoriteDelete);
        s.on("snap/comment/create", this::commentCreate);
        s.on("snap/comment/delete", this::commentDelete);
    }

    /** The snap a request names, shown to the requester; null when deleted, unknown or hidden. */
    private Snap snap(Req r, User me) {
        Snap s = st.snaps.get(r.get("snapseq", ""));
        return s != null && st.shows(me, s) ? s : null;
    }

    /**
     * snap/push/create: one push per user and snap, feeling_id 10 great, 20 cute, 30 yummy,
     * 40 like; pushing again changes the feeling and makes it the latest push. The owner gets
     * news 50, and news 310 when the snap now heads its event ({@link #listed}).
     */
    private JsonObject pushCreate(Req r) {
        User me = r.user();
        Snap s = snap(r, me);
        int feeling = r.getInt("feeling_id", 0);
        if (s == null || (feeling != 10 && feeling != 20 && feeling != 30 && feeling != 40)) {
            return Shapes.result(false);
        }
        Snap top = top(s.tagseq);
        s.pushes.remove(me.seq);
        s.pushes.put(me.seq, feeling);
        s.pushedAt.put(me.seq, System.currentTimeMillis());
        st.addNews(st.users.get(s.userSeq), 50, me, s, null, feeling);
        listed(s.tagseq, top);
        return Shapes.result(true);
    }

    /** snap/push/delete: takes the requester's push back. */
    private JsonObject pushDelete(Req r) {
        User me = r.user();
        Snap s = snap(r, me);
        if (s == null) return Shapes.result(false);
        Snap top = top(s.tagseq);
        s.pushes.remove(me.seq);
        s.pushedAt.remove(me.seq);
        listed(s.tagseq, top);
        return Shapes.result(true);
    }

    /**
     * The snap an event lists first: of its public snaps the most pushed (as tmln/popular, the
     * newest of those tied); null when none has a push or the snap is posted to no event.
     */
    private Snap top(String tagseq) {
        Snap top = null;
        for (Snap s : st.snaps.values()) {
            if (tagseq != null && tagseq.equals(s.tagseq) && s.privateKbn == 0 && !s.pushes.isEmpty()
                    && (top == null || s.pushes.size() >= top.pushes.size())) top = s;
        }
        return top;
    }

    /**
     * After a push changed: when another snap now heads the event, its owner gets news 310 ("listed
     * in" the event) and the owner of the one it displaced 320.
     */
    private void listed(String tagseq, Snap before) {
        Snap after = top(tagseq);
        if (after == before || !st.events.containsKey(tagseq)) return;
        String name = st.events.get(tagseq).get("name").getAsString();
        if (after != null) notice(after, 310, name, tagseq);
        if (before != null) notice(before, 320, name, tagseq);
    }

    private void notice(Snap s, int newsId, String event, String tagseq) {
        News n = st.notice(st.users.get(s.userSeq), newsId, event);
        n.snapSeq = s.seq;
        n.fields.addProperty("tagseq", tagseq);
    }

    /** snap/push/read: a page of PushedUser (UserRow + feeling_id + elapsed_sec), latest first. */
    private JsonObject pushRead(Req r) {
        User me = r.user();
        Snap s = snap(r, me);
        List<JsonObject> all = new ArrayList<>();
        if (s != null) {
            List<String> pushers = new ArrayList<>(s.pushes.keySet());
            for (int i = pushers.size() - 1; i >= 0; i--) {
                User u = st.users.get(pushers.get(i));
                if (u == null || u.withdrawn) continue;
                JsonObject o = srv.shapes.userRow(u, me);
                o.addProperty("feeling_id", s.pushes.get(u.seq));
                o.addProperty("elapsed_sec", Shapes.elapsed(s.pushedAt.getOrDefault(u.seq, s.created)));
                all.add(o);
            }
        }
        return Shapes.page(all, r, 20);
    }

    /**
     * snap/push/sample: the first-run guide's practice push on a sample the app draws itself;
     * no snap is involved, and no point rule of this server covers it.
     */
    private JsonObject pushSample(Req r) {
        r.user();
        return Shapes.result(true);
    }

    /** snap/favorite/create: bookmarks the snap; it heads the requester's tmln/favorite. */
    private JsonObject favoriteCreate(Req r) {
        User me = r.user();
        Snap s = snap(r, me);
        if (s == null) return Shapes.result(false);
        s.favoritedBy.add(me.seq);
        s.favoriteOrder.put(me.seq, Long.parseLong(st.next("favorite")));
        return Shapes.result(true);
    }

    /** snap/favorite/delete: removes the bookmark. */
    private JsonObject favoriteDelete(Req r) {
        User me = r.user();
        Snap s = snap(r, me);
        if (s == null) return Shapes.result(false);
        s.favoritedBy.remove(me.seq);
        s.favoriteOrder.remove(me.seq);
        return Shapes.result(true);
    }

    /**
     * snap/comment/create: text in comment, an image in formfile when it comes as multipart,
     * reply_commentseq for a reply to a comment on the same snap. Reply: the new Comment. The
     * replied-to user gets news 90, the snap's owner news 40 (unless that is the same user).
     */
    private JsonObject commentCreate(Req r) {
        User me = r.user();
        Snap s = snap(r, me);
        if (s == null) throw new ApiError(1000);
        Comment c = new Comment(st.next("comment"), s.seq, me.seq);
        c.text = r.get("comment", "");
        byte[] data = r.file("formfile");
        if (data != null) {
            c.imageId = srv.images.put(data);
            c.sizeKbn = srv.images.sizeKbn(c.imageId);
        }
        String reply = r.get("reply_commentseq");
        for (Comment to : s.comments) {
            if (to.seq.equals(reply)) {
                c.replyCommentSeq = to.seq;
                c.replyUserSeq = to.userSeq;
            }
        }
        s.comments.add(c);
        User owner = st.users.get(s.userSeq);
        User repliedTo = c.replyUserSeq == null ? null : st.users.get(c.replyUserSeq);
        if (repliedTo != null) st.addNews(repliedTo, 90, me, s, c, 0);
        if (repliedTo != owner) st.addNews(owner, 40, me, s, c, 0);
        return srv.shapes.comment(c);
    }

    /**
     * snap/comment/delete: by commentseq; the requester must have written it or own the snap
     * (the userseq param is the author's, not the requester's).
     */
    private JsonObject commentDelete(Req r) {
        User me = r.user();
        String seq = r.get("commentseq", "");
        for (Snap s : st.snaps.values()) {
            for (Comment c : s.comments) {
                if (!c.seq.equals(seq)) continue;
                if (!c.userSeq.equals(me.seq) && !s.userSeq.equals(me.seq)) return Shapes.result(false);
                s.comments.remove(c);
                return Shapes.result(true);
            }
        }
        return Shapes.result(false);
    }
}
