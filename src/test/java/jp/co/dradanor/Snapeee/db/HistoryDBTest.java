/*
 * Exercises the stamp, brush, frame and word history tables on the Robolectric application's
 * storage. Each test opens a table, records uses with engrave, reads them back with getData and
 * closes it. The 2 ms sleeps between calls give each use a distinct time, so the newest-first
 * order is deterministic.
 */
package jp.co.dradanor.Snapeee.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The palettes' history tables: newest first, a repeat moves up, the oldest go past the limit. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDBTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void stampsAndBrushesKeepTheirLatestUses() throws Exception {
        StampHistoryDB stamps = StampHistoryDB.newInstance();
        stamps.open(app);
        // Trace: ids 1 to 12, then id 0 with a path, then 5 again make 13 distinct entries. The
        // ten newest are 5, 0, 12, 11, 10, 9, 8, 7, 6 and 4, so 4 ends the list.
        for (int i = 1; i <= 12; i++) {
            stamps.engrave(i, "");
            Thread.sleep(2);
        }
        stamps.engrave(0, "/sd/pack/1_item/1_stomp/item_a_dl.png");
        Thread.sleep(2);
        // Used again: moves to the top instead of being added twice.
        stamps.engrave(5, "");
        List<StampHistoryDB.Record> list = stamps.getData();
        assertEquals(10, list.size());
        assertEquals(5, list.get(0).resurce_id);
        // useddate is compared with currentTimeMillis within one minute, so it is kept in
        // milliseconds.
        assertEquals(System.currentTimeMillis(), list.get(0).useddate, 60000);
        assertEquals("/sd/pack/1_item/1_stomp/item_a_dl.png", list.get(1).path);
        // The oldest (1 to 3) went past the ten kept.
        assertEquals(4, list.get(list.size() - 1).resurce_id);
        stamps.close();

        BrushHistoryDB brushes = BrushHistoryDB.newInstance();
        brushes.open(app);
        // No sleeps here, because only the count is checked: eight uses leave six rows.
        for (int i = 1; i <= 8; i++) brushes.engrave(i, "");
        assertEquals(6, brushes.getData().size());
        brushes.close();
    }

    @Test
    public void framesKeepTheirPhotoShape() throws Exception {
        FrameHistoryDB frames = FrameHistoryDB.newInstance();
        frames.open(app);
        for (int i = 1; i <= 6; i++) {
            frames.engrave(i, "", 0);
            Thread.sleep(2);
        }
        // Six shape-0 uses and one shape-2 use; getData(2) still returns rows of both shapes,
        // newest first.
        frames.engrave(100, "", 2);
        // Four are kept, whatever their shape; each row knows the shape it was used on.
        List<FrameHistoryDB.Record> list = frames.getData(2);
        assertEquals(4, list.size());
        assertEquals(100, list.get(0).resurce_id);
        assertEquals(2, list.get(0).sizetype);
        assertEquals(0, list.get(1).sizetype);
        frames.close();
    }

    @Test
    public void wordsAreKeptByFont() throws Exception {
        WordHistoryDB words = WordHistoryDB.newInstance();
        words.open(app);
        // a.otf is used twice (lang 1) and b.ttf once (lang 0). The repeat lifts a.otf to the top,
        // leaving two rows with b.ttf second.
        words.engrave("/data/fonts/a.otf", 1, "");
        Thread.sleep(2);
        words.engrave("/data/fonts/b.ttf", 0, "");
        Thread.sleep(2);
        words.engrave("/data/fonts/a.otf", 1, "");
        List<WordHistoryDB.Record> list = words.getData();
        assertEquals(2, list.size());
        assertEquals("/data/fonts/a.otf", list.get(0).fontpath);
        assertEquals(0, list.get(1).lang);
        words.close();
    }
}
