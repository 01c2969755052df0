/*
 * Reads the boolean "result" field of a response. When the key is missing or not a boolean,
 * getBoolean throws and value is set to true, so only an explicit false gives false.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;

import org.json.JSONException;
import org.json.JSONObject;

public class Result extends BeanManage {
	public boolean value = false;
	
	public Result(JSONObject jsonObj){
		try {
			value = jsonObj.getBoolean("result");
		} catch (JSONException e) {
			value = true;
		}
	}
	public static Result newInstance(JSONObject jsonObj){
		return new Result(jsonObj);
	}
	
	@Override
	public String getSeq() {
		return null;
	}
	@Override
	public void setSeq(String seq) {
	}
}
