// Part of the stand-in for the app's backend: the app's logging calls (protocol §4.10).
package stubserver;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** log/link, log/arrange, log/album_photo_cnt: recorded in {@link State#logs}, no token needed. */
public class LogArea implements Area {
    @Override
    public void register(Server s) {
        for (String m : new String[] {"link", "arrange", "album_photo_cnt"}) {
            s.on("log/" + m, r -> record(s.state, r));
        }
    }

    private static JsonObject record(State st, Req r) {
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("path", r.path);
        entry.putAll(r.params);
        st.logs.add(entry);
        return Shapes.result(true);
    }
}
