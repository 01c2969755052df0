// Part of the stand-in for the app's backend: one posted snap, as the server keeps it.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A snap. Kept in {@link State#snaps}; {@link Shapes#snap} turns it into the app's JSON. */
public class Snap {
    public final String seq;
    public final String userSeq;
    public final long created = System.currentTimeMillis();
    /** Image in {@link Images}. */
    public String imageId;
    public int sizeKbn;
    public String title = "";
    public int privateKbn;
    /** Tags without '#'. */
    public final List<String> hashtags = new ArrayList<>();
    /** Event/category tagseq it was posted to, or null (see {@link State#events}). */
    public String tagseq;
    /** userseq → feeling_id, in push order. */
    public final Map<String, Integer> pushes = new LinkedHashMap<>();
    /** userseq → when it pushed (millis). */
    public final Map<String, Long> pushedAt = new LinkedHashMap<>();
    /** userseqs that bookmarked it. */
    public final Set<String> favoritedBy = new LinkedHashSet<>();
    /** userseq → a rising number from {@link State#next}("favorite"): the order tmln/favorite lists them in. */
    public final Map<String, Long> favoriteOrder = new LinkedHashMap<>();
    /** snap/violate reports: userseq → the text sent. */
    public final Map<String, String> reports = new LinkedHashMap<>();
    /** In posting order. */
    public final List<Comment> comments = new ArrayList<>();

    public Snap(String seq, String userSeq) {
        this.seq = seq;
        this.userSeq = userSeq;
    }
}
