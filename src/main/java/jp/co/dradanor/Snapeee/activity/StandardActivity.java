/*
 * Shows one fragment, chosen either by the caller or from push-notification extras. open and
 * openForResult park the fragment in a static field and start the activity. onCreate reads the
 * intent, and for an action_id of 0 or more openScreen builds a fragment from the JSON content
 * extra, replacing the parked one. On a fresh start that fragment goes into main_fragment_content;
 * with none, the activity finishes. onDestroy clears the static field.
 */
package jp.co.dradanor.Snapeee.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.list.CompanyProfileListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.ProfileListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.SingleTimelineListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.main.ShopeeeWebFragment;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.NotificationUtil;
import jp.co.dradanor.Snapeee.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class StandardActivity extends AppActivity {

    /**
     * Hand-off slot read by onCreate; a second launch before onCreate runs replaces the first
     * fragment.
     */
    protected static Fragment inithalizeFragment = null;

    public static void open(Context appContext, Fragment fragment) {
        inithalizeFragment = fragment;

        Intent intent = new Intent(appContext, StandardActivity.class);
        // Needed because appContext may be the application context, and starting an activity from
        // a non-activity context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    public static void openForResult(Fragment myFragment, Fragment fragment, int requestCode) {
        inithalizeFragment = fragment;

        Intent intent = new Intent(myFragment.getActivity().getApplicationContext(), StandardActivity.class);
        myFragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
	    /** ソフトウェアキーボードを常に非表示にする */
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        NotificationUtil.deleteIcon(this, 1000);

        getSupportActionBar().showBackArrow(true);

        // -1 is the default when the intent carries no action_id, so only ids of 0 or more reach
        // openScreen.
        int openByGCM = getIntent().getIntExtra("action_id", -1);
        String openGCMContent = getIntent().getStringExtra("content");
        boolean openByGCMFlg =  getIntent().getBooleanExtra("save_openByGCM", false);
        if (openByGCMFlg) {
            NotificationUtil.deleteIcon(this, 1000);
        }
        if (openByGCM > -1) {
            inithalizeFragment = openScreen(getApplicationContext(), openByGCM, openGCMContent);
        }

        // On recreation the fragment manager restores the fragment itself, so it is added only on
        // a fresh start. A fresh start with no fragment, as when openScreen returns null, ends the
        // activity.
        if (savedInstanceState == null && inithalizeFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.main_fragment_content, inithalizeFragment);
            ft.commit();
        } else if (savedInstanceState == null) {
	        finish();
        }
    }

    /**
     * プッシュ通知からの起動の場合、指定された画面を表示する。
     * @param context
     * @param openByGCM
     * @param openGCMContent
     */
    private Fragment openScreen(Context context, int openByGCM, String openGCMContent) {
        // A JSONException from a malformed content string is printed, and the method falls through
        // to return null, which makes onCreate finish.
        try {
            JSONObject jsonObj = new JSONObject(openGCMContent);
            Fragment fragment = null;

            String itemseq;
            String snapseq;
            String target_userseq;
            // Ids 20 and 30 open ShopeeeWebFragment's default page, 31 an item page, 50 to 52 a
            // single snap, and 60 a profile board. Any other id leaves the switch and returns
            // null.
            switch (openByGCM) {
                //Shopeeeのホーム画面
                case 20:
                case 30:
                    GoogleAnalyticsUtil.sendEvent("GCMからの起動", "Shopeeeホーム画面", "", 0);
                    return ShopeeeWebFragment.newInstance("プッシュ通知");
				//Shopeeeのアイテム画面
                case 31:
                    itemseq = null;
                    if (jsonObj.has("itemseq"))	itemseq = jsonObj.getString("itemseq");

                    //アイテムseqを値に送る
                    GoogleAnalyticsUtil.sendEvent("GCMからの起動", "Shopeeeアイテム画面", itemseq, 0);

                    // With itemseq "123" the URL becomes the user-info URL plus
                    // "&mode=detail&itemseq=123", passed as the save_url argument. A null or empty
                    // itemseq shows a toast and breaks, so null is returned.
                    if (Utils.isNotEmpty(itemseq)) {
						String shopeeeUrl = ShopeeeWebFragment.getUrlAddUserinfo("プッシュ通知") + "&mode=detail&itemseq=" + itemseq;
						ShopeeeWebFragment shopeeeFragment = new ShopeeeWebFragment();
						Bundle args = new Bundle();
						args.putString("save_url", shopeeeUrl);
						shopeeeFragment.setArguments(args);
						return shopeeeFragment;
                    } else {
                        AppToast.makeText(context, R.string.web_url_missing).show();
                    }
                    break;
				//スナップ独立画面
				case 50:
				case 51:
				case 52:
                    snapseq = null;
                    if (jsonObj.has("snapseq")) snapseq = jsonObj.getString("snapseq");
                    //スナップseqを値に送る
                    GoogleAnalyticsUtil.sendEvent("GCMからの起動", "写真単体画面", snapseq, 0);
                    return SingleTimelineListFragment.newInstance(snapseq);
				//ユーザーボード(個人・企業)
				case 60:
                    // Only business_user equal to 1 selects the company board; a missing key or
                    // any other value gives the personal board.
                    int business_user = 0;
                    if (jsonObj.has("business_user")) business_user = jsonObj.getInt("business_user");

                    target_userseq = null;
                    if (jsonObj.has("target_userseq")) target_userseq = jsonObj.getString("target_userseq");
					if (business_user == 1) {
						//企業アカウント
                        //ユーザseqを値に送る
                        GoogleAnalyticsUtil.sendEvent("GCMからの起動", "企業公式プロフィールボード", target_userseq, 0);
						fragment = CompanyProfileListFragment.newInstance(target_userseq, false);
					} else {
						//通常アカウント
                        //ユーザseqを値に送る
                        GoogleAnalyticsUtil.sendEvent("GCMからの起動", "プロフィールボード", target_userseq, 0);
						fragment = ProfileListFragment.newInstance(target_userseq, false, false);
					}
                    return fragment;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void showNotice(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.main_fragment_content, fragment);
        // Stacks the fragment over the current one in the same container. commitAllowingStateLoss
        // lets this run even after state has been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Cleared so the fragment is not held past this activity, and a later launch without
        // open() finds no fragment and finishes.
        inithalizeFragment = null;
        super.onDestroy();
    }
}
