// Part of the stand-in for the app's backend: one endpoint's work.
package stubserver;

import com.google.gson.JsonObject;

/**
 * Answers one "action/method". Runs while the server holds the lock on {@link State}. A failure the
 * app should see as {@code error_code} is thrown as {@link ApiError}.
 */
public interface Handler {
    JsonObject handle(Req r);
}
