// Part of the stand-in for the app's backend: a group of endpoints.
package stubserver;

/**
 * One class per area of the protocol (accounts, snaps, follows, ...). {@link Server} calls
 * {@link #register} once at start; the area adds its handlers with {@link Server#on}.
 */
public interface Area {
    void register(Server s);
}
