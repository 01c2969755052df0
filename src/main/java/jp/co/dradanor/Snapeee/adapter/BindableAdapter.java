/*
 * An ArrayAdapter base class that splits row handling in two: newView builds a row only when the
 * list has no recycled view to offer, and bindView fills a row on every getView call. All
 * instances share one lazily created ImageLoader. That loader is built on the application context
 * with a bitmap LRU cache, so every list in the process uses the same request queue and image
 * cache.
 */
package jp.co.dradanor.Snapeee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import jp.co.dradanor.Snapeee.utility.bitmap.BitmapLruCache;

/**
 * newView で行を作り、bindView でデータを入れる ArrayAdapter
 */
public abstract class BindableAdapter<T> extends ArrayAdapter<T> {

    private final LayoutInflater mInflater;

    // 行の画像読み込み用
    protected ImageLoader mImageLoader;

    private static ImageLoader sImageLoader;

    /**
     * Synchronized so that two adapters constructed at the same moment cannot each create a
     * loader. Using the application context keeps the long-lived queue from holding on to an
     * Activity.
     */
    private static synchronized ImageLoader getSharedImageLoader(Context context) {
        if (sImageLoader == null) {
            sImageLoader = new ImageLoader(Volley.newRequestQueue(context.getApplicationContext()), new BitmapLruCache());
        }
        return sImageLoader;
    }

    public BindableAdapter(Context context) {
        // Resource id 0 is passed because rows come from newView, not from ArrayAdapter's own
        // layout inflation.
        super(context, 0);
        mInflater = LayoutInflater.from(context);
        mImageLoader = getSharedImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = newView(mInflater, position, parent);
        }
        // Runs for recycled and new rows alike, so bindView must reset every part of the row it
        // changes.
        bindView(getItem(position), position, view);
        return view;
    }

    public abstract View newView(LayoutInflater inflater, int position, ViewGroup container);

    public abstract void bindView(T item, int position, View view);
}
