/*
 * Base for profile-board views. It keeps the owning list fragment and the profile being shown, and
 * subclasses read them through the getters. onDestroyView drops both references, after which the
 * getters return null.
 */
package jp.co.dradanor.Snapeee.view.profileboard;

import android.widget.RelativeLayout;

import jp.co.dradanor.Snapeee.activity.AppActivity;
import jp.co.dradanor.Snapeee.activity.fragment.list.ItemListFragment;
import jp.co.dradanor.Snapeee.bean.Profile;

/**
 * プロフィールボード基底ビュー
 */
public abstract class ProfileBoardBase extends RelativeLayout {

    private ItemListFragment fragment;
    private Profile profile;

    public ProfileBoardBase(ItemListFragment fragment, Profile profile) {
        super(fragment.getContext());
        this.fragment = fragment;
        this.profile = profile;
    }

    /**
     * アクティビティを取得
     */
    protected AppActivity getActivity() {
        // Casts the fragment's activity to AppActivity, so it needs a live fragment; after
        // onDestroyView the fragment field is null and this call cannot succeed.
        return (AppActivity) getFragment().getActivity();
    }

    /**
     * フラグメントを取得
     */
    protected ItemListFragment getFragment() {
        return fragment;
    }

    /**
     * プロフィール情報を取得
     */
    public Profile getProfile() {
        return profile;
    }

    /**
     * ビューが削除された時のクリーンアップ処理
     */
    public void onDestroyView() {
        fragment = null;
        profile = null;
    }

}
