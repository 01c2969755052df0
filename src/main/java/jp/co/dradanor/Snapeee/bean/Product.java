/*
 * Holds one product entry: snap data stored in the SnapManage parent (user seq, snap seq, image
 * URL, size class) plus item ID, group, price, names, title, counts, push and favorite state and
 * share text. newInstance parses a JSONObject through the private constructor and returns null on
 * JSONException, while the public no-argument constructor gives an unfilled instance. The item ID
 * doubles as the sequence through getSeq and setSeq. getPushText combines the push count, the
 * host's own push feeling and HostUser.USER_NM into a display string taken from string resources.
 */
package jp.co.dradanor.Snapeee.bean;

import android.content.Context;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.bean.prototype.SnapManage;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.PushUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * プロダクトの内容を管理するためのクラスです。
 */
public class Product extends SnapManage {

    /**
     * アナリティクスの対象かどうかを保持します。
     */
    public boolean isAnalytics = true;

    /**
     * プロダクトのサムネイル画像のURLを保持します。
     */
    private String snap_thum_url;

    /**
     * リンクURLを保持します。
     */
    private String link_url;

    /**
     * 商品のグループIDを保持します。
     */
    private int item_group_id;

    /**
     * プロダクト固有のIDを保持します。
     */
    private String itemseq;

    /**
     * プロダクトの値段を保持します。
     */
    private String price;

    /**
     * ビジネスユーザーの名前を保持します。
     */
    private String businessUserName;

    /**
     * プロダクトの名前を保持します。
     */
    private String itemName;

    /**
     * プロダクトのタイトルを保持します。
     */
    private String title;

    /**
     * プッシュ数を保持します。
     */
    private int push_cnt;

    /**
     * シェア数を保持します。
     */
    private int share_cnt;

    /**
     * コメント数を保持します。
     */
    private int comment_cnt;

    /**
     * プッシュしたユーザー名を保持します。
     */
    private String pushUserNm;

    /**
     * プッシュしたFeelingIDを保持します。
     */
    private int pushselfFeelingId;

    /**
     * お気に入りに登録されているかどうかを保持します。
     */
    private boolean isFavorite;

    /**
     * 自分のFeeling ID
     */
    private int feelingId;

    /**
     * シェア用の文章。
     */
    private String shareText;

    /**
     * コンストラクタ
     */
    public Product() {

    }

    /**
     * JSONObjectから変換して本クラスのコンストラクタ呼び出します。JSONException などの例外が発生した場合はnullを返します。
     *
     * @param jsonObj 変換・格納元のJSONObject
     * @return 例外発生時はnull
     */
    public static Product newInstance(JSONObject jsonObj) {
        Product inst = null;
        try {
            inst = new Product(jsonObj);
        } catch (JSONException ex) {
            // ignor
        }
        return inst;
    }

    /**
     * プロダクトの情報を収集するコンストラクタ
     *
     * @param jsonObj 収集するJSONObject
     * @throws JSONException JSON補足
     */
    private Product(JSONObject jsonObj) throws JSONException {
        // The snap identity fields go to the SnapManage parent through setters; everything from
        // snap_thum_url on is stored in this class.
        setUserSeq(getString(jsonObj, "userseq"));
        setSnapSeq(getString(jsonObj, "snapseq"));
        setSnapImageUrl(getString(jsonObj, "snap_url"));
        setSizeKbn(getInt(jsonObj, "size_kbn"));
        snap_thum_url = getString(jsonObj, "snap_thum_url");
        link_url = getString(jsonObj, "link_url");
        item_group_id = getInt(jsonObj, "item_group_id");
        itemseq = getString(jsonObj, "itemseq");
        price = getString(jsonObj, "price");
        businessUserName = getString(jsonObj, "business_user_nm");
        itemName = getString(jsonObj, "item_nm");
        title = getString(jsonObj, "title");
        push_cnt = getInt(jsonObj, "push_cnt");
        share_cnt = getInt(jsonObj, "share_cnt");
        comment_cnt = getInt(jsonObj, "comment_cnt");
        pushUserNm = getString(jsonObj, "push_user_nm");
        pushselfFeelingId = getInt(jsonObj, "pushself_feeling_id");
        isFavorite = getBoolean(jsonObj, "is_favorite");
        feelingId = getInt(jsonObj, "feeling_id");
        shareText = getString(jsonObj, "share_text");
    }

    /**
     * SEQ を取得します。
     */
    @Override
    public String getSeq() {
        // A product's sequence is its itemseq, so getSeq, setSeq and getItemseq all act on the
        // same field.
        return itemseq;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSeq(String seq) {
        itemseq = seq;
    }

    /**
     * snap_thum_urlを取得します。
     *
     * @return String
     */
    public String getSnap_thum_url() {
        return snap_thum_url;
    }

    /**
     * link_urlを取得します。
     *
     * @return String
     */
    public String getLink_url() {
        return link_url;
    }

    /**
     * item_group_idを取得します。
     *
     * @return int
     */
    public int getItem_group_id() {
        return item_group_id;
    }

    /**
     * itemseqを取得します。
     *
     * @return String
     */
    public String getItemseq() {
        return itemseq;
    }

    /**
     * priceを取得します。
     *
     * @return String
     */
    public String getPrice() {
        return price;
    }

    /**
     * businessUserNameを取得します。
     *
     * @return String
     */
    public String getBusinessUserName() {
        return businessUserName;
    }

    /**
     * itemNameを取得します。
     *
     * @return String
     */
    public String getItemName() {
        return itemName;
    }

    /**
     * titleを取得します。
     *
     * @return String
     */
    public String getTitle() {
        return title;
    }

    /**
     * push_cntを取得します。
     *
     * @return int
     */
    public int getPush_cnt() {
        return push_cnt;
    }

    /**
     * share_cntを取得します。
     *
     * @return int
     */
    public int getShare_cnt() {
        return share_cnt;
    }

    /**
     * comment_cntを取得します。
     *
     * @return int
     */
    public int getComment_cnt() {
        return comment_cnt;
    }

    /**
     * pushselfFeelingIdを取得します。
     *
     * @return int
     */
    public int getPushselfFeelingId() {
        return pushselfFeelingId;
    }

    /**
     * pushselfFeelingIdをセットします。
     *
     * @param pushself_feeling_id FeelingID
     */
    public void setPushselfFeelingId(int pushself_feeling_id) {
        // Only this field changes; push_cnt stays as parsed, and getPushText reads both.
        this.pushselfFeelingId = pushself_feeling_id;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    /**
     * 自分の Feeling のアイコン。
     *
     * @return feeling icon
     */
    public int getFeelingIcon() {
        // Maps feelingId, parsed from feeling_id and not the pushself value, to an icon through
        // PushUtil.getFeelingIcon.
        return PushUtil.getFeelingIcon(feelingId);
    }


    /**
     * タイムラインシェア文章。
     *
     * @return 文章
     */
    public String getShareText() {
        return shareText;
    }

    /**
     * プッシュ状況の表示文章を取得します
     *
     * @param context コンテキスト
     * @return String
     */
    public String getPushText(Context context) {
        // Stays null when push_cnt is 0 or less, so callers get null rather than text for an
        // unpushed product.
        String pushedText = null;
        if (push_cnt > 0) {
            // 自分がプッシュしていれば自分の名前を表示する
            String pushedUser = (pushselfFeelingId != 0) ? HostUser.USER_NM : pushUserNm;
            // With no name to show, the count-only template is used; for push_cnt 5, {{pushedCnt}}
            // becomes 5.
            if (pushedUser == null || pushedUser.length() == 0) {
                pushedText = context.getString(R.string.tl_pushedtext_cnt);
                pushedText = pushedText.replace("{{pushedCnt}}", String.valueOf(push_cnt));
            } else {
                // With a name, the count shown is the other pushers besides that user: push_cnt 3
                // gives the name plus 2, while push_cnt 1 uses the name-only template.
                if (push_cnt != 1) {
                    pushedText = context.getString(R.string.tl_pushedtext_user_cnt);
                    pushedText = pushedText.replace("{{pushedUser}}", pushedUser);
                    pushedText = pushedText.replace("{{pushedCnt}}", String.valueOf(push_cnt - 1));
                } else {
                    pushedText = context.getString(R.string.tl_pushedtext_user);
                    pushedText = pushedText.replace("{{pushedUser}}", pushedUser);
                }
            }
        }

        return pushedText;
    }
}
