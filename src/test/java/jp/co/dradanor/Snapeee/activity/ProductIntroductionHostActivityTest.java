/*
 * Tests a business's product pages with Robolectric against the stub server. Before each test the
 * server starts, the "company" account logs in and its first web URL is set to SHOP. product()
 * posts a business snap as that account. pager() opens ProductIntroductionHostActivity for the
 * company and returns the activity that call started. The tests follow a viewer from a snap's
 * business button and chip, push a product, swipe and jump the looping pager, and leave by the
 * shop, comment and share buttons. They also check that a business cannot push its own products,
 * reading logs, snaps and pushes straight from the server state.
 */
package jp.co.dradanor.Snapeee.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.Screens;
import jp.co.dradanor.Snapeee.ServerContent;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.fragment.list.SingleTimelineListFragment;
import stubserver.Snap;
import stubserver.State;

/** A business's products: from a snap's business link and chip, and the product pager. */
@RunWith(RobolectricTestRunner.class)
public class ProductIntroductionHostActivityTest {
    /**
     * The shop URL stored on the company; the business button, the shop button and the link log
     * are each compared with this exact string.
     */
    private static final String SHOP = "http://shop.example/";
    /**
     * Live stub server state; the assertions read its logs, snaps and pushes directly instead of
     * asking the app.
     */
    private State state;
    /**
     * Login response of the company account; its userseq names the business in every later call.
     */
    private JSONObject company;

    @Before
    public void setUp() throws Exception {
        // A server is started before every test and its state is kept for the assertions.
        state = TestServer.start().state;
        company = ServerContent.call("auth/login", "user_id", "company", "password", "company");
        // Sets web_url1, the URL that both the snap's business button and the pager's shop button
        // must open.
        ServerContent.as(company, "user/update_setting", "web_url1", SHOP);
    }

    private JSONObject product(String title) throws Exception {
        // Posts a business snap as the company with the given title and an empty second value; the
        // returned JSON carries the new snapseq.
        return ServerContent.postAs(company, "snap/bz_create", title, "");
    }

    private ProductIntroductionHostActivity pager() throws Exception {
        // Passes the company's userseq once as a string and once as an int, with an empty string
        // between; Screens.next then picks up the activity that open() started.
        ProductIntroductionHostActivity.open(Screens.app(), company.getString("userseq"), "", company.getInt("userseq"));
        return Screens.next(ProductIntroductionHostActivity.class);
    }

    private static String text(ProductIntroductionHostActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void businessLinkAndProductPage() throws Exception {
        product("scarf");
        JSONObject bag = product("leather bag");
        Screens.signIn("alice");

        // Opens the single-snap timeline for the bag, whose business row must show the product's
        // name.
        StandardActivity single = Screens.open(SingleTimelineListFragment.newInstance(bag.getString("snapseq")));
        assertEquals("leather bag", ((TextView) single.findViewById(R.timeline.businessItemName)).getText().toString());
        Screens.tap(single.findViewById(R.timeline.businessBtn));
        // The business button does not load the page in place: it starts WebActivity with the shop
        // URL as an extra.
        Intent web = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(SHOP, web.getStringExtra(WebActivity.WEBURL));
        WebActivity browser = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        WebView page = (WebView) browser.findViewById(R.webview.main);
        // Robolectric loads no pages, so the page-finished callback is called by hand; that
        // callback is what sends the link log.
        shadowOf(page).getWebViewClient().onPageFinished(page, SHOP);
        // The log arrives in the background; the wait lasts up to 3000, until the newest log entry
        // names SHOP.
        TestServer.until(() -> !state.logs.isEmpty() && SHOP.equals(state.logs.get(state.logs.size() - 1).get("url")), 3000);
        Map<String, String> log = state.logs.get(state.logs.size() - 1);
        assertEquals("log/link", log.get("path"));
        // The same link_kbn value that the browser test expects for a finished page.
        assertEquals("814", log.get("link_kbn"));

        // The chip's text begins with a space; the tap goes to that text's parent view, and it
        // must open the product pager.
        Screens.tap((View) Screens.find(single.getWindow().getDecorView(), " Official shop").getParent());
        ProductIntroductionHostActivity products = Screens.next(ProductIntroductionHostActivity.class);
        assertTrue(text(products, R.product.title).contains("Official shop"));
    }

    @Test
    public void productPager() throws Exception {
        JSONObject hat = product("hat");
        JSONObject shoes = product("shoes");
        JSONObject alice = Screens.signIn("alice");
        // Links an SNS account for alice and signs in again with that response, so the session
        // holds the linked account before sharing.
        Screens.signIn(ServerContent.as(alice, "user/sns/update", "sns_id", "10", "token", "t", "token_secret", "s", "user_nm", "alice_tw"));

        ProductIntroductionHostActivity activity = pager();
        // The pager opens on shoes, the product posted last, and its title carries the
        // fullwidth-bracketed shop label.
        assertEquals("（Official shop） shoes", text(activity, R.product.title));
        // Tapping the push count reveals the push choices; pushCute then stores 20 as alice's push
        // on shoes.
        Screens.tap(activity.findViewById(R.product.pushCntLayout));
        assertEquals(View.VISIBLE, activity.findViewById(R.product.pushLayout).getVisibility());
        Screens.tap(activity.findViewById(R.product.pushCute));
        Snap pushed = state.snaps.get(shoes.getString("snapseq"));
        assertEquals(Integer.valueOf(20), pushed.pushes.get(alice.getString("userseq")));

        ((jp.co.dradanor.Snapeee.view.loopviewpager.LoopViewPager) activity.findViewById(R.product.pager)).setCurrentItem(1);
        // Moving to the next page changes the shown product; the settle gives the title time to
        // update to hat.
        TestServer.settle(500);
        assertEquals("（Official shop） hat", text(activity, R.product.title));
        // The push was tied to shoes alone, so alice has no push entry on hat.
        assertFalse(state.snaps.get(hat.getString("snapseq")).pushes.containsKey(alice.getString("userseq")));

        // The shop button starts WebActivity with SHOP, and the comment button starts a
        // StandardActivity.
        Screens.tap(activity.findViewById(R.product.shopBtn));
        assertEquals(SHOP, shadowOf(Screens.app()).getNextStartedActivity().getStringExtra(WebActivity.WEBURL));
        Screens.tap(activity.findViewById(R.product.commentBtn));
        assertEquals(StandardActivity.class.getName(), shadowOf(Screens.app()).getNextStartedActivity().getComponent().getClassName());

        // Sharing takes the first choice, then a confirmation, and the app reports success in a
        // toast.
        Screens.tap(activity.findViewById(R.product.shareBtn));
        Screens.choose(0);
        Screens.yes();
        assertEquals("Posted.", ShadowToast.getTextOfLatestToast());
    }

    /** The pager holds every product but loads ten at a time; a swipe onto one not loaded yet fetches it. */
    @Test
    public void pagerLoadsProductsAsItIsSwiped() throws Exception {
        // Eleven products, one more than the ten the pager loads at first.
        for (int i = 0; i < 11; i++) product("item " + i);
        Screens.signIn("alice");
        // The first company snap met while iterating state.snaps is taken as the oldest product,
        // so this relies on that map keeping posting order.
        String oldest = null;
        for (Snap s : state.snaps.values()) {
            if (s.userSeq.equals(company.getString("userseq")) && oldest == null) oldest = s.title;
        }

        ProductIntroductionHostActivity activity = pager();
        jp.co.dradanor.Snapeee.view.loopviewpager.LoopViewPager pager =
                (jp.co.dradanor.Snapeee.view.loopviewpager.LoopViewPager) activity.findViewById(R.product.pager);
        // The adapter count covers every product, so it exceeds ten even though only ten are
        // loaded.
        int total = pager.getAdapter().getCount();
        assertTrue(total > 10);
        // Jumps to the last page, the oldest product, which lies outside the first ten; the settle
        // of 1500 lets the fetch and the title catch up.
        pager.setCurrentItem(total - 1);
        TestServer.settle(1500);
        assertEquals("（Official shop） " + oldest, text(activity, R.product.title));
    }

    /** A business cannot push its own products. */
    @Test
    public void ownProductsCannotBePushed() throws Exception {
        product("own");
        // Signed in as the company itself, so every product in the pager is its own.
        Screens.signIn(company);
        ProductIntroductionHostActivity activity = pager();
        // Both push buttons must be unclickable for the owner.
        assertFalse(activity.findViewById(R.product.pushGreat).isClickable());
        assertFalse(activity.findViewById(R.product.pushLike).isClickable());
    }
}
