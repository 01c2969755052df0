/*
 * Robolectric tests for the hashtag and user search screens, run against TestServer. Content is
 * seeded through ServerContent, a user signs in through Screens, and the search fragment is opened
 * on its own screen. search types a word, fires the keyboard's search action and waits for the
 * server. The list fragment in the result container is then read row by row. The hashtag tests
 * cover matching, tapping a result and the stored history shown for an empty box. The user test
 * covers the official list shown first, name matching, following and repeating the last search.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.Screens;
import jp.co.dradanor.Snapeee.ServerContent;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.SwitchTimelineActivity;
import jp.co.dradanor.Snapeee.activity.fragment.list.ItemListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.OfficialUserListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.SearchSnapeeeUserListFragment;
import jp.co.dradanor.Snapeee.bean.Recommend;
import jp.co.dradanor.Snapeee.bean.Tag;
import jp.co.dradanor.Snapeee.bean.User;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

/** Searching hashtags and users from the settings. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentsTest {

    @Before
    public void setUp() {
        // This runs before each test, ahead of any seeding or sign-in the test does.
        TestServer.start();
    }

    /** Types the word into the search box and submits it from the keyboard. */
    private static void search(StandardActivity screen, String word) throws Exception {
        EditText box = (EditText) screen.findViewById(R.search_box.edit_txt);
        box.setText(word);
        // The query is submitted through the IME search action, so this goes through the box's
        // editor-action handling.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits through TestServer.settle so the reply has reached the list before callers read
        // it.
        TestServer.settle(1500);
    }

    private static ItemListFragment results(StandardActivity screen) {
        // Whatever fragment sits in the result container is cast to ItemListFragment. On the user
        // screen that container switches between the official list and the search list.
        return (ItemListFragment) screen.getSupportFragmentManager().findFragmentById(R.search_box.lyt_main_fragment_container);
    }

    private static List<String> tags(StandardActivity screen) {
        List<String> tags = new ArrayList<>();
        ItemListFragment list = results(screen);
        // Every adapter item is cast to Tag, so this throws ClassCastException if the container
        // holds a user list.
        for (int i = 0; i < list.getListAdapter().getCount(); i++) tags.add(((Tag) list.getListAdapter().getItem(i)).getHashTag());
        return tags;
    }

    private static List<String> users(StandardActivity screen) {
        List<String> names = new ArrayList<>();
        ItemListFragment list = results(screen);
        // Every item is cast to User, so this only fits the search results list, not the official
        // list whose items are Recommend.
        for (int i = 0; i < list.getListAdapter().getCount(); i++) names.add(((User) list.getListAdapter().getItem(i)).getUser_nm());
        return names;
    }

    @Test
    public void searchHashtags() throws Exception {
        JSONObject bob = ServerContent.signUp("bob");
        ServerContent.post(bob, "one", "tabby,cat");
        ServerContent.post(bob, "two", "tabby");
        ServerContent.post(bob, "three", "dog");
        Screens.signIn("alice");

        StandardActivity screen = Screens.open(SearchHashTagFragment.newInstance());
        // The test expects only "tabby": the leading hash and the space are dropped, and the posts
        // tagged cat and dog do not match.
        search(screen, "#tab by");
        assertEquals(List.of("tabby"), tags(screen));
        ListView rows = (ListView) screen.findViewById(android.R.id.list);
        // Header rows take list positions, so the first result is at the header count. Clicking it
        // must open SwitchTimelineActivity.
        int first = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getChildAt(first), first, 0);
        Screens.next(SwitchTimelineActivity.class);

        search(screen, "dog");
        // An empty box shows past searches newest first, and the first query is kept as "tabby",
        // not as it was typed.
        search(screen, "");
        assertEquals(List.of("dog", "tabby"), tags(screen));
    }

    /** The empty box shows the last five searches, newest first; searching an old word again moves it up and keeps the rest. */
    @Test
    public void searchHistory() throws Exception {
        Screens.signIn("alice");
        StandardActivity screen = Screens.open(SearchHashTagFragment.newInstance());
        // Seven searches against a limit of five shown, so a1 and b2 should drop out of the list.
        for (String word : new String[] {"a1", "b2", "c3", "d4", "e5", "f6", "g7"}) search(screen, word);
        search(screen, "");
        assertEquals(List.of("g7", "f6", "e5", "d4", "c3"), tags(screen));

        search(screen, "a1");
        search(screen, "");
        assertEquals(List.of("a1", "g7", "f6", "e5", "d4"), tags(screen));
        // The stored preference keeps all seven words oldest first, with the repeated a1 moved to
        // the end. Only the displayed list is cut to five.
        assertEquals("b2,c3,d4,e5,f6,g7,a1", PreferenceUtil.read(Screens.app(), SearchHashTagFragment.TAG_HISTORY));
    }

    @Test
    public void searchUsers() throws Exception {
        ServerContent.signUp("Kenta");
        ServerContent.signUp("kentaro");
        ServerContent.signUp("yuki");
        Screens.signIn("alice");

        StandardActivity screen = Screens.open(SearchSnapeeeUserFragment.newInstance());
        // Before any search the container holds the official-user list, whose items are Recommend
        // rather than User.
        assertTrue(results(screen) instanceof OfficialUserListFragment);
        List<String> officials = new ArrayList<>();
        for (int i = 0; i < results(screen).getListAdapter().getCount(); i++) {
            officials.add(((Recommend) results(screen).getListAdapter().getItem(i)).getUserName());
        }
        assertTrue(officials.toString(), officials.contains("Official shop"));
        assertTrue(officials.contains("Star talent"));

        search(screen, "kenta");
        assertTrue(results(screen) instanceof SearchSnapeeeUserListFragment);
        // The match ignores case: "kenta" must find both Kenta and kentaro, but not yuki.
        assertTrue(users(screen).containsAll(List.of("Kenta", "kentaro")));
        assertTrue(!users(screen).contains("yuki"));
        ListView rows = (ListView) screen.findViewById(android.R.id.list);
        // Taps the follow button in the first result row, reached past any header rows.
        Screens.tap(rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.userlist.followBtn));
        // Reads the signed-in user's record on the server to check that exactly one follow was
        // stored.
        assertTrue(TestServer.start().state.users.get(jp.co.dradanor.Snapeee.context.HostUser.USERSEQ).follows.size() == 1);

        search(screen, "");
        assertTrue("an empty box repeats the last search", users(screen).containsAll(List.of("Kenta", "kentaro")));
    }
}
