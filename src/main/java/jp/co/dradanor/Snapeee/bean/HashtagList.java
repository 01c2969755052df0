/*
 * Parses a profile hashtag page from "entities" and derives the next-page cursor itself rather
 * than reading one. A sixth entry is taken as the sign that more tags exist. On a parse failure
 * newInstance prints the stack trace and returns null.
 */
package jp.co.dradanor.Snapeee.bean;

import java.util.List;

import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.utility.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ハッシュタグ一覧(プロフィール用)
 */
public class HashtagList extends DataList<ProfileHashtag> {

    /**
     * JsonObjectをもとにインスタンス生成
     *
     * @param jsonObj JsonObject
     * @return インスタンス
     */
    public static HashtagList newInstance(JSONObject jsonObj) {
        HashtagList obj = null;
        try {
            obj = new HashtagList(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * コンストラクタ
     *
     * @param jsonObj JsonObject
     * @throws JSONException
     */
    private HashtagList(JSONObject jsonObj) throws JSONException {
        super(jsonObj);

        List<ProfileHashtag> list = JsonUtil.jsonStr2list(getString(jsonObj, "entities"), new JsonUtil.ConvertJson<ProfileHashtag>() {
            @Override
            public ProfileHashtag json2Bean(JSONObject jsonObj) {
                return ProfileHashtag.newInstance(jsonObj);
            }
        });

        // Only exactly six entries trigger this. Example: tags a, b, c, d, e, f give cursor "e"
        // and keep a to e; five or fewer set no cursor here and keep all tags.
        if (list.size() == 6) {
            // 6つ目が存在する場合は次情報あり
            // 次ページカーソル設定(「五つ目のタグ名」が入っている)
            setCursor(list.get(4).getHashtag_nm());

            // 6つ目(もう要らないので)削除
            list.remove(5);
        }

        // データを保持
        setDataList(list);
    }

    /**
     * Json文字列をBeanへ変換
     *
     * @param jsonObj JsonObject
     * @return Bean
     */
    @Override
    protected ProfileHashtag createInstance(JSONObject jsonObj) {
        return ProfileHashtag.newInstance(jsonObj);
    }
}
