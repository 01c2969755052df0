// Part of the stand-in for the app's backend: news and notifications (protocol §4.7).
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * user/news/read, user/news/read_cnt_summary, notice/daily_notice. The news items are made where
 * things happen, through {@link State#addNews} and {@link State#notice}. What the user has read
 * is the news cursor the app keeps: user/news/read hands out the newest item's seq,
 * read_cnt_summary counts the items after the one it is given.
 */
public class NewsArea implements Area {
    /** Items a news page holds (the app asks for no limit). */
    private static final int LIMIT = 20;

    private Server srv;
    private State st;

    @Override
    public void register(Server s) {
        srv = s;
        st = s.state;
        s.on("user/news/read", this::read);
        s.on("user/news/read_cnt_summary", this::readCntSummary);
        s.on("notice/daily_notice", r -> Shapes.result(true));
    }

    /**
     * The user's news still worth showing, newest first: not from a withdrawn user or one on
     * either side of a block, and (40/50/90/310/320) only while the snap is there.
     */
    private List<News> newsOf(User me) {
        List<News> list = new ArrayList<>();
        for (News n : st.news) {
            if (!n.toSeq.equals(me.seq)) continue;
            User from = n.fromSeq == null ? null : st.users.get(n.fromSeq);
            if (n.fromSeq != null && (from == null || from.withdrawn || st.blocked(me, from))) continue;
            if (n.snapSeq != null && !st.snaps.containsKey(n.snapSeq)) continue;
            list.add(0, n);
        }
        return list;
    }

    /** News (§3.7) as the reader sees it now; the server's own comes without a user. */
    private JsonObject news(News n, User me) {
        User from = n.fromSeq == null ? null : st.users.get(n.fromSeq);
        JsonObject o = from == null ? new JsonObject() : srv.shapes.userRow(from, me);
        o.addProperty("news_id", n.newsId);
        o.addProperty("text", n.newsId == 10 ? from.name + " followed you." : n.text);
        o.addProperty("elapsed_sec", Shapes.elapsed(n.created));
        o.addProperty("feeling_id", n.feelingId);
        o.addProperty("item_nm", "");
        o.addProperty("url", "");
        for (String k : n.fields.keySet()) o.add(k, n.fields.get(k));
        Snap s = n.snapSeq == null ? null : st.snaps.get(n.snapSeq);
        if (s != null) {
            o.addProperty("snapseq", s.seq);
            o.addProperty("snap_url", srv.images.thumbUrl(s.imageId));
        }
        if (n.commentSeq != null) {
            Comment c = null;
            if (s != null) {
                for (Comment x : s.comments) {
                    if (x.seq.equals(n.commentSeq)) c = x;
                }
            }
            o.addProperty("commentseq", n.commentSeq);
            o.addProperty("comment_snap_url", c == null || c.imageId == null ? "" : srv.images.url(c.imageId));
            o.addProperty("comment_snap_thum_url", c == null || c.imageId == null ? "" : srv.images.thumbUrl(c.imageId));
            o.addProperty("comment_size_kbn", c == null ? 0 : c.sizeKbn);
        }
        if (n.newsId == 90) o.addProperty("reply_userseq", me.seq);
        return o;
    }

    /**
     * user/news/read: a page of the requester's news, newest first, with news_cnt_cursor: the
     * seq of the newest item ("0" when none), i.e. everything up to it has been seen.
     */
    private JsonObject read(Req r) {
        User me = r.user();
        List<News> mine = newsOf(me);
        List<JsonObject> list = new ArrayList<>();
        for (News n : mine) list.add(news(n, me));
        JsonObject o = Shapes.page(list, r, LIMIT);
        o.addProperty("news_cnt_cursor", mine.isEmpty() ? "0" : String.valueOf(mine.get(0).seq));
        return o;
    }

    /**
     * user/news/read_cnt_summary: how many of the requester's news came after the cursor
     * (summary_cnt, the badge); the cursor goes back unchanged, since only reading the news
     * moves it.
     */
    private JsonObject readCntSummary(Req r) {
        User me = r.user();
        String cursor = r.get("cursor", "0");
        int seen;
        try {
            seen = Integer.parseInt(cursor.trim());
        } catch (NumberFormatException e) {
            seen = 0;
        }
        int cnt = 0;
        for (News n : newsOf(me)) {
            if (n.seq > seen) cnt++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("cursor", cursor);
        o.addProperty("summary_cnt", cnt);
        return o;
    }
}
