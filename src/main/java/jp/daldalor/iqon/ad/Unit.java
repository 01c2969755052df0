/*
 * Turns the ad server's JSON response into an ad's display fields plus nested Impression and
 * Placement records. The host app reads the getters to render the ad. It calls sendImpression when
 * the ad is shown and onClick when it is tapped. onClick opens the landing link for web ads, or
 * the Play Store page for install ads and also reports a click. Both network calls run on
 * AsyncTasks using the shared Config's User-Agent.
 */
package jp.daldalor.iqon.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>JSONを解釈したデータオブジェクト.</p>
 *
 */
public class Unit implements Cloneable {

	/**
	 * onClick compares type against these two values; an ad of any other type does nothing when
	 * tapped.
	 */
	public static final String AD_TYPE_WEB = "web";
	public static final String AD_TYPE_INSTALL = "install";

	/**
	 * Stays null when the response's impression key is absent or JSON null.
	 */
	private Impression impression;
	private Placement placement;

	private int statusCode;
	private String statusMessage;

	private String adId;
	private String type;
	private String title;
	private String description;

	private String urlLp;
	private String urlImageSmall;
	private String urlImageBig;

	private String packageId;

	private String sponsorName;

	private String urlImageSponsor;

	/**
	 *
	 * @param data JSONObject
	 * @throws Exception パースに失敗した場合に発生
	 */
	public Unit(JSONObject data) throws Exception {
		// Any parse exception propagates, and Controller turns it into a SYSTEM_ERROR failure.
		this.parse(data);
	}

	/**
	 * Adのタイプを取得します.<br>
	 * web : ウェブ遷移タイプ<br>
	 * install : アプリインストールタイプ<br>
	 *
	 * @return  Adのタイプ
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * 広告のタイトルを取得します
	 *
	 * @return 広告のタイトル
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * 広告の説明文を取得します.<br>
	 * 説明文が取得できない場合は、Unit.getTitleか、Unit.getSponsorNameで代替すると良い
	 *
	 * @return 広告の説明文
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * スポンサー名を取得します
	 *
	 * @return スポンサー名
	 */
	public String getSponsorName() {
		return this.sponsorName;
	}

	/**
	 * スポンサーイメージのURLを取得します
	 *
	 * @return スポンサーイメージのURL
	 */
	public String getUrlImageSponsor() {
		return this.urlImageSponsor;
	}

	/**
	 * 小サイズのAd画像を取得します
	 *
	 * @return 小サイズのAd画像URL
	 */
	public String getUrlImageSmall() {
		return this.urlImageSmall;
	}

	/**
	 * 大サイズのAd画像を取得します
	 *
	 * @return 大サイズのAd画像URL
	 */
	public String getUrlImageBig() {
		return this.urlImageBig;
	}


	protected Impression getImpression() {
		return impression;
	}

	protected Placement getPlacement() {
		return placement;
	}

    /**
     * Object.clone copies fields shallowly, so a clone shares this Impression and therefore its
     * sent flag.
     */
    @Override
    public Unit clone() {
        Unit clonedStack = null;
        try {
        	// Unit implements Cloneable, so super.clone does not throw here and the result is
        	// non-null.
        	clonedStack = (Unit)super.clone();
        }
        catch( CloneNotSupportedException e ) {
        }
        return clonedStack;
    }

	/**
	 * 広告ユニットのタップ時に呼び出して下さい
	 * @param context  インテントを処理するContext
	 */
	public void onClick(Context context) {
		// Requires type, which parseAd sets only when the response contained an ad object.
		if (this.type.equals(Unit.AD_TYPE_WEB)) {
			this.intentToBrowser(context);

		}	else if(this.type.equals(Unit.AD_TYPE_INSTALL)) {
			Logger.output("CLICK_INSTALL", String.valueOf(this.packageId));
			this.intentToGooglePlayStore(context);
			// Runs after the store intent; web ads send no separate click request because the
			// browser loads urlLp itself.
			this.sendClick(context);
		}
	}

	private void intentToBrowser(Context context) {
		Uri uri = Uri.parse(this.urlLp);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Needed so startActivity works when the context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void intentToGooglePlayStore(Context context) {
		try {
			// The market scheme needs an app that handles it; otherwise ActivityNotFoundException
			// falls back to the Play web page for the same package.
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ this.packageId));
			marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
			Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+ this.packageId));
			webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(webIntent);
		}
	}


	private void parse(JSONObject data) throws Exception {
		// info is mandatory: getJSONObject throws when it is missing, which fails the whole parse.
		JSONObject info = data.getJSONObject("info");
		this.statusCode = info.getInt("status");
		this.statusMessage = info.getString("message");

		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// skips the section.
		if (!data.isNull("impression")) {
			this.impression = new Impression(data.getJSONObject("impression"));
		}
		if (!data.isNull("placement")) {
			this.placement = new Placement(data.getJSONObject("placement"));
		}
		if (!data.isNull("ad")) {
			this.parseAd(data.getJSONObject("ad"));
		}
	}

	/**
	 * Every key is read with getString or getJSONObject, which throw when a key is absent, so even
	 * a web ad must carry application_id and a nested images and user object.
	 */
	private void parseAd(JSONObject data) throws JSONException {
		this.adId = data.getString("id");
		this.type = data.getString("type");
		this.title = data.getString("title");
		this.description = data.getString("description");

		JSONObject imagesData = data.getJSONObject("images");
		this.urlImageSmall = imagesData.getString("small");
		this.urlImageBig = imagesData.getString("large");

		JSONObject userData = data.getJSONObject("user");
		this.urlImageSponsor= userData.getString("image");
		this.sponsorName= userData.getString("name");

		this.urlLp = data.getString("link");
		this.packageId = data.getString("application_id");
	}

	/**
	 * インプレッションURLを発行します.<br>
	 * すでにインプレッションを取得したものに対しては、無視されます。
	 *
	 * @param context Config用のContextを渡します
	 */
	public void sendImpression(final Context context) {
		try {
			// The flag is checked and set before the request starts, so repeated calls while one
			// is in flight are skipped.
			if (impression.isImpRessionSent) {
				Logger.output("IMP", "Already Sent Impression");
				return;
			} else {
				Logger.output("IMP", "Send Impression");
				impression.isImpRessionSent = true;

				// If no impression was parsed, dereferencing it above throws, the outer catch
				// prints it, and nothing is sent.
				AsyncTask<Void, Void, HttpRequest> execute = new AsyncTask<Void, Void, HttpRequest>() {
					@Override
					protected HttpRequest doInBackground(Void... params) {
						HttpRequest request = null;
						try {
							request = new HttpRequest();
							request.setUserAgentString(Config.getInstance(context).getUserAgent());
							request.executeGet(impression.getUrl());
						} catch (Exception e) {
							e.printStackTrace();
							request = null;
						}
						return request;
					}

					@Override
					protected void onPostExecute(HttpRequest request) {
						try {
							// A null request from a failed background call throws here and reaches
							// the catch, which clears the flag.
							if (request.getResponseCode() == 200) {
								Logger.output("IMP", "Send Impression Success");
							} else {
								Logger.output("IMP", "Send Impression Failed:" + String.valueOf(request.getResponseCode()));
								// Clearing the flag lets a later sendImpression call retry.
								impression.isImpRessionSent = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
							impression.isImpRessionSent = false;
						}
					}
				};
				execute.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * クリックURLを発行します.
	 * @param context Config用のContextを渡します
	 */
	private void sendClick(final Context context) {
		try {
			// Only install ads report a click; the click is a GET to the landing link urlLp.
			if (this.type.equals(Unit.AD_TYPE_INSTALL)) {
				AsyncTask<Void, Void, HttpRequest> execute = new AsyncTask<Void, Void, HttpRequest>() {
					@Override
					protected HttpRequest doInBackground(Void... params) {
						HttpRequest request = null;
						try {
							request = new HttpRequest();
							request.setUserAgentString(Config.getInstance(context).getUserAgent());
							request.executeGet(urlLp);
						} catch (Exception e) {
							e.printStackTrace();
							request = null;
						}
						return request;
					}

					@Override
					protected void onPostExecute(HttpRequest request) {
						try {
							if (request.getResponseCode() == 200) {
								Logger.output("CLICK", "Send Click Success");
							} else {
								Logger.output("CLICK", "Send Click Failed:"+ String.valueOf(request.getResponseCode()));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				execute.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Inner, non-static class so its sent flag lives with the enclosing Unit's data.
	 */
	protected class Impression {

		private String id;
		private String url;
		private boolean isImpRessionSent;

		public Impression(JSONObject data) throws JSONException {
			this.parse(data);
			isImpRessionSent = false;
		}

		public String getId(){
			return this.id;
		}

		public String getUrl(){
			return this.url;
		}

		private void parse(JSONObject data) throws JSONException {
			this.id = data.getString("id");
			this.url = data.getString("link");
		}

	}

	/**
	 * Holds the placement_type key separately from the ad's own type.
	 */
	protected class Placement {

		private String id;
		private String type;

		public Placement(JSONObject data) throws JSONException {
			this.parse(data);
		}

		public String getId(){
			return this.id;
		}

		public String getType(){
			return this.type;
		}

		private void parse(JSONObject data) throws JSONException {
			this.id = data.getString("id");
			this.type = data.getString("placement_type");
		}
	}

}
