/*
 * Maps the push feeling codes 10, 20, 30 and 40 (great, cute, yummy, like) to their small icon
 * drawable and text resource. Any other code, such as 0 or 50, falls back to the like icon and the
 * like text, so callers always get a valid resource ID.
 */
package jp.co.dradanor.Snapeee.utility;

import jp.co.dradanor.Snapeee.R;

public class PushUtil {

    public static final int PUSH_GREAT = 10;
    public static final int PUSH_CUTE = 20;
    public static final int PUSH_YUMMY = 30;
    public static final int PUSH_LIKE = 40;

    public static int getFeelingIcon(int feelingId) {
        switch (feelingId) {
            case PUSH_CUTE:
                return R.drawable.tl_icon_push_kawaii_small;

            case PUSH_GREAT:
                return R.drawable.tl_icon_push_great_small;

            case PUSH_LIKE:
                return R.drawable.tl_icon_push_like_small;

            case PUSH_YUMMY:
                return R.drawable.tl_icon_push_yummy_small;

            default:
                return R.drawable.tl_icon_push_like_small;
        }
    }

    public static int getFeelingText(int feelingId) {
        switch (feelingId) {
            case PUSH_CUTE:
                return R.string.push_cute;

            case PUSH_GREAT:
                return R.string.push_great;

            case PUSH_LIKE:
                return R.string.push_like;

            case PUSH_YUMMY:
                return R.string.push_yummy;

            default:
                return R.string.push_like;
        }
    }
}
