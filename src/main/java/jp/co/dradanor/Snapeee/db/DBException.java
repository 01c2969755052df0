/*
 * Checked exception thrown by the database managers when the database is not open or cannot be
 * opened. The message is passed to Exception.
 */
package jp.co.dradanor.Snapeee.db;

/**
 * DB例外
 *
 */
public class DBException extends Exception {

    private static final long serialVersionUID = 1L;

    private String mErrorMsg = null;

    /**
     * コンストラクタ
     * @param message 例外メッセージ
     */
    public DBException(final String message) {
        super(message);
        mErrorMsg = message;
    }
}
