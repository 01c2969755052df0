package jp.co.dradanor.Snapeee;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import jp.co.dradanor.Snapeee.context.HostUser;
import stubserver.Server;
import stubserver.User;

/** Accounts on the in-process server, and the app signed in as one of them (as after a login). */
public final class TestUsers {
    private TestUsers() {
    }

    public static User make(String name) {
        Server server = TestServer.start();
        synchronized (server.state) {
            User u = server.state.newUser();
            u.name = name;
            return u;
        }
    }

    /** A new account, stored in the app as the signed-in user with a fresh token. */
    public static User signIn(String name) throws Exception {
        Server server = TestServer.start();
        User u = make(name);
        JsonObject login;
        synchronized (server.state) {
            login = server.shapes.loginUser(u, server.state.newToken(u));
        }
        HostUser.loginByJson(RuntimeEnvironment.getApplication(), new JSONObject(login.toString()).put("result", true));
        return u;
    }
}
