/*
 * Asks the user to review the app through an activity that only hosts an alert dialog. show starts
 * the activity only when review prompting is enabled, a market URI exists, the stored review
 * version is below the current version code and the later flag is unset. Yes and No both store the
 * current version code, which suppresses the prompt until that code rises. Later sets a flag this
 * class never clears, and Yes also opens the market page. Back, outside touches and cancel are
 * blocked, so only a button closes it.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.MarketUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

public class ReviewDialog extends FragmentActivity {

	private static final String TAG = ReviewDialog.class.getSimpleName();

	private static final String SAVE_TITLE = "save_title" ;
	private static final String SAVE_MESSAGE = "save_message" ;

	private static final String PRE_WRITE_REVIEW = "writeReview";
	public static final String PRE_LATER_REVIEW = "leterReview";

	/**
	 * 表示判断処理
	 * @param context
	 */
	public static void show(Context context, FragmentManager fm, String title, String message) {

		// Example: a stored version of 11 with VERSION_CODE 12 passes; after Yes or No it becomes
		// 12, and 12 < 12 fails until the next version.
		if ( MarketUtil.isReview() ) {
			if ( MarketUtil.getMarketUri()!=null  &&
					PreferenceUtil.readInt(context, PRE_WRITE_REVIEW) < App.VERSION_CODE &&
					PreferenceUtil.readBoolean(context,PRE_LATER_REVIEW)==false		) {
				Intent intent = new Intent( context, ReviewDialog.class );
				// NEW_TASK lets any Context, not only an activity, start this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(SAVE_TITLE, title);
				intent.putExtra(SAVE_MESSAGE, message);
				context.startActivity(intent);
				return;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String title = getIntent().getStringExtra(SAVE_TITLE);
		String message = getIntent().getStringExtra(SAVE_MESSAGE);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);

		builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// マーケットへ遷移
				PreferenceUtil.write(ReviewDialog.this.getApplicationContext(),PRE_WRITE_REVIEW,App.VERSION_CODE);

				Intent intent = new Intent(
						Intent.ACTION_VIEW,MarketUtil.getMarketUri());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Started from the application context, so NEW_TASK is needed here too; finish
				// then closes this host activity so it is not left behind the market screen.
				getApplicationContext().startActivity(intent);
				dialog.cancel();
				finish();
			}
		});
		builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// レビューしない
				PreferenceUtil.write(getApplicationContext(), PRE_WRITE_REVIEW, App.VERSION_CODE);
				dialog.cancel();
				finish();
			}
		});
		builder.setNeutralButton(R.string.btn_later, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// 次回表示しない
				PreferenceUtil.write(getApplicationContext(), PRE_LATER_REVIEW, true);
				dialog.cancel();
				finish();
			}
		});

		AlertDialog alert = builder.create();

		if (Build.VERSION.SDK_INT >= 14) {
			alert.setCanceledOnTouchOutside(false);
		}

		// With outside touches also disabled, the dialog can only end through one of its three
		// buttons.
		alert.setCancelable(false);
		alert.show();

	}


	/**
	 * ロギング開始情報
	 */
	@Override
	public void onStart(){
		super.onStart();
		GoogleAnalyticsUtil.sendView(this, "(ダイアログ)アプリレビュー誘導");
	}


	/**
	 * ロギング終了情報
	 */
	@Override
	public void onStop(){
		super.onStop();
		GoogleAnalyticsUtil.closePage(this);
	}

	//ダイアログ範囲外のタッチを無効化する
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		final Rect rect = new Rect();
		// Touches outside the decor view's hit rectangle are consumed here, so they reach neither
		// the dialog nor the activity.
		getWindow().getDecorView().getHitRect(rect);
		//タッチ位置がダイアログの範囲外か
		if(!rect.contains((int)ev.getX(),(int)ev.getY())){
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}//end method

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Consuming BACK keeps the activity open until a button is pressed.
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK){
			//戻るボタンを無効化
			return true;
		}

		return super.dispatchKeyEvent(e);
	}//end method

}
