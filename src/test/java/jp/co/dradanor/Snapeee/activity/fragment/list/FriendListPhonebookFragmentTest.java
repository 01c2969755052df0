/*
 * Tests the address-book invite screen against a fake contacts provider registered under the
 * ContactsContract authority. The provider answers the contacts URI with three people and any
 * other query with the e-mail rows whose contact id equals the first selection argument. The list
 * is expected to hold exactly two people, so Cat, who has no e-mail, is left out. One test chooses
 * both people and checks the mail chooser intent; the other presses next with nobody chosen and
 * checks that nothing is started.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import static jp.co.dradanor.Snapeee.activity.fragment.main.Steps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.bean.InviteUser;

/** Inviting friends from the address book by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class FriendListPhonebookFragmentTest {

    /** The address book: three people, one of them without an e-mail address. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row is {_ID, DISPLAY_NAME}; contact "3" has no row in EMAILS.
         */
        private static final String[][] PEOPLE = {{"1", "Ann"}, {"2", "Ben"}, {"3", "Cat"}};
        /**
         * Each row is {CONTACT_ID, address}; Ben has two rows, which reach the mail intent as one
         * comma-joined entry.
         */
        private static final String[][] EMAILS = {{"1", "ann@example.com"}, {"2", "ben@example.org"}, {"2", "ben@work.example"}};

        @Override
        public boolean onCreate() {
            // Returning true tells Android the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The contacts URI always returns every person, ignoring projection, selection and
            // sort.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME});
                for (String[] p : PEOPLE) c.addRow(p);
                return c;
            }
            // Any other URI is treated as the e-mail query, and args must hold the contact id at
            // index 0.
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Email.DATA});
            for (String[] e : EMAILS) {
                // Only rows for the asked contact go in, so id "3" gives an empty cursor.
                if (e[0].equals(args[0])) c.addRow(e);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The provider is read-only: writes insert nothing and report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Rule
    public final TestRule settings = rule();

    @Before
    public void setUp() {
        // Registered before each test so the fragment's contact queries reach Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** The list row of the n-th contact (after the list's own header rows). */
    private static View row(ListView list, int n) {
        // Measuring and laying out forces the ListView to create its child views; 2000 px is tall
        // enough for the header rows and both contacts.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Children start with the header rows, so contact n sits at header count + n, as long as
        // the list is scrolled to the top.
        return list.getChildAt(list.getHeaderViewsCount() + n);
    }

    @Test
    public void inviteFromTheAddressBook() throws Exception {
        // Reaches the screen the way a user does: settings, then invite friends, then the address
        // book.
        signUp("haru");
        StandardActivity settings = openSettings();
        tap(settings, R.setting.inviteFriends);
        StandardActivity invite = next();
        tap(invite, R.setting_invite_friend.ll_address);
        StandardActivity screen = next();
        FriendListPhonebookFragment f = fragment(screen);
        // Two items means Ann and Ben; the adapter is null until the contacts load.
        until(() -> f.getListAdapter() != null && f.getListAdapter().getCount() == 2);
        assertEquals("Ann", ((InviteUser) f.getListAdapter().getItem(0)).getUser_nm());

        ListView list = f.getListView();
        View ann = row(list, 0);
        assertEquals("ann@example.com", ((TextView) ann.findViewById(R.invite_user.userMail)).getText().toString());
        // Each click toggles the row: after two clicks the label is back to sns_invite_user, and
        // the third click leaves Ann chosen.
        ann.findViewById(R.invite_user.inviteBtn).performClick();
        ann.findViewById(R.invite_user.inviteBtn).performClick();
        assertEquals(text(R.string.sns_invite_user),
                ((TextView) ann.findViewById(R.invite_user.inviteBtnText)).getText().toString());
        ann.findViewById(R.invite_user.inviteBtn).performClick();
        row(list, 1).findViewById(R.invite_user.inviteBtn).performClick();
        // Ann and Ben are both chosen when next is pressed.
        headerNext(screen);

        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // One array entry per contact, in list order; Ben's two addresses are joined into one
        // string.
        assertArrayEquals(new String[] {"ann@example.com", "ben@example.org,ben@work.example"},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(text(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text begins with the signed-in user's name, "haru".
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("haru "));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nobodyChosenSendsNoMail() throws Exception {
        signUp("toma");
        // Opened directly, skipping the settings path.
        StandardActivity.open(RuntimeEnvironment.getApplication(), FriendListPhonebookFragment.newInstance());
        StandardActivity screen = next();
        FriendListPhonebookFragment f = fragment(screen);
        until(() -> f.getListAdapter() != null && f.getListAdapter().getCount() == 2);
        headerNext(screen);
        // With nobody chosen, no chooser is started, yet the screen still finishes.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }
}
