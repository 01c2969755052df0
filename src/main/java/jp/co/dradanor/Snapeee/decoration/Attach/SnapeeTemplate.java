package jp.co.dradanor.Snapeee.decoration.Attach;

/**
 * フォトコード（テンプレート）のJSONをGsonで読み込むデータクラス
 */
public class SnapeeTemplate {

    // テンプレート名
    public String template_nm;
    // アイテムseq（おすすめのダウンロード登録用）
    public String itemseq;
    // ダウンロードURL
    public String download_url;
    // サイズ区分ごとのアイコンURL（おすすめ表示用）
    public String icon_0_url;
    public String icon_1_url;
    public String icon_2_url;
    // newバッジ
    public boolean is_new;
    // 配置するアイテム
    public Item[] items;

    // 以下はJSONではなくアプリ側で設定する
    // おすすめ（未ダウンロードの配信テンプレート）
    public boolean isRecommend;
    // ダウンロード済み
    public boolean isDownload;
    // SDカード上のアイテムフォルダ名
    public String folderName;
    // ダウンロードしたテンプレートのフォルダパス
    public String path;

    /**
     * テンプレートの1アイテム
     */
    public static class Item {
        // 区分（1:画像 3:フレーム 6:フィルタ）
        public int item_kbn;
        // ファイル名／drawable名／フィルタ名
        public String item_nm;
        // 拡大率（%）
        public double size;
        // 回転角
        public double rot;
        // 位置
        public double x;
        public double y;
    }
}
