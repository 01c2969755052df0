package jp.co.dradanor.Snapeee.activity.fragment.main;

import static jp.co.dradanor.Snapeee.activity.fragment.main.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.WebActivity;
import jp.co.dradanor.Snapeee.context.App;

/** About the app, its pages and its links. */
@RunWith(RobolectricTestRunner.class)
public class AboutSnapeeeFragmentTest {

    /**
     * Each test here runs inside the rule that Steps builds, and every helper below is called
     * within it.
     */
    @Rule
    public final TestRule settings = rule();

    /** The in-app browser screen the app started, and the page it was given. */
    private static String webPage() {
        Intent intent = started();
        // The test fails here if the tap started anything other than WebActivity, so the URL read
        // next is always one handed to the in-app browser.
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(WebActivity.WEBURL);
    }

    private static StandardActivity openAbout() throws Exception {
        signUp("nao");
        StandardActivity settings = openSettings();
        // Moving on from Settings should first start the browser on the tutorial page, and this is
        // checked before the About row is tapped.
        headerNext(settings);
        assertEquals(text(R.string.url_tutorial), webPage());
        tap(settings, R.setting.aboutSnapeee);
        StandardActivity about = next();
        assertTrue(fragment(about) instanceof AboutSnapeeeFragment);
        return about;
    }

    @Test
    public void aboutTheApp() throws Exception {
        StandardActivity about = openAbout();
        assertEquals("Snapeee ver " + App.VERSION,
                ((TextView) about.findViewById(R.aboutSnapeee.versionNmae)).getText().toString());
        tap(about, R.aboutSnapeee.terms);
        assertEquals(text(R.string.url_terms), webPage());
        tap(about, R.aboutSnapeee.privacy);
        assertEquals(text(R.string.url_terms_policy), webPage());
        tap(about, R.aboutSnapeee.support);
        assertEquals("http://app-support.example", webPage());
        // Neither app is installed: their pages open in the in-app browser.
        tap(about, R.aboutSnapeee.facebook);
        assertTrue(webPage().startsWith("http://www.facebook.com/"));
        tap(about, R.aboutSnapeee.twitter);
        assertTrue(webPage().startsWith("https://twitter.com/"));
    }

    @Test
    public void anInstalledFacebookAppOpensTheOfficialPage() throws Exception {
        StandardActivity about = openAbout();
        // A MAIN/LAUNCHER filter is registered on this component so the package manager reports
        // the Facebook app as installed. Without it the tap falls back to the in-app browser, as
        // aboutTheApp expects.
        ComponentName fb = new ComponentName("com.facebook.katana", "com.facebook.katana.LoginActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(fb);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(fb, launcher);
        tap(about, R.aboutSnapeee.facebook);
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith("fb://page/"));
    }
}
