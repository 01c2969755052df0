// Part of the stand-in for the app's backend: events and categories (protocol §4.6).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** snap/category/*: the events in {@link State#events}. */
public class EventArea implements Area {
    private State st;

    @Override
    public void register(Server s) {
        st = s.state;
        s.on("snap/category/read_post_list", this::readPostList);
    }

    /** snap/category/read_post_list: every event a snap can be posted to ({"entities":[Event…]}). */
    private JsonObject readPostList(Req r) {
        r.user();
        JsonArray entities = new JsonArray();
        for (JsonObject e : st.events.values()) entities.add(e);
        JsonObject o = new JsonObject();
        o.add("entities", entities);
        return o;
    }
}
