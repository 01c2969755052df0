package jp.co.dradanor.Snapeee.activity;

import static jp.co.dradanor.Snapeee.TestApp.app;
import static jp.co.dradanor.Snapeee.TestApp.launch;
import static jp.co.dradanor.Snapeee.TestApp.nextStarted;
import static jp.co.dradanor.Snapeee.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.webkit.WebView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.TestApp;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private Server server;

    @Before
    public void setUp() {
        server = TestApp.reset();
    }

    @After
    public void tearDown() {
        TestApp.reset();
    }

    private boolean logged(String url) {
        synchronized (server.state) {
            for (Map<String, String> log : server.state.logs) {
                if ("log/link".equals(log.get("path")) && url.equals(log.get("url"))) return true;
            }
            return false;
        }
    }

    @Test
    public void readThePagesTheLoginScreensOpen_J08() throws Exception {
        TestApp.nicknameScreen().findViewById(R.popup.login).performClick();
        StandardActivity login = launch(nextStarted());
        login.findViewById(R.login.pwforgetBtn).performClick();

        WebActivity web = launch(nextStarted());
        WebView page = (WebView) web.findViewById(R.webview.main);
        String url = app().getString(R.string.reg_popup_forget_password_url);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The page has loaded (the host's part): the app logs its first page and drops the spinner.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertTrue(until(() -> logged(url), 5000));
        assertEquals(View.GONE, web.findViewById(R.webview.loading).getVisibility());
    }

    @Test
    public void theWithdrawalLinkOpensTheFormOnlyForAUser() throws Exception {
        WebActivity.open(app(), "http://app-support.example");
        WebActivity web = launch(nextStarted());
        WebView page = (WebView) web.findViewById(R.webview.main);
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://photo-app.example/withdraw/"));
        assertNull(nextStarted());
    }
}
