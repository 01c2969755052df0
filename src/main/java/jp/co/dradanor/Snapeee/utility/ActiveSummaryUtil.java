/*
 * Builds a link-tracking log request from a loosely keyed string map and sends it through LogApi.
 * post always adds the host user's sequence number. It then picks which extra fields to copy by
 * the numeric link kind in params, putting some of them under different keys. The LINK_* codes
 * select the case, while the TMLN_* and ACT_* strings are not read by post itself.
 */
package jp.co.dradanor.Snapeee.utility;

import com.android.volley.RequestQueue;

import java.util.HashMap;

import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.LogApi;
import jp.co.dradanor.Snapeee.api.params.ActiveSummaryParams;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.HostUser;

import org.json.JSONObject;

public class ActiveSummaryUtil {

	// キャンペーンリンク
	// タイムライン誘導
	public static final int LINK_TMLN = 10;
	// フォトに誘導 & いいねを実行
	public static final int LINK_PHOTO_DETAIL = 20;
	// タグページに誘導 & フォローを実行
	public static final int LINK_PROFILE_BORD = 30;
	// ダウンロードページに誘導
	public static final int LINK_ITEM_DL = 40;
	// facebook
	public static final int LINK_FACEBOOK = 90;
	// twitter
	public static final int LINK_TWITTER = 91;

	// リンク種別 or 対象タイムライン
	// メイン画面のタイムライン
	public static final String TMLN_MAIN = "1";
	// タイムライン：新着
	public static final String TMLN_NEW = "2";
	// タイムライン：フォロー
	public static final String TMLN_FOLLOW = "3";
	// タイムライン：公式
	public static final String TMLN_OFFICIAL = "4";
	// タイムライン：ハッシュタグ
	public static final String TMLN_HASHTAG = "5";
	// タイムライン：人気の既定のNGワードを含む以外のハッシュタグ一覧をまとめたもの
	public static final String TMLN_USER_HASHTAG = "6";
	// タイムライン：お気に入り
	public static final String TMLN_FAVORITE = "7";
	// タイムライン：スナペコン
	public static final String TMLN_SNAPEEE_EVENT = "8";
	// タイムライン：JAPANKAWAII
	public static final String TMLN_JAPAN_KAWAII = "9";
	// タイムライン：ユーザー
	public static final String TMLN_USER = "10";
	// タイムライン：ジャンル
	public static final String TMLN_GENRE = "11";

	// アクション種別
	// SNS：共有・repost・twitterLogin・facebookLogin
	public static final String ACT_CATEGORY = "71";
	public static final String ACT_SETTING = "91";

	/**
	 * params must hold LINK_KBN as a decimal string. Which other keys are read depends on that
	 * value, and any that are absent are copied as null.
	 */
	public static void post(RequestQueue requestQueue, HashMap<String, String> params) {
		Params postParams = new Params();
		postParams.put(ActiveSummaryParams.USERSEQ, HostUser.USERSEQ);
		// A missing or non-numeric LINK_KBN makes parseInt throw NumberFormatException, which
		// propagates out of post before any request is made.
		int linkKbn = Integer.parseInt(params.get(ActiveSummaryParams.LINK_KBN));
		// There is no default branch: an unknown code such as 50 sends only USERSEQ, without even
		// LINK_KBN.
		switch (linkKbn) {
			case LINK_PHOTO_DETAIL :
				postParams.put(ActiveSummaryParams.LINK_KBN, String.valueOf(LINK_PHOTO_DETAIL));
				// The caller's TARGET_USERSEQ value is sent under the TAGSEQ key here.
				postParams.put(ActiveSummaryParams.TAGSEQ, params.get(ActiveSummaryParams.TARGET_USERSEQ));
				postParams.put(ActiveSummaryParams.SNAPSEQ, params.get(ActiveSummaryParams.SNAPSEQ));
				postParams.put(ActiveSummaryParams.COMMENTSEQ, params.get(ActiveSummaryParams.COMMENTSEQ));
				postParams.put(ActiveSummaryParams.URL, params.get(ActiveSummaryParams.URL));
				break;
			case LINK_TMLN :
				postParams.put(ActiveSummaryParams.LINK_KBN, String.valueOf(LINK_TMLN));
				// TAGSEQ is put twice in this case, first from TARGET_USERSEQ and then from
				// TAGSEQ, so the entry that is finally sent depends on how Params treats a
				// repeated key.
				postParams.put(ActiveSummaryParams.TAGSEQ, params.get(ActiveSummaryParams.TARGET_USERSEQ));
				postParams.put(ActiveSummaryParams.TMLN_KBN, params.get(ActiveSummaryParams.TMLN_KBN));
				postParams.put(ActiveSummaryParams.TAGSEQ, params.get(ActiveSummaryParams.TAGSEQ));
				postParams.put(ActiveSummaryParams.URL, params.get(ActiveSummaryParams.URL));
				break;
			case LINK_PROFILE_BORD :
				postParams.put(ActiveSummaryParams.LINK_KBN, String.valueOf(LINK_PROFILE_BORD));
				postParams.put(ActiveSummaryParams.TARGET_USERSEQ, params.get(ActiveSummaryParams.TARGET_USERSEQ));
				postParams.put(ActiveSummaryParams.SNS_ID, params.get(ActiveSummaryParams.SNS_ID));
				postParams.put(ActiveSummaryParams.URL, params.get(ActiveSummaryParams.URL));
				break;

			case LINK_FACEBOOK :
				postParams.put(ActiveSummaryParams.LINK_KBN, String.valueOf(LINK_FACEBOOK));
				// The value is the ACT_KBN constant itself rather than anything taken from params,
				// and the same holds in the Twitter case.
				postParams.put(ActiveSummaryParams.ACT_KBN, ActiveSummaryParams.ACT_KBN);
				break;

			case LINK_TWITTER :
				postParams.put(ActiveSummaryParams.LINK_KBN, String.valueOf(LINK_TWITTER));
				postParams.put(ActiveSummaryParams.ACT_KBN, ActiveSummaryParams.ACT_KBN);
				break;

			case LINK_ITEM_DL :
				postParams.put(ActiveSummaryParams.LINK_KBN, String.valueOf(LINK_ITEM_DL));
				postParams.put(ActiveSummaryParams.ITEMSEQ, params.get(ActiveSummaryParams.ITEMSEQ));
				break;
		}

		LogApi logApi = new LogApi();
		// The result callback is empty, so the server's reply and any error code are discarded and
		// post returns nothing to its caller.
		logApi.link(requestQueue, postParams, new Api.ServerReturn() {
			@Override
			public void result(int resultCode, JSONObject jsonObj, int errorCode) {
			}
		});
	}
}
