/*
 * Holds one recommended user to follow: the User fields plus follow and favorite flags, a text, a
 * recommend kind code and the related hub user, tag id and hashtag. It can be built from a
 * JSONObject through newInstance, or restored by readLocal from a JSON string stored in
 * preferences under PRE_PICKUPFOLLOWUSER. Both paths return null rather than throw when parsing
 * fails. The follow flag changes through the FollowManage methods, and isFavorite is a public
 * field callers can set directly.
 */
package jp.co.dradanor.Snapeee.bean;

import android.content.Context;

import jp.co.dradanor.Snapeee.bean.prototype.FollowManage;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * おすすめフォローのユーザーを保持するクラスです。
 */
public class PickupFollowUser extends User implements FollowManage {

    /**
     * Codes to compare with recommendKbn: 0 to 3 in one block, the same four offsets from 100 in
     * the wakaba block, and 200 alone; for example RECOMMEND_WAKABA_HASHTAG is 100 + 2, matching
     * RECOMMEND_USER_HASHTAG's 2.
     */
    public static final int RECOMMEND_USER = 0;
    public static final int RECOMMEND_USER_EVENT = 1;
    public static final int RECOMMEND_USER_HASHTAG = 2;
    public static final int RECOMMEND_USER_FOLLOW = 3;
    public static final int RECOMMEND_WAKABA = 100;
    public static final int RECOMMEND_WAKABA_EVENT = 101;
    public static final int RECOMMEND_WAKABA_HASHTAG = 102;
    public static final int RECOMMEND_WAKABA_FOLLOW = 103;
    public static final int RECOMMEND_REFOLLOW = 200;

    /**
     * Preference key under which readLocal looks for the stored JSON string.
     */
    public static final String PRE_PICKUPFOLLOWUSER = "pre_recommendFollow_pickupFollowUser";
    /**
     * 付随するTextを保持します。
     */
    private String text;

    /**
     * フォローしているかどうかを保持します。
     */
    private boolean isFollow;

    /**
     * お気に入りしているかどうかを保持します。
     */
    public boolean isFavorite;

    private int recommendKbn;

    private String hubUserseq;

    private String tagseq;

    private String hashtag;

    /**
     * ローカルからユーザーの情報を取得し、JSONObjectから変換します。JSONException などの例外が発生した場合はnullを返します。
     *
     * @param context Context
     * @return ユーザーの情報
     */
    public static PickupFollowUser readLocal(Context context) {
        PickupFollowUser inst = null;
        // When Utils.isEmpty reports the stored string empty, parsing is skipped and null is
        // returned.
        String jsonObjStr = PreferenceUtil.read(context, PRE_PICKUPFOLLOWUSER);
        if (!Utils.isEmpty(jsonObjStr)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonObjStr);
                // newInstance catches its own constructor errors, so this catch only sees a stored
                // string that is not valid JSON.
                inst = newInstance(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return inst;
    }

    /**
     * JSONObjectから変換して本クラスのコンストラクタ呼び出します。JSONException などの例外が発生した場合はnullを返します。
     *
     * @param jsonObj 変換・格納元のJSONObject
     * @return 例外発生時はnull
     */
    public static PickupFollowUser newInstance(JSONObject jsonObj) {
        PickupFollowUser inst = null;
        try {
            inst = new PickupFollowUser(jsonObj);
        } catch (JSONException ex) {
            // ignor
        }
        return inst;
    }

    /**
     * JSONObjectからの変換・格納時の例外を発生させるコンストラクタです。 なるべく呼び出しから例外補足までの間隔は小さいほうが良い。
     *
     * @param jsonObj 変換・格納元のJSONObject
     * @throws JSONException
     */
    protected PickupFollowUser(JSONObject jsonObj) throws JSONException {
        // User's constructor parses the shared user fields first; the recommendation fields are
        // read after it.
        super(jsonObj);
        isFavorite = getBoolean(jsonObj, "is_favorite");
        isFollow = getBoolean(jsonObj, "is_follow");
        text = getString(jsonObj, "text");
        recommendKbn = getInt(jsonObj, "recommend_kbn");
        hubUserseq = getString(jsonObj, "hub_userseq");
        tagseq = getString(jsonObj, "tagseq");
        hashtag = getString(jsonObj, "hashtag");
    }

    /**
     * テキストを取得します。
     *
     * @return Text
     */
    public String getText() {
        return text;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public void setFollow(boolean is_follow) {
        this.isFollow = is_follow;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public boolean isFollow() {
        return isFollow;
    }

    public int getRecommendKbn() {
        return recommendKbn;
    }

    public String getHubUserseq() {
        return hubUserseq;
    }

    public String getTagseq() {
        return tagseq;
    }

    public String getHashtag() {
        return hashtag;
    }
}
