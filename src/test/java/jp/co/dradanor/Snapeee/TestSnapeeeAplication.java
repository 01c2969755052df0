package jp.co.dradanor.Snapeee;

import com.nineoldandroids.animation.ValueAnimator;

import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.GrantpointUtil;

/**
 * The host's part: Robolectric makes this application (Test + the manifest's application class)
 * anew for every test, while the app's static state lives on in the test's class loader. Each
 * test so starts as a fresh process would: nobody signed in, App measured anew, no dialog
 * queued, no recommended user picked or shown, no points waiting and no animation left running.
 */
public class TestSnapeeeAplication extends SnapeeeAplication {

    @Override
    public void onCreate() {
        App.IS_INITED = false;
        HostUser.logout(this);
        GrantpointUtil.grantPoint = 0;
        ValueAnimator.clearAllAnimations();
        try {
            AppProcess.reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
