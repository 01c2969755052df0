/*
 * Defines the size classes (square, tall, wide, official cover) and their canvas sizes: 642x642,
 * 642x856 (width x height), 856x642 and 652x348. getSizeKbn classifies a bitmap by orientation.
 * The scaling overloads keep each class's aspect ratio when one side is given.
 */
package jp.co.dradanor.Snapeee.utility;

import android.graphics.Bitmap;

public class SnapUtil {
    public static final int COVER_WIDTH = 652;
    public static final int COVER_HEIGHT = 348;

    public static final int SQUARE = 0;
    public static final int TALL = 1;
    public static final int WIDE = 2;
    public static final int OFFICIALCOVER = 3;


    //長辺で計算
    public static final int MAX_LENGTH = 856;

    //短辺で計算
    public static final int MIN_LENGTH = 642;

    //bitmapからsize_kbnを取得
    public static int getSizeKbn(Bitmap bm) {

        if (bm != null && !bm.isRecycled()) {
            if (bm.getWidth() < bm.getHeight()) {
                // 縦長画像
                return TALL;

            } else if (bm.getWidth() > bm.getHeight()) {
                // 横長画像
                return WIDE;
            } else {
                // 正方形
                return SQUARE;
            }
        } else {
            // A null or recycled bitmap yields 0, the same value as SQUARE.
            return 0;
        }
    }

    public static int getHeight(int size_kbn) {
        switch (size_kbn) {
            case TALL:
                return MAX_LENGTH;
            case OFFICIALCOVER:
                return COVER_HEIGHT;
            case SQUARE:
            case WIDE:
            default:
                // Square and wide canvases share the short side (642) as height, and unknown
                // classes also fall back to it.
                return MIN_LENGTH;
        }
    }

    public static int getWidth(int size_kbn) {
        switch (size_kbn) {
            case WIDE:
                return MAX_LENGTH;
            case OFFICIALCOVER:
                return COVER_WIDTH;
            case SQUARE:
            case TALL:
            default:
                return MIN_LENGTH;
        }
    }

    //与えられた幅に対する、適正な高さを取得
    public static int getHeight(int size_kbn, int w) {
        int h;

        switch (size_kbn) {
            case TALL:
                // The float cast is truncated toward zero; e.g. w 321 gives 321 × 856/642 ≈ 428.
                h = (int) (w * ((float) MAX_LENGTH / MIN_LENGTH));
                break;

            case WIDE:
                // 642/856 is exactly 0.75, so w 428 gives 321.
                h = (int) (w * ((float) MIN_LENGTH / MAX_LENGTH));
                break;

            case OFFICIALCOVER:
                // The result is truncated, e.g. w 100 gives 100 × 348/652 ≈ 53.37, which becomes
                // 53.
                h = (int) (w * ((float) COVER_HEIGHT / COVER_WIDTH));
                break;

            case SQUARE:
            default:
                h = w;
                break;
        }

        return h;
    }

    //与えられた高さに対する、適正な幅を取得
    public static int getWidth(int size_kbn, int h) {
        int w;

        switch (size_kbn) {
            case TALL:
                // Uses the inverse ratio of getHeight; e.g. h 856 gives 856 × 0.75 = 642.
                w = (int) (h * ((float) MIN_LENGTH / MAX_LENGTH));
                break;

            case WIDE:
                w = (int) (h * ((float) MAX_LENGTH / MIN_LENGTH));
                break;

            case OFFICIALCOVER:
                w = (int) (h * ((float) COVER_WIDTH / COVER_HEIGHT));
                break;

            case SQUARE:
            default:
                w = h;
                break;
        }

        return w;
    }
}
