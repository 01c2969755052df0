// Part of the stand-in for the app's backend: one comment on a snap, as the server keeps it.
package stubserver;

/** A comment, kept in {@link Snap#comments}. */
public class Comment {
    public final String seq;
    public final String snapSeq;
    public final String userSeq;
    public final long created = System.currentTimeMillis();
    public String text = "";
    /** Attached image in {@link Images}, or null. */
    public String imageId;
    public int sizeKbn;
    public String replyCommentSeq;
    public String replyUserSeq;

    public Comment(String seq, String snapSeq, String userSeq) {
        this.seq = seq;
        this.snapSeq = snapSeq;
        this.userSeq = userSeq;
    }
}
