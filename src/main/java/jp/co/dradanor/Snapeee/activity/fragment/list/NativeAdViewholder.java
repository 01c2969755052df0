/*
 * Caches a native ad row's name, title and image views as its tag, so rebinding skips view lookups
 * and viewIsCompatible can recognize the row.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.widget.TextView;

import jp.co.dradanor.Snapeee.view.DLImageView;

/**
 * typeとlistItemの対応が取れるように
 */
public class NativeAdViewholder {
    public TextView userTextView;
    public TextView titleTextView;
    public DLImageView userimage;
    public DLImageView mainImage;
}
