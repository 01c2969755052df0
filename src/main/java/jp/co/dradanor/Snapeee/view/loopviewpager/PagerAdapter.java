package jp.co.dradanor.Snapeee.view.loopviewpager;

/**
 * LoopViewPager に渡すアダプター
 * position は実際のページ番号（0〜getCount()-1）で呼ばれる
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
