package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;

/**
 * イベント2列データ
 */
public class EventRow extends BeanManage {

    /**
     * A title and up to two events shown side by side in one row.
     */
    private String title;
    private Event leftData;  // 左イベント
    private Event rightData; // 右イベント

    /**
     * コンストラクタ
     *
     * @param title タイトル
     * @param left  左データ
     * @param right 右データ
     */
    public EventRow(String title, Event left, Event right) {
        this.title = title;
        this.leftData = left;
        this.rightData = right;
    }

    /**
     * Rows have no sequence key: getSeq always returns null and setSeq ignores its argument.
     */
    @Override
    public String getSeq() {
        return null;
    }

    @Override
    public void setSeq(String seq) {
    }

    /**
     * タイトル取得
     *
     * @return タイトル
     */
    public String getTitle() {
        return title;
    }

    /**
     * 左データ取得
     *
     * @return 左データ
     */
    public Event getLeftData() {
        return leftData;
    }

    /**
     * 右データ取得
     *
     * @return 右データ
     */
    public Event getRightData() {
        return rightData;
    }
}
