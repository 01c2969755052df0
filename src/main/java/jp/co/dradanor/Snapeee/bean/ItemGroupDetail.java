/*
 * Holds one item inside a group: name, comment, pricing, creator points, download state, brand,
 * display badges, download URL and a folder name derived from that URL. JSON data arrives through
 * newInstance, which returns null on JSONException. A second constructor builds a bean from a
 * SnapeeTemplate and fills in only the name. Several display fields are never read from JSON and
 * are set by callers, and a ProgressBar attached from outside is released by clear.
 */
package jp.co.dradanor.Snapeee.bean;

import android.widget.ProgressBar;

import jp.co.dradanor.Snapeee.bean.prototype.ItemManage;
import jp.co.dradanor.Snapeee.decoration.Attach.SnapeeTemplate;
import jp.co.dradanor.Snapeee.utility.PaletteUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アイテムグループ詳細
 */
public class ItemGroupDetail extends ItemManage {

    private String name = ""; // アイテム名(タイトル)
    private String comment = ""; // アイテムの説明コメント
    private String priceDisplay = ""; // 外税／非課税の表示フラグ
    private int price = 0; // 価格
    private int point = 0; // 制作者ポイント
    private boolean is_downloaded = false; // ダウンロード済みフラグ
    private String brandNm = ""; // ブランド名
    private boolean isNew = false; // new表記
    private boolean isSale = false; // sale表記
    private boolean isRecommend = false; // おすすめ表記
    /**
     * This field and the four after it keep these defaults unless their setters are called; the
     * JSON constructor never touches them.
     */
    private int showBtnKbn = 0; // ボタン表示区分
    private boolean isPreItem = false; // 事前配信バッチ表示設定
    private boolean isTitleRow = false; // 事前配信タイトル表記設定
    private int itemIconResource = 0; // 仮アイコン
    /**
     * Source for folderName in the JSON constructor.
     */
    private String downloadUrl = ""; // DLURL
    private int preinseq = 0; // 事前配信追番
    /**
     * Null after the no-argument and template constructors; only the JSON constructor derives it.
     */
    private String folderName; // フォルダ名
    private ProgressBar progressBar;

    /**
     * コンストラクタ
     */
    public ItemGroupDetail() {
    }

    /**
     * Copies only template_nm into name; every other field keeps its default, including the null
     * folderName.
     */
    public ItemGroupDetail(SnapeeTemplate template) {
        this.name = template.template_nm;
    }

    /**
     * コンストラクタ
     *
     * @param jsonObj JsonObject
     */
    private ItemGroupDetail(JSONObject jsonObj) throws JSONException {
        // Group id and item seq go to the ItemManage setters because getSeq combines the two.
        setGroupId(getString(jsonObj, "item_group_id"));
        this.name = getString(jsonObj, "name");
        setItemseq(getString(jsonObj, "itemseq"));
        this.comment = getString(jsonObj, "comment");
        setItemImageUrl(getString(jsonObj, "icon_url"));
        this.priceDisplay = getString(jsonObj, "price_display");
        this.price = getInt(jsonObj, "price");
        this.point = getInt(jsonObj, "point");
        this.is_downloaded = getBoolean(jsonObj, "is_downloaded");
        this.brandNm = getString(jsonObj, "brand_nm");
        this.isNew = getBoolean(jsonObj, "is_new");
        this.isSale = getBoolean(jsonObj, "is_sale");
        this.isRecommend = getBoolean(jsonObj, "is_recommend");
        // Must be read before the next step, which derives folderName from it.
        this.downloadUrl = getString(jsonObj, "download_url");

        // DLURLからファイル名を取得
        folderName = PaletteUtil.getFileName(downloadUrl);
    }

    /**
     * JsonObjectをもとにインスタンス生成
     *
     * @param jsonObj JsonObject
     * @return インスタンス
     */
    public static ItemGroupDetail newInstance(JSONObject jsonObj) {
        ItemGroupDetail obj = null;
        try {
            obj = new ItemGroupDetail(jsonObj);
        } catch (JSONException ignored) {
        }
        return obj;
    }

    /**
     * 名前(アイテム名)取得
     *
     * @return アイテム名
     */
    public String getName() {
        return name;
    }

    /**
     * コメント取得
     *
     * @return コメント
     */
    public String getComment() {
        return comment;
    }

    /**
     * 表示価格取得
     *
     * @return 表示価格
     */
    public String getPriceDisplay() {
        return priceDisplay;
    }

    /**
     * 価格取得
     *
     * @return 価格
     */
    public int getPrice() {
        return price;
    }

    /**
     * 制作者ポイント取得
     *
     * @return ポイント
     */
    public int getPoint() {
        return point;
    }

    /**
     * ダウンロード済みフラグ取得
     *
     * @return ダウンロード済みフラグ
     */
    public boolean isDownloaded() {
        return is_downloaded;
    }

    /**
     * ブランド名取得
     *
     * @return ブランド名
     */
    public String getBrandNm() {
        return brandNm;
    }

    /**
     * newかどうか
     *
     * @return new
     */
    public boolean isNew() {
        return isNew;
    }

    /**
     * saleかどうか
     *
     * @return sale
     */
    public boolean isSale() {
        return isSale;
    }

    /**
     * おすすめかどうか
     *
     * @return おすすめ
     */
    public boolean isRecommend() {
        return isRecommend;
    }

    /**
     * Joins group id and item seq with an underscore, e.g. group "3" and item "12" give "3_12", so
     * the same item in two groups gets two different keys.
     */
    @Override
    public String getSeq() {
        return getGroupId() + "_" + getItemseq();
    }

    /**
     * Changes only the item seq and keeps the group id part, so setSeq("15") on the bean above
     * makes getSeq return "3_15".
     */
    @Override
    public void setSeq(String seq) {
        setItemseq(seq);
    }

    /**
     * Null until setProgressBar is called, and null again after clear.
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * マイデコ一覧(画像一覧)画面でのボタン表示状態取得
     *
     * @return ボタン表示状態
     */
    public int getShowBtnKbn() {
        return showBtnKbn;
    }

    /**
     * マイデコ一覧(画像一覧)画面でのボタン表示状態設定
     */
    public void setShowBtnKbn(int showBtnKbn) {
        this.showBtnKbn = showBtnKbn;
    }

    /**
     * 事前配布バッチ表示ステータス取得
     *
     * @return 事前配布バッチ表示ステータス
     */
    public boolean isPreItem() {
        return isPreItem;
    }

    /**
     * 事前配布バッチ表示ステータス設定
     *
     * @param isPreItem 事前配布バッチ表示ステータス
     */
    public void setPreItem(boolean isPreItem) {
        this.isPreItem = isPreItem;
    }

    /**
     * 事前配布タイトル行表示ステータス取得
     *
     * @return 事前配布タイトル行表示ステータス
     */
    public boolean isTitleRow() {
        return isTitleRow;
    }

    /**
     * 事前配布タイトル行表示ステータス設定
     *
     * @param isTitleRow 事前配布タイトル行表示ステータス
     */
    public void setTitleRow(boolean isTitleRow) {
        this.isTitleRow = isTitleRow;
    }

    /**
     * アイテムアイコンリソース取得
     *
     * @return アイテムアイコンリソース
     */
    public int getItemIconResource() {
        return itemIconResource;
    }

    /**
     * アイテムアイコンリソース設定
     */
    public void setItemIconResource(int itemIconResource) {
        this.itemIconResource = itemIconResource;
    }

    /**
     * DLリンク取得
     *
     * @return DLリンク
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * 名前設定
     *
     * @param name 名前
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 事前配信追番取得
     *
     * @return 事前配信追番
     */
    public int getPreinseq() {
        return preinseq;
    }

    /**
     * 事前配信追番設定
     *
     * @param preinseq 事前配信追番
     */
    public void setPreinseq(int preinseq) {
        this.preinseq = preinseq;
    }

    /**
     * Dropping the ProgressBar reference before the base cleanup keeps the cleared bean from
     * holding on to the view.
     */
    @Override
    public void clear() {
        progressBar = null;

        super.clear();
    }

    /**
     * フォルダ名取得
     *
     * @return フォルダ名
     */
    public String getFolderName() {
        return folderName;
    }

    /**
     * フォルダ名設定
     */
    public void setFolderName(String folderName) {
        // Replaces the name derived from the download URL.
        this.folderName = folderName;
    }
}
