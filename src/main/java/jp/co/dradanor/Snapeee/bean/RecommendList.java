/*
 * Builds one flat list of Recommend entries from three JSON arrays in a server response. The
 * DataList base constructor runs first, then its list is replaced by the merged one. newInstance
 * returns null when parsing throws JSONException.
 */
package jp.co.dradanor.Snapeee.bean;

import java.util.ArrayList;

import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.utility.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * オススメリスト
 */
public class RecommendList extends DataList<Recommend> {

	/**
	 * インスタンス生成
	 */
	public static RecommendList newInstance(JSONObject jsonObj){
		RecommendList list = null;
		try {
			list = new RecommendList(jsonObj);
		} catch (JSONException e) {}
		return list;
	}

	private RecommendList(JSONObject jsonObj) throws JSONException {
		super(jsonObj);
		
		// The order is fixed: all enterprices entries first, then talents, then pops. With 2, 3
		// and 1 entries, indices 0–1, 2–4 and 5 hold the three groups.
		ArrayList<Recommend> datas = new ArrayList<Recommend>();
		
		datas.addAll(JsonUtil.jsonStr2list(getString(jsonObj, "enterprices"), 
                new JsonUtil.ConvertJson<Recommend>() {
	                @Override
	                public Recommend json2Bean(JSONObject jsonObj) {
		                return Recommend.newInstance(jsonObj);
	                }
		}));

		datas.addAll(JsonUtil.jsonStr2list(getString(jsonObj, "talents"), 
                new JsonUtil.ConvertJson<Recommend>() {
	                @Override
	                public Recommend json2Bean(JSONObject jsonObj) {
		                return Recommend.newInstance(jsonObj);
	                }
		}));

		datas.addAll(JsonUtil.jsonStr2list(getString(jsonObj, "pops"), 
                new JsonUtil.ConvertJson<Recommend>() {
	                @Override
	                public Recommend json2Bean(JSONObject jsonObj) {
		                return Recommend.newInstance(jsonObj);
	                }
		}));

		// Replaces whatever list the base constructor stored, so only the three merged categories
		// remain.
		setDataList(datas);
	}

	/**
	 * Uses the same Recommend.newInstance conversion as the three merges above.
	 */
	@Override
	protected Recommend createInstance(JSONObject jsonObj) {
		return Recommend.newInstance(jsonObj);
	}

}
