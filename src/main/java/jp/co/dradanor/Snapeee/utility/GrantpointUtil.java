/*
 * Keeps points granted by server responses in one static counter and shows them in a toast.
 * setGrantpoint keeps the largest grant_point seen since the last reset. getGrantPoint and check
 * both read the counter and reset it to 0, so a pending grant is reported once. show displays a
 * given amount without touching the counter.
 */
package jp.co.dradanor.Snapeee.utility;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.dradanor.Snapeee.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GrantpointUtil {

    /**
     * 取得GrantポイントのJSONキー.
     */
    public static final String GRANT_POINT = "grant_point";

    /**
     * Grantポイント.
     */
    public static int grantPoint = 0;

    /**
     * Grantポイントをセットする.
     * 
     * @param json
     *          結果が返ってきたJSON
     */
    public static void setGrantpoint(final JSONObject json) {
        try {
            // Keeps the maximum rather than the sum: grants of 5 then 3 leave 5, and 3 then 5 also
            // leave 5.
            if (json != null && json.has(GRANT_POINT)) {
                int getPoint = json.getInt(GRANT_POINT);
                if(grantPoint < getPoint) {
                  grantPoint = getPoint;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Grantポイント取得後イニシャライズ処理.
     * 
     * @return Grantポイント
     */
    public static int getGrantPoint() {
        int point = grantPoint;
        // Reset after reading, so the same grant is not returned twice.
        grantPoint = 0;
        return point;
    }

    /**
     * ポイント取得トースト表示.
     * @param context 
     *          コンテキスト.
     */
    public static void check(final Context context) {
        // Nothing is shown for zero, so repeated calls after a reset do nothing.
        if (context == null || grantPoint == 0) {
            return;
        }

        // Inflate the layout 設定
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.notification_grantpoint,
                null);

        // 取得ポイント数
        TextView text = (TextView) layout
                .findViewById(R.notification.text);
        text.setText(grantPoint + "pt Get!");

        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Anchored top-right and pushed down by 2.5 times the header height; for example, a 48px
        // header gives a 120px offset.
        toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, (int) (context
                .getResources().getDimension(R.dimen.main_header_height) * 2.5f));
        toast.setView(layout);
        toast.show();

        // Reset only after the toast is shown, so an exception while building it leaves the points
        // pending.
        grantPoint = 0;
    }
    
    /**
     * ポイント取得トースト表示.
     * @param context 
     *          コンテキスト.
     * @param point ポイント数
     */
    public static void show(final Context context, final int point) {

        // Inflate the layout 設定
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.notification_grantpoint,
                null);

        // 取得ポイント数
        TextView text = (TextView) layout
                .findViewById(R.notification.text);
        // Uses only the given amount; the stored counter is neither read nor reset.
        text.setText(point + "pt Get!");

        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, (int) (context
                .getResources().getDimension(R.dimen.main_header_height) * 2.5f));
        toast.setView(layout);
        toast.show();
    }

}
