// Part of the stand-in for the app's backend: the timelines (protocol §4.4).
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** tmln/*: pages of Snap (§3.2), newest first, 21 a page unless the app sends limit. */
public class TimelineArea implements Area {
    private Server srv;
    private State st;

    @Override
    public void register(Server s) {
        srv = s;
        st = s.state;
        s.on("tmln/follow", this::follow);
    }

    /** tmln/follow: the requester's own snaps and those of the users they follow. */
    private JsonObject follow(Req r) {
        User me = r.user();
        List<JsonObject> list = new ArrayList<>();
        for (Snap s : st.snaps.values()) {
            if ((s.userSeq.equals(me.seq) || me.follows.contains(s.userSeq)) && st.canSee(me, s)) {
                list.add(0, srv.shapes.snap(s, me, false));
            }
        }
        return Shapes.page(list, r, 21);
    }
}
