/*
 * Shows the signed-in user's favorite-snap timeline on top of the shared timeline list, requesting
 * the favorite timeline with only the user sequence.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.Timeline;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.HostUser;

public class FavoriteSnapTimeLineListFragment extends TimelineListFragment {
    
    @Override
    protected String getScreenName() {
        return "お気に入り写真のタイムライン";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // スクリーンIDを設定
        screenId = 7;

        // Screen id 7 is set after the base view exists, and the parameters are rebuilt with only
        // userseq on each view creation, dropping anything added before.
        mApiParams = new Params();
        mApiParams.put("userseq", HostUser.USERSEQ);

        return view;
    }

    @Override
    protected void executeApi(Api.ServerReturn listener) {
        // The favorite timeline is requested with those parameters alone.
        new Timeline().getSnaps(mRequestQueue, "favorite", mApiParams, listener);
    }

    @Override
    protected void setTitle() {
        super.setTitle(R.string.pb_favorite_snap);
    }

}
