/*
 * Lists the users who pushed a given snap, each row with an avatar, name, feeling icon and text,
 * elapsed time and a follow button. newInstance stores the snap seq in the arguments. onCreateView
 * copies it, with the host user's seq, into the parameters the base list class sends through
 * pushRead, and json2Bean turns the reply into a PushedList. Tapping a row opens that user's
 * profile from values tagged on the row, and the follow button acts on the bean tagged on it.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.SnapApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.PushedList;
import jp.co.dradanor.Snapeee.bean.PushedUser;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.bean.prototype.FollowManage;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.ImageLoaderUtil;
import jp.co.dradanor.Snapeee.view.DLImageView;
import jp.co.dradanor.Snapeee.view.FollowButton;

import org.json.JSONException;
import org.json.JSONObject;

public class PushedUserListFragment extends UserListFragment {

    @Override
    protected String getScreenName() {
        return "みんなのプッシュ画面";
    }

    public static PushedUserListFragment newInstance(String snapSeq) {
        PushedUserListFragment fragment = new PushedUserListFragment();
        Bundle b = new Bundle();
        // The snap seq goes in the arguments so it survives fragment recreation, and onCreateView
        // reads it back.
        b.putString("snapseq", snapSeq);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected ArrayAdapter<BeanManage> getAdapter() {
        return new PushedUserListAdapter(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // api実行パラメータ保存
        mApiParams = new Params();
        // The parameters are rebuilt after super.onCreateView. getArguments must not be null, so
        // instances must come from newInstance.
        mApiParams.put("userseq", HostUser.USERSEQ);
        mApiParams.put("snapseq", getArguments().getString("snapseq"));

        return v;
    }

    @Override
    protected void executeApi(Api.ServerReturn listener) {
        new SnapApi().pushRead(mRequestQueue, mApiParams, listener);
    }

    @Override
    protected DataList<?> json2Bean(JSONObject jsonObj) throws JSONException {
        return PushedList.newInstance(jsonObj);
    }

    @Override
    protected void setTitle() {
        super.setTitle(R.string.switch_news_topics);
    }

    private class PushedUserListAdapter extends ArrayAdapter<BeanManage> {
        public PushedUserListAdapter(Context context) {
            super(context, R.layout.list_user_pushed);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PushedUser pushUser = (PushedUser) getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                // Inflating with the parent and false applies the parent's layout params without
                // attaching the row twice.
                convertView =
                        ((LayoutInflater) getContext().getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_user_pushed,
                                parent, false);
                holder = new ViewHolder();
                holder.userImage = (DLImageView) convertView.findViewById(R.pusheduser.userImage);
                holder.userName = (TextView) convertView.findViewById(R.pusheduser.userName);
                holder.pushIcon = (ImageView) convertView.findViewById(R.pusheduser.icon);
                holder.pushText = (TextView) convertView.findViewById(R.pusheduser.text);
                holder.pushTime = (TextView) convertView.findViewById(R.pusheduser.time);
                holder.followBtn = (FollowButton) convertView.findViewById(R.pusheduser.followBtn);
                // The follow listener is attached once per inflated row because it holds no row
                // state and reads the bean from the button's tag, which is reset on every bind.
                holder.followBtn.setOnClickListener(onClickFollowBtn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The previous avatar request is cancelled so a recycled row cannot show the earlier
            // user's image.
            if (holder.userImageContainer != null) holder.userImageContainer.cancelRequest();
            holder.userImageContainer =
                    mImageLoader.get(pushUser.getUserImageUrl(),
                            ImageLoaderUtil.getUserImageListener(holder.userImage));
            convertView.setOnClickListener(onClickList);
            // Row-click data is stored under keyed tags, whose keys Android requires to be
            // resource ids, while the plain tag slot keeps the ViewHolder.
            convertView.setTag(R.string.tagid_userseq, pushUser.getUserSeq());
            convertView.setTag(R.string.tagid_isBusinessUser, pushUser.isBusinessUser());
            convertView.setTag(R.string.tagid_isBusinessTest, pushUser.isBusinessTest());

            holder.userName.setText(pushUser.getUser_nm());
            holder.pushIcon.setImageResource(pushUser.getFeelingIcon());
            holder.pushText.setText(pushUser.getFeelingText());
            holder.pushTime.setText(pushUser.getElapsed_sec());
            holder.followBtn.changeButton(pushUser.isFollow());
            // The bean tag is updated on every bind so a tap follows the user now shown in the
            // row.
            holder.followBtn.setTag(pushUser);
            // The host user's own row hides the follow button with INVISIBLE, which keeps its
            // space so rows stay aligned.
            if (pushUser.getUserSeq().equals(HostUser.USERSEQ)) {
                holder.followBtn.setVisibility(View.INVISIBLE);
            } else {
                holder.followBtn.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        private class ViewHolder {
            DLImageView userImage;
            TextView userName;
            ImageView pushIcon;
            TextView pushText;
            TextView pushTime;
            FollowButton followBtn;
            ImageLoader.ImageContainer userImageContainer;
        }

        private View.OnClickListener onClickList = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads back the three keyed tags written in getView and opens the user's
                // profile in StandardActivity.
                String userSeq = (String) v.getTag(R.string.tagid_userseq);
                boolean isBusinessuser = (Boolean) v.getTag(R.string.tagid_isBusinessUser);
                boolean isBusinesstest = (Boolean) v.getTag(R.string.tagid_isBusinessTest);

                Fragment profile = ProfileListFragment.newInstance(userSeq, isBusinessuser, isBusinesstest);
                StandardActivity.open(getContext(), profile);
            }
        };

        /**
         * The follow or unfollow request is handed to the FollowButton, together with the shared
         * request queue, the tagged bean and the screen name.
         */
        private View.OnClickListener onClickFollowBtn = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FollowButton) v).execute(mRequestQueue, (FollowManage) v.getTag(),
                        getScreenName());
            }
        };

        @Override
        public void clear() {
            // Each bean is cleared before super.clear drops the references to them.
            for (int i = 0; i < getCount(); i++) {
                BeanManage bean = getItem(i);
                bean.clear();
            }
            super.clear();
        }
    }
}
