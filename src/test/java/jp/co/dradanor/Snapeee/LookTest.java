package jp.co.dradanor.Snapeee;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.app.Dialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import jp.co.dradanor.Snapeee.activity.GcmPopupActivity;
import jp.co.dradanor.Snapeee.service.dialogActivity.NotificationUpdateDialogActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.DescriptionUpdatePopup;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LookTest {
    @Test public void look() throws Exception {
        AppProcess.reset();
        TestServer.start();
        GcmPopupActivity.open(RuntimeEnvironment.getApplication(), "News", "mika followed you", 60, "{}", true);
        Intent i = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GcmPopupActivity p = Robolectric.buildActivity(GcmPopupActivity.class, i).setup().get();
        Start.show("look-gcm", p.getWindow().getDecorView());
        Intent u = new Intent(RuntimeEnvironment.getApplication(), NotificationUpdateDialogActivity.class).putExtra("save_appNomber", 2);
        FragmentActivity a = Robolectric.buildActivity(NotificationUpdateDialogActivity.class, u).setup().get();
        TestServer.settle(200);
        Dialog d = ((DescriptionUpdatePopup) a.getSupportFragmentManager().getFragments().get(0)).getDialog();
        Start.show("look-update", d.getWindow().getDecorView());
        android.view.View v = android.view.LayoutInflater.from(a).inflate(R.layout.notification_recommend_user, null);
        ((android.widget.TextView) v.findViewById(R.id.message)).setText("mika follows you. Follow back?");
        ((android.widget.ImageView) v.findViewById(R.id.userImage)).setImageResource(R.drawable.user_image_noimage);
        ((jp.co.dradanor.Snapeee.view.FollowButton) v.findViewById(R.id.followBtn)).changeButton(false);
        Start.show("look-overlay", v);
    }
}
