// Part of the stand-in for the app's backend: one news item (protocol §3.7), as the server keeps it.
package stubserver;

import com.google.gson.JsonObject;

/**
 * Something that happened to {@link #toSeq}, made by {@link State#addNews}; kept in
 * {@link State#news}. user/news/read turns it into the app's News JSON.
 */
public class News {
    /** Rising number: a later item has a larger one (the news cursor compares them). */
    public final int seq;
    public final String toSeq;
    /**
     * 10 follow, 40 comment on the snap, 50 push on it, 90 reply to a comment; the server's own
     * ({@link State#notice}): 0, 110, 210, 215, 310, 320, 800.
     */
    public final int newsId;
    /** Who did it; null for the server's own. */
    public final String fromSeq;
    public final long created = System.currentTimeMillis();
    public String snapSeq;
    public String commentSeq;
    public int feelingId;
    /** The comment's text as it was sent (40, 90); the notice's text (the server's own). */
    public String text = "";
    /** The other fields the kind reads (itemseq, item_nm, url, tagseq, description, link_url...). */
    public final JsonObject fields = new JsonObject();

    public News(int seq, String toSeq, int newsId, String fromSeq) {
        this.seq = seq;
        this.toSeq = toSeq;
        this.newsId = newsId;
        this.fromSeq = fromSeq;
    }
}
