// Part of the stand-in for the app's backend: an application error sent as error_code.
package stubserver;

/** Thrown by a handler; the reply becomes HTTP 200 {"error_code": code}. */
public class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public final int code;

    public ApiError(int code) {
        super("error_code " + code);
        this.code = code;
    }
}
