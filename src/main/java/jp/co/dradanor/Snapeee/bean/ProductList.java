/*
 * Holds a page of Product entries plus list-level values: business user name, item group name, a
 * completion flag, a total and a center string. The DataList parent builds the elements, with
 * createInstance delegating each one to Product.newInstance, and the constructor then reads the
 * list-level keys. newInstance returns null, printing nothing, when construction throws
 * JSONException.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.DataList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * プロダクトの情報が埋め込まれたJSONObjectの変換処理のクラスです。 プロダクトの一覧と共に、ビジネスユーザー名や商品グループ名などを保持しています。
 */
public class ProductList extends DataList<Product> {

    /**
     * 一覧のタイプが中央かどうかの区別をします。
     */
    private String center;

    private int total;

    /**
     * ビジネスユーザーの名前を保持します。
     */
    private String businessUserName;

    /**
     * 商品グループの名前を保持します。
     */
    private String itemGroupName;

    /**
     * 全て取得し尽したかどうかを表します。
     */
    private boolean isComplete;

    /**
     * JSONObjectから変換して本クラスのコンストラクタ呼び出す。JSONException などの例外が発生した場合はnullを返します
     *
     * @param jsonObj 変換・格納元のJSONObject
     * @return 例外発生時はnull
     */
    public static ProductList newInstance(JSONObject jsonObj) {
        ProductList inst = null;
        try {
            inst = new ProductList(jsonObj);
        } catch (JSONException ex) {
            // ignore
        }
        return inst;
    }

    /**
     * 変換・格納時の例外を発生させるコンストラクタです。
     *
     * @param jsonObj 変換・格納元のJSONObject
     * @throws JSONException 例外発生時
     */
    private ProductList(JSONObject jsonObj) throws JSONException {
        // Parent parsing runs first; a JSONException there or in any read below makes newInstance
        // return null.
        super(jsonObj);
        businessUserName = getString(jsonObj, "business_user_nm");
        itemGroupName = getString(jsonObj, "item_group_nm");
        // is_complete is stored as given and returned by isComplete; nothing here derives it from
        // the list size.
        isComplete = getBoolean(jsonObj, "is_complete");
        // total is read as its own int; the code never compares it with the number of parsed
        // elements.
        total = getInt(jsonObj, "total");
        center = getString(jsonObj, "center");
    }

    /**
     * プロダクトを初期化します。
     *
     * @{inheritDoc}
     */
    @Override
    protected Product createInstance(JSONObject jsonObj) {
        return Product.newInstance(jsonObj);
    }

    /**
     * ビジネスユーザーの名前を返します。
     *
     * @return businessUserName
     */
    public String getBusinessUserName() {
        return businessUserName;
    }

    /**
     * 商品グループの名前を返します。
     *
     * @return itemGroupName
     */
    public String getItemGroupName() {
        return itemGroupName;
    }

    /**
     * 表示プロダクトリストが全てかどうかを判別します。
     *
     * @return isComplete
     */
    public boolean isComplete() {
        return isComplete;
    }

    public int getTotal() {
        return total;
    }

    public String getCenter() {
        return center;
    }

}
