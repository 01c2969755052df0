package jp.co.dradanor.Snapeee.bean.randomlist;

import android.view.View;

import com.android.volley.toolbox.ImageLoader;

/**
 * 行ごとに自分のビューを返すリスト項目
 */
public interface IRandomViewType {

    /**
     * 表示するビューを取得（画像の読み込みもここで行う）
     */
    public View getView(ImageLoader imageLoader);
}
