package jp.co.dradanor.Snapeee.db;

import android.content.Context;

/**
 * データベース操作インターフェース
 *
 */
public interface IDbManager {
	
    /**
     * DBを開く
     * @param ctx
     * @throws DBException
     */
    public void open(final Context ctx) throws DBException;
    
    /**
     * DBを閉じる
     */
    public void close();
    
    /**
     * データをDBに格納する
     * @param <T>
     * @param val
     * @throws DBException
     */
    public <T> void insert(final T val) throws DBException;
    
    /**
     * データを削除する
     * @param <T>
     * @param val
     * @throws DBException
     */
    public <T> void delete(final T val) throws DBException;
}
