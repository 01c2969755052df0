// Part of the stand-in for the app's backend: one news item (protocol §3.7), as the server keeps it.
package stubserver;

/**
 * Something that happened to {@link #toSeq}, made by {@link State#addNews}; kept in
 * {@link State#news}. user/news/read turns it into the app's News JSON.
 */
public class News {
    /** Rising number: a later item has a larger one (the news cursor compares them). */
    public final int seq;
    public final String toSeq;
    /** 10 follow, 40 comment on the snap, 50 push on it, 90 reply to a comment. */
    public final int newsId;
    /** Who did it. */
    public final String fromSeq;
    public final long created = System.currentTimeMillis();
    public String snapSeq;
    public String commentSeq;
    public int feelingId;
    /** The comment's text as it was sent (40, 90). */
    public String text = "";

    public News(int seq, String toSeq, int newsId, String fromSeq) {
        this.seq = seq;
        this.toSeq = toSeq;
        this.newsId = newsId;
        this.fromSeq = fromSeq;
    }
}
