/*
 * Checks the in-app browser, WebActivity, with Robolectric. open() goes through WebActivity.open
 * as the app does, checks that the started intent targets WebActivity and builds the activity from
 * it. linkLogs() filters the stub server's logs to log/link entries for one user, holding the
 * state's lock while it reads. The tests check that an empty URL is refused with a toast, and that
 * two finished pages give one link log carrying the first URL. They also check how the web client
 * routes store, withdrawal and ordinary links, and that store URLs skip the browser entirely.
 * signUp, started, toast, until and settle come from Steps.
 */
package jp.co.dradanor.Snapeee.activity;

import static jp.co.dradanor.Snapeee.activity.fragment.main.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.main.WithdrawalFragment;
import stubserver.User;

/** Any web page in the app's browser. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule settings = rule();

    /** Opens the url as the app does and brings up the browser screen it started. */
    private WebActivity open(String url) {
        WebActivity.open(app, url);
        Intent intent = started();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private List<Map<String, String>> linkLogs(User u) {
        List<Map<String, String>> list = new ArrayList<>();
        // The server records logs while the app runs, so the list is copied under the state's
        // lock.
        synchronized (server().state) {
            for (Map<String, String> m : server().state.logs) {
                if ("log/link".equals(m.get("path")) && u.seq.equals(m.get("userseq"))) list.add(m);
            }
        }
        return list;
    }

    @Test
    public void browseAWebPage() throws Exception {
        User u = signUp("emi");
        // An empty URL shows the web_url_missing toast and starts no activity.
        WebActivity.open(app, "");
        assertEquals(text(R.string.web_url_missing), toast());
        assertNull(shadowOf(app).getNextStartedActivity());

        WebActivity web = open("https://photo-app.example/help/");
        WebView view = (WebView) web.findViewById(R.webview.main);
        assertEquals("https://photo-app.example/help/", shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Two pages finish, the second at a different URL; the checks below expect a single link
        // log, for the first.
        client.onPageFinished(view, "https://photo-app.example/help/");
        client.onPageFinished(view, "https://photo-app.example/help/page2");
        // The first log is awaited, and the settle that follows gives any second log time to
        // arrive before the count.
        until(() -> !linkLogs(u).isEmpty());
        settle();
        assertEquals(1, linkLogs(u).size());
        assertEquals("814", linkLogs(u).get(0).get("link_kbn"));
        assertEquals("https://photo-app.example/help/", linkLogs(u).get(0).get("url"));

        // A Play Store web link is taken over (true) and reopened as a market: URI with the same
        // query.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://play.google.com/store/apps/details?id=a.b"));
        assertEquals("market://details?id=a.b", started().getDataString());
        // The withdrawal path is intercepted even over http, and the next screen holds
        // WithdrawalFragment.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://photo-app.example/withdraw/"));
        assertTrue(fragment(next()) instanceof WithdrawalFragment);
        // Other pages on the same site return false, so the WebView loads them itself.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://photo-app.example/help/page3"));
    }

    @Test
    public void storeLinksGoStraightToTheStore() {
        // A store URL given to open() starts an ACTION_VIEW market: intent directly, without the
        // browser.
        WebActivity.open(app, "http://play.google.com/store/apps/details?id=c.d");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=c.d", intent.getDataString());
        // A URL that is already market: passes through unchanged.
        WebActivity.open(app, "market://details?id=e.f");
        assertEquals("market://details?id=e.f", started().getDataString());
    }
}
