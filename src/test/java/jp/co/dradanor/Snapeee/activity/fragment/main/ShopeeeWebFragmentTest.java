/*
 * Tests the shop WebView screen in the host's tab, from a push and from an item link. Each test
 * creates a user with a given point count and signs the app in from the server's login JSON.
 * Helpers find the WebView, fetch the last loaded URL's HTML and "tap" a link by label. A tap goes
 * through the WebViewClient and falls back to loadUrl. Purchases are checked on the server state
 * under its lock, and the palette loader confirms which packs were downloaded.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.ShopeeeActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.ShopeeeTrialDialog;
import jp.co.dradanor.Snapeee.activity.fragment.main.camera.palette.PackLineWrapper;
import jp.co.dradanor.Snapeee.activity.fragment.main.camera.palette.PaletteItemLoader;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.GCMUtil;
import jp.co.dradanor.Snapeee.utility.NotificationObserver;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapManager;
import stubserver.Server;
import stubserver.User;

/**
 * The shop in its tab and opened from outside, against the in-process server. Under
 * Robolectric the WebView loads nothing, so the tests fetch the page the WebView was given over
 * HTTP and hand its links to the fragment's WebViewClient, as the WebView would on a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopeeeWebFragmentTest {
    /**
     * Group 1 is the href and group 2 the link's inner HTML. DOTALL lets a link span lines, and
     * the lazy group stops at the first </a>.
     */
    private static final Pattern LINK = Pattern.compile("<a[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.DOTALL);

    private Server server;
    private Application app;

    @Before
    public void setUp() {
        // Each test gets a started server, whose state is shared with the app's requests.
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // The pack is saved and unzipped on external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void signOut() {
        // The signed-in user lives in static fields, which outlast the test.
        HostUser.logout(app);
    }

    @Test
    public void shopTab() throws Exception {
        User u = signIn(100);
        // The new-item badge on the shop tab is driven by this preference.
        PreferenceUtil.write(app, "pre_initialize_newItem_show", true);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        TabHost tabs = (TabHost) host.findViewById(android.R.id.tabhost);
        View badge = tabs.getTabWidget().getChildAt(HostActivity.SHOPEEE).findViewById(R.id.tabNewBatch);
        assertEquals(View.VISIBLE, badge.getVisibility());

        tabs.getTabWidget().getChildAt(HostActivity.SHOPEEE).performClick();
        TestServer.settle(300);
        assertEquals(View.GONE, badge.getVisibility());
        // Opening the shop tab clears both the badge and the preference.
        assertFalse(PreferenceUtil.readBoolean(app, "pre_initialize_newItem_show"));
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds the shop page's fragment.
        WebView web = webView(host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + HostActivity.SHOPEEE));
        String top = page(web);
        assertTrue(top.contains("100 pt"));
        assertTrue(top.contains("Shapes") && top.contains("Sparkle Brush"));

        // Points changed on the server: choosing the tab again reloads the page with the new count.
        synchronized (server.state) {
            u.points = 70;
        }
        // Reload count is taken before switching away and back, so exactly one reload can be
        // asserted.
        int reloads = shadowOf(web).getReloadInvocations();
        tabs.getTabWidget().getChildAt(HostActivity.CATEGORY).performClick();
        tabs.getTabWidget().getChildAt(HostActivity.SHOPEEE).performClick();
        TestServer.settle(300);
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        assertTrue(page(web).contains("70 pt"));

        // A pack's link opens its page in the same WebView.
        tap(web, top, "Shapes");
        // The pack page offers 30 pt, which is the price the purchase tests rely on.
        assertTrue(page(web).contains("Get for 30 pt"));
    }

    @Test
    public void itemPageFromPush() throws Exception {
        signIn(100);
        // The push payload names item 103, and the returned intent opens a StandardActivity whose
        // fragment is the shop.
        Intent push = GCMUtil.openScreenByGcm(app, GCMUtil.ACTION_PACK, "{\"itemseq\":\"103\"}");
        StandardActivity standard = Robolectric.buildActivity(StandardActivity.class, push).setup().get();
        Fragment shop = standard.getSupportFragmentManager().findFragmentById(R.id.main_fragment_content);
        assertTrue(shop instanceof ShopeeeWebFragment);
        String html = page(webView(shop));
        assertTrue(html.contains("Simple Frames"));
        assertTrue(html.contains("Get for 40 pt"));
    }

    @Test
    public void getPackWithEnoughPoints() throws Exception {
        User u = signIn(100);
        ShopeeeActivity shop = openItem("101");
        WebView web = webView(shop);
        tap(web, page(web), "Get for 30 pt");
        // Download and unzip run in the background, so this waits up to 15 seconds for the final
        // toast.
        assertTrue(TestServer.until(() -> "Download complete.".equals(ShadowToast.getTextOfLatestToast()), 15000));

        synchronized (server.state) {
            // 100 points minus the 30 pt price leaves 70.
            assertEquals(70, u.points);
            assertTrue(u.items.contains("101"));
        }
        // The pack shows in the palette's stamps, and the page (reloaded) has the new count.
        assertTrue(palettePacks(1).contains("Shapes"));
        // After the purchase the WebView is reloaded exactly once, so the page shows the new
        // count.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        String after = page(web);
        assertTrue(after.contains("70 pt") && after.contains("You have this pack."));
    }

    // ---- the rules and error paths the shop rests on ----

    @Test
    public void getPackWithTooFewPointsOffersTheSupportMail() throws Exception {
        User u = signIn(10);
        ShopeeeActivity shop = openItem("101");
        WebView web = webView(shop);
        String html = page(web);
        // 10 points against a 30 pt price leaves 20 short, and the page says so.
        assertTrue(html.contains("You need 20 more pt."));
        tap(web, html, "Get for 30 pt");
        // A ProgressDialog shows while the request runs, so the wait skips it and stops at the
        // real error dialog.
        assertTrue(TestServer.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000));

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.purchaseError), shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted, which starts the mail activity.
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent carries the mail intent in EXTRA_INTENT.
        Intent mail = shadowOf(shop).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("Item ID: 101") && text.contains("Store: 20") && text.contains("User number: " + u.seq));
        synchronized (server.state) {
            // A failed purchase leaves points and items untouched, and no pack is downloaded.
            assertEquals(10, u.points);
            assertTrue(u.items.isEmpty());
        }
        assertTrue(palettePacks(1).isEmpty());
    }

    @Test
    public void tryingAPackOnShowsItOverAPhotoPickedThroughTheCamera() throws Exception {
        signIn(100);
        // The observer is shared by the app's dialogs; start with none showing.
        NotificationObserver.getInstance().OnDismissNotification();
        ShopeeeActivity shop = openItem("101");
        WebView web = webView(shop);
        tap(web, page(web), "Try it");
        TestServer.settle(200);
        ShopeeeTrialDialog trial = null;
        for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShopeeeTrialDialog) trial = (ShopeeeTrialDialog) f;
        }
        assertNotNull(trial);
        final View dialog = trial.getView();
        // The trial preview image loads asynchronously, so this waits up to 10 seconds for it.
        assertTrue(TestServer.until(() -> ((ImageView) dialog.findViewById(R.preview.trial)).getDrawable() != null, 10000));

        dialog.findViewById(R.preview.galleryBtn).performClick();
        Intent pick = shadowOf(shop).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(CameraActivity.GALLERY, pick.getIntExtra("start", -1));
        assertEquals(CameraActivity.SETTING, pick.getIntExtra("post", -1));
        // The camera result does not carry the photo. The dialog reads the image set on
        // BitmapManager, so it is placed there before the result is delivered.
        Bitmap photo = Bitmap.createBitmap(642, 642, Bitmap.Config.ARGB_8888);
        BitmapManager.setSettingImage(photo);
        shadowOf(shop).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals(photo, ((BitmapDrawable) ((ImageView) dialog.findViewById(R.preview.image)).getDrawable()).getBitmap());
    }

    // ---- helpers ----

    /** A new account on the server with these points, signed in on the app as after a login. */
    private User signIn(int points) throws Exception {
        User u;
        JsonObject login;
        // User, points and token are created under the server's lock, because the server thread
        // reads the same state.
        synchronized (server.state) {
            u = server.state.newUser();
            u.name = "hana";
            u.points = points;
            login = server.shapes.loginUser(u, server.state.newToken(u));
        }
        // loginByJson is given the login body plus result=true.
        HostUser.loginByJson(app, new JSONObject(login.toString()).put("result", true));
        return u;
    }

    /** The item page as the news, event, palette and pack-list links open it. */
    private ShopeeeActivity openItem(String itemseq) {
        // Opens the item with the label that the pack-list link passes. The start goes to the
        // application, so it is read from there.
        ShopeeeWebFragment.openItem(app, itemseq, "パック所持リスト");
        Intent next = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ShopeeeActivity.class, next).setup().get();
    }

    private static WebView webView(FragmentActivity activity) {
        return webView(activity.getSupportFragmentManager().findFragmentById(R.id.web_content));
    }

    private static WebView webView(Fragment shop) {
        return find(shop.getView(), WebView.class);
    }

    /**
     * Depth-first search that returns the first view of the type, checking the view itself before
     * its children, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The page the WebView was last given, fetched from the server. */
    private static String page(WebView web) throws Exception {
        // Fetches over HTTP the same URL the WebView was told to load, because under Robolectric
        // the WebView renders nothing.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Taps the page's link whose text contains the label: its address goes to the WebViewClient. */
    private static void tap(WebView web, String html, String label) throws Exception {
        Matcher m = LINK.matcher(html);
        while (m.find()) {
            // Tags are removed from the link text before matching, so a label wrapped in markup
            // still matches.
            if (m.group(2).replaceAll("<[^>]*>", "").contains(label)) {
                // Unescapes the two HTML entities the server's hrefs use before the URL is
                // resolved.
                String href = m.group(1).replace("&quot;", "\"").replace("&amp;", "&");
                // A relative href is resolved against the page's own URL.
                String url = new URL(new URL(shadowOf(web).getLastLoadedUrl()), href).toString();
                // Follows WebView behaviour: if the client does not take the URL, the WebView
                // loads it itself.
                if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
                    web.loadUrl(url);
                }
                return;
            }
        }
        // Fails the test when no link's text contains the label.
        throw new AssertionError("no link " + label);
    }

    /** Names of the downloaded packs the palette lists for the item type (1 stamps). */
    private ArrayList<String> palettePacks(int itemType) {
        ArrayList<String> names = new ArrayList<>();
        for (PackLineWrapper w : new PaletteItemLoader(app, itemType).loadInBackground()) {
            // Only title rows whose icon id is 999 are counted as downloaded pack names.
            if (w.packline.isTitle() && w.packline.getIconId() == 999) names.add(w.packline.getPackName());
        }
        return names;
    }
}
