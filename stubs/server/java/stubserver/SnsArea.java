// Part of the stand-in for the app's backend: linking SNS accounts (protocol §4.8), as far as it works offline.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * user/sns/* and auth/sns/read_consumer_key, auth/sns/read_uri. The server cannot reach the
 * providers, so a link is made from what the app sends after its own login with the SNS (the
 * name on that SNS: user_nm, else the uid in user_id). Posting to an SNS is not possible; those
 * calls answer whether the SNS is linked; invitations are kept on the link. (auth/sns/create and
 * login are in {@link AccountArea}, srch/friends/sns in SearchArea.)
 */
public class SnsArea implements Area {
    private Server srv;
    private final SecureRandom random = new SecureRandom();
    /** OAuth tokens handed out through read_uri: token → secret. Read by the token pages, outside the lock. */
    private final Map<String, String> oauth = new ConcurrentHashMap<>();
    private String tokenBase;

    @Override
    public void register(Server s) {
        srv = s;
        tokenBase = "http://127.0.0.1:" + s.port() + "/sns/token/";
        s.context("/sns/token/", this::tokenPage);
        s.on("user/sns/update", this::update);
        s.on("user/sns/delete", this::delete);
        s.on("user/sns/update_post_target", this::updatePostTarget);
        s.on("user/sns/post", this::linkedResult);
        s.on("user/sns/invite", this::invite);
        s.on("user/sns/biz_item_share", this::linkedResult);
        s.on("auth/sns/read_consumer_key", this::readConsumerKey);
        s.on("auth/sns/read_uri", this::readUri);
    }

    /**
     * The SNS account a request names. Without the provider the server cannot ask who the token
     * belongs to, so the account is the uid the app sends (Sina, Qzone) or else the token itself.
     */
    static String account(Req r) {
        return r.has("user_id") ? r.get("user_id") : r.get("token");
    }

    /** LoginUser for the requester, repeating the token it came with. */
    private JsonObject me(Req r, User u) {
        return srv.shapes.loginUser(u, r.get("authtoken", ""));
    }

    /**
     * user/sns/update: links sns_id to the account (or renews the link). sns_nm is the name the
     * app sent, user_nm or else user_id; a new link starts with link and summary off. The SNS
     * account is recorded as seen ({@link State#seen}).
     */
    private JsonObject update(Req r) {
        User u = r.user();
        int id = r.getInt("sns_id", 0);
        User.Sns link = u.sns.get(id);
        if (link == null) {
            link = new User.Sns(id);
            u.sns.put(id, link);
        }
        String name = r.has("user_nm") ? r.get("user_nm") : r.get("user_id");
        if (name != null) link.name = name;
        srv.state.seen(link, account(r));
        if (u.snsId == id) u.snsToken = r.get("token", u.snsToken);
        return me(r, u);
    }

    /** user/sns/delete: the LoginUser without that sns_id. */
    private JsonObject delete(Req r) {
        User u = r.user();
        u.sns.remove(r.getInt("sns_id", 0));
        return me(r, u);
    }

    /**
     * user/sns/update_post_target: where posts to that SNS go (a Facebook page id; none = the
     * user's own wall). 280 when the SNS is not linked.
     */
    private JsonObject updatePostTarget(Req r) {
        User u = r.user();
        User.Sns link = u.sns.get(r.getInt("sns_id", 0));
        if (link == null) throw new ApiError(280);
        link.postTargetId = r.get("post_target_id", "");
        return me(r, u);
    }

    /**
     * user/sns/invite: the SNS friends who have not joined (srch/friends/sns) that the requester
     * invites now, idlist "id1,id2,", with the text sent; the list sent stands for all of them, so
     * one left out is no longer invited. false when the SNS is not linked.
     */
    private JsonObject invite(Req r) {
        User u = r.user();
        User.Sns link = u.sns.get(r.getInt("sns_id", 0));
        if (link == null) return Shapes.result(false);
        link.invited.clear();
        for (String id : r.get("idlist", "").split(",")) {
            if (!id.isEmpty()) link.invited.put(id, r.get("text", ""));
        }
        return Shapes.result(true);
    }

    /** user/sns/post, biz_item_share: nothing can be sent offline; result = whether the SNS is linked. */
    private JsonObject linkedResult(Req r) {
        User u = r.user();
        return Shapes.result(u.sns.containsKey(r.getInt("sns_id", 0)));
    }

    /**
     * auth/sns/read_consumer_key: this server holds no keys of the providers, so it hands out
     * placeholders that name the SNS; the provider's own pages will refuse them.
     */
    private JsonObject readConsumerKey(Req r) {
        String id = r.get("sns_id", "0");
        JsonObject o = new JsonObject();
        o.addProperty("app_id", "stub-app-" + id);
        o.addProperty("key", "stub-key-" + id);
        o.addProperty("secret_key", "stub-secret-" + id);
        return o;
    }

    /**
     * auth/sns/read_uri (GREE): the first call gives a request token, the second (with the
     * request token, its secret and oauth_verifier) an access token; 1000 when the request token is
     * not one given out here. Each comes as token_uri, a page of this server that answers
     * "oauth_token=…&oauth_token_secret=…" as the app reads it. The authorisation between the two
     * calls is the provider's page, which cannot be reached offline.
     */
    private JsonObject readUri(Req r) {
        if (r.has("oauth_verifier")) {
            String request = r.get("oauth_token");
            String secret = request == null ? null : oauth.get(request);
            if (secret == null || !secret.equals(r.get("oauth_token_secret"))) throw new ApiError(1000);
            oauth.remove(request);
        }
        String token = hex();
        oauth.put(token, hex());
        JsonObject o = new JsonObject();
        o.addProperty("token_uri", tokenBase + token);
        return o;
    }

    /** GET /sns/token/<token>: "oauth_token=<token>&oauth_token_secret=<secret>", token first. */
    private void tokenPage(HttpExchange ex) throws IOException {
        try {
            String token = ex.getRequestURI().getPath().substring("/sns/token/".length());
            String secret = oauth.get(token);
            byte[] body = secret == null ? new byte[0]
                    : ("oauth_token=" + token + "&oauth_token_secret=" + secret).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            ex.sendResponseHeaders(secret == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private String hex() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
