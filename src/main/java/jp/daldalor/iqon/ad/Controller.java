/*
 * Public entry point for fetching one ad unit. load checks the listener, then an AsyncTask sends
 * an HTTPS GET for placement/<id> to AD_SERVER with the shared Config's access token, uuid and
 * User-Agent. Back on the main thread, the HTTP status picks which OnLoadListener callback runs,
 * and a 200 body is parsed into a Unit.
 */
package jp.daldalor.iqon.ad;

import android.content.Context;
import android.os.AsyncTask;

import java.net.HttpURLConnection;

public class Controller {

	private Config config;
	private Context context;


	/**
	 * コンストラクタ.
	 * @param context contextパラメータに、Activity自信のインスタンスを渡します。
	 */
	public Controller(Context context) {
		this.context = context;
		init();
	}

	private void init(){
		this.config = Config.getInstance(this.context);
	}

	/**
	 * Unit情報を取得します。.
	 *
	 * @param placement 取得したい広告枠のパラメーター
	 * @param listener データ取得時のリスナー
	 * @throws AdException リスナーがnullの場合に発生
	 */
	public void load(String placement, OnLoadListener listener) throws AdException {
		// Rejected up front because onPostExecute calls the listener unconditionally.
		if (listener == null) {
			throw new AdException();
		}
		// A fresh task is made for each call, since an AsyncTask instance can be executed only
		// once.
		AdLoadTask task = new AdLoadTask(placement, listener);
		task.execute();
	}

	private class AdLoadTask extends AsyncTask<Void, Void, HttpRequest> {

		private String placementId;
		private OnLoadListener onLoadListener;

		public AdLoadTask(String placementId, OnLoadListener listener) {
			this.placementId = placementId;
			this.onLoadListener = listener;
		}

		@Override
		protected HttpRequest doInBackground(Void... params) {
			HttpRequest request = null;
			try {
				// HttpRequestに設定
				request = new HttpRequest(Config.AD_SERVER);
				request.setSchema("https");
				request.setPath("placement/" + placementId);
				request.setParam("access_token", config.getAccessToken());
				request.setParam("uuid", config.getUuId());
				request.setUserAgentString(config.getUserAgent());
				// Get通信
				request.executeGet();
			} catch (Exception e) {
				e.printStackTrace();
				// A null result tells onPostExecute that the request never completed.
				request = null;
			}
			return request;
		}

		@Override
		protected void onPostExecute(HttpRequest request) {
			try {
				// A null request throws here. Like a Unit parse error or an unlisted status such
				// as 403, it ends in the catch below as SYSTEM_ERROR.
				int code = request.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					onLoadListener.onSucess(new Unit(request.getJSONResponse()));
				} else if (code == HttpURLConnection.HTTP_NOT_FOUND) {
					onLoadListener.onEmpty(LoadError.EMPTY_ERROR);
				} else if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
					onLoadListener.onFailed(LoadError.INVALID_PARAMETER);
				} else if (code == HttpURLConnection.HTTP_INTERNAL_ERROR) {
					onLoadListener.onFailed(LoadError.SYSTEM_ERROR);
				} else {
					throw new Exception();
				}
			} catch (Exception e) {
				e.printStackTrace();
				onLoadListener.onFailed(LoadError.SYSTEM_ERROR);
			}
		}
	}

	private static class LoadError {
		public static final String EMPTY_ERROR = "広告がありません";
		public static final String INVALID_PARAMETER = "パラメータが不正です";
		public static final String SYSTEM_ERROR = "システムエラー";
	}
}
