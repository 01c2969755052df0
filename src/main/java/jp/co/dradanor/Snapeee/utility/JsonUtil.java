/*
 * Converts a JSON array string into a list of beans by handing each element object to a
 * caller-supplied ConvertJson, returning null instead of a list when the input is empty or cannot
 * be parsed.
 */
package jp.co.dradanor.Snapeee.utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json操作用Util.
 */
public class JsonUtil {

    /**
     * jsonを内部クラスのbeanクラスに変換.
     * 
     * @param <T>
     *            beanクラス
     */
    public interface ConvertJson<T> {
        /**
         * jsonを内部クラスのbeanクラスに変換.
         * 
         * @param json
         *            jsonData
         * @return beanData
         */
        T json2Bean(final JSONObject json);
    }

    /**
     * jsonのarray部分を内部クラスのbeanクラスのListに変換.
     * 
     * @param content
     *            jsonData文字列
     * @param convert
     *            json2Beanインターフェースクラス
     * @return Listクラス
     */
    public static <T> ArrayList<T> jsonStr2list(final String content,
            final ConvertJson<T> convert) {
        // Null or empty input returns null, while "[]" yields an empty list, so callers must check
        // for both.
        if (content == null || content.length() == 0) {
            return null;
        }
        ArrayList<T> datas = new ArrayList<T>();

        try {

            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray(content);
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject object = array.getJSONObject(i);
                
                // Elements the converter maps to null are skipped, so the list can be shorter than
                // the array.
                T data = convert.json2Bean(object);
                if (data == null) {
                    continue;
                }
                datas.add(data);
            }
        } catch (JSONException e) {
            // Any parse error, including an element that is not an object, discards the partial
            // list and returns null.
            e.printStackTrace();
            datas = null;
        }
        return datas;
    }

}
