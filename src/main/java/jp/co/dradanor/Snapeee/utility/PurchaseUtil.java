/*
 * Shows a purchase-error alert. When OK is tapped, it builds a support mail by appending localized
 * lines and filling each line's placeholder with the user sequence, the optional account ID, the
 * nickname, the market ID, the purchase item ID and the current time, then passes the mail to
 * Mailer.
 */
package jp.co.dradanor.Snapeee.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.sql.Timestamp;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.bean.Email;
import jp.co.dradanor.Snapeee.context.HostUser;

public class PurchaseUtil {

    private static final String PURCHASE_USERSEQ = "purchase_userseq";

    private static final String PURCHASE_ITEMSEQ = "purchase_itemseq";

    private static final String PURCAHSE_ORDER_TIME = "purchase_order_time";

    private static final String PURCHASE_ITEM_NM = "purchase_itemnm";

    public static void purchaseSuppurtMail(final Activity activity, final String itemId, final String marketId) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(activity.getString(R.string.purchaseError));
        dialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String[] receiver = new String[]{"support@mail.example"};
                String title = activity.getString(R.string.purchaseError_mail_title);
                String text = activity.getString(R.string.purchaseError_mail_text) + "\n";
                // Each placeholder is replaced right after its line is appended; the account ID
                // line is added only for Snapeee accounts.
                text = text.replace("{{userseq}}", HostUser.USERSEQ);
                if (HostUser.isSnapeeeAccount()) {
                    text += activity.getString(R.string.purchaseError_mail_id) + "\n";
                    text = text.replace("{{userid}}", HostUser.USER_ID);
                }
                text += activity.getString(R.string.purchaseError_mail_name) + "\n";
                text = text.replace("{{nickname}}", HostUser.USER_NM);

                text += activity.getString(R.string.purchaseError_mail_market) + "\n";
                text = text.replace("{{marketid}}", marketId);

                text += activity.getString(R.string.purchaseError_mail_purchaseid) + "\n";
                text = text.replace("{{purchaseid}}", itemId);

                text += activity.getString(R.string.purchaseError_mail_date);
                // Timestamp's string form is local time in yyyy-mm-dd hh:mm:ss.fffffffff.
                text = text.replace("{{date}}", String.valueOf(new Timestamp(System.currentTimeMillis())));

                Email email = new Email();
                email.setReceiver(receiver);
                email.setSubject(title);
                email.setText(text);
                Mailer.send(email, activity);
            }
        });
        dialog.create();
        dialog.show();
    }

}
