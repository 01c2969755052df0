/*
 * Base for the registration and login screens. It owns a Volley RequestQueue that follows the
 * fragment lifecycle and wires six SNS buttons. Each button's tag holds the login Activity class
 * to open; a click starts that activity for result with SNS_REQUEST_LOGIN. An OK result for that
 * request goes to the subclass through snsResponse. Subclasses must call setSnsView while building
 * their view, because onDestroyView dereferences all six buttons.
 */
package jp.co.dradanor.Snapeee.activity.fragment.registlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.main.AppFragment;
import jp.co.dradanor.Snapeee.activity.sns.FacebookLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.GreeLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.MixiLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.QzoneLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.SinaLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.TwitterLoginActivity;
import jp.co.dradanor.Snapeee.utility.AppLog;
import jp.co.dradanor.Snapeee.utility.AppToast;

public abstract class BaseRegistFragment extends AppFragment implements View.OnClickListener {
    private static final String TAG = "BaseRegistFragment";
    /**
     * Request code sent with startActivityForResult and checked again in onActivityResult.
     */
    protected static final int SNS_REQUEST_LOGIN = 99;

    private ImageView mFacebookBtn;
    private ImageView mTwitterBtn;
    private ImageView mGreeBtn;
    private ImageView mMixiBtn;
    private ImageView mSinaWeiboBtn;
    private ImageView mQzoneBtn;
    /**
     * Protected so that subclasses pass the same queue to their API calls.
     */
    protected RequestQueue mRequestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so the queue already exists when subclass views and clicks use it.
        mRequestQueue = Volley.newRequestQueue(getActivity());
    }

    /**
     * The given view must contain all six registlogin ids, or the setOnClickListener calls below
     * throw.
     */
    protected void setSnsView(View view) {
        mFacebookBtn = (ImageView) view.findViewById(R.registlogin.facebook);
        mTwitterBtn = (ImageView) view.findViewById(R.registlogin.twitter);
        mGreeBtn = (ImageView) view.findViewById(R.registlogin.gree);
        mMixiBtn = (ImageView) view.findViewById(R.registlogin.mixi);
        mSinaWeiboBtn = (ImageView) view.findViewById(R.registlogin.weibo);
        mQzoneBtn = (ImageView) view.findViewById(R.registlogin.qzone);

        mFacebookBtn.setOnClickListener(this);
        // onClick reads this tag back as the Intent target class.
        mFacebookBtn.setTag(FacebookLoginActivity.class);

        mTwitterBtn.setOnClickListener(this);
        mTwitterBtn.setTag(TwitterLoginActivity.class);

        mGreeBtn.setOnClickListener(this);
        mGreeBtn.setTag(GreeLoginActivity.class);

        mMixiBtn.setOnClickListener(this);
        mMixiBtn.setTag(MixiLoginActivity.class);

        mSinaWeiboBtn.setOnClickListener(this);
        mSinaWeiboBtn.setTag(SinaLoginActivity.class);

        mQzoneBtn.setOnClickListener(this);
        mQzoneBtn.setTag(QzoneLoginActivity.class);

    }

    @Override
    public void onClick(View v) {
        // Identity check limits handling to the SNS buttons, so subclass views that also reach
        // this method through super.onClick are ignored here.
        if (v == mFacebookBtn || v == mTwitterBtn || v == mGreeBtn || v == mMixiBtn || v == mSinaWeiboBtn || v == mQzoneBtn) {
            Class<?> snsClass = (Class<?>) v.getTag();
            Intent data = new Intent(getContext(), snsClass);
            startActivityForResult(data, SNS_REQUEST_LOGIN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result with any other request code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SNS_REQUEST_LOGIN) {
                snsResponse(data);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            AppLog.d(TAG, "SNS is canceled");
        } else {
            // Any result code other than OK or CANCELED shows a generic error toast.
            AppToast.error(getContext()).show();
        }
    }

    /**
     * Receives the Intent returned by the SNS login activity. It is called only for OK results of
     * SNS_REQUEST_LOGIN.
     */
    protected abstract void snsResponse(Intent data);

    @Override
    public void onResume() {
        super.onResume();
        if (mRequestQueue != null) {
            // Restarts request dispatch after a pause.
            mRequestQueue.start();
        }
    }

    @Override
    public void onPause() {
        if (mRequestQueue != null) {
            // Stops dispatching while paused, before the base pause runs.
            mRequestQueue.stop();
        }
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels only the queued requests whose Volley tag is this fragment.
        mRequestQueue.cancelAll(this);
    }

    @Override
    public void onDestroyView() {
        // Each listener and tag set in setSnsView is cleared before the field is nulled; this
        // needs setSnsView to have run.
        mFacebookBtn.setOnClickListener(null);
        mFacebookBtn.setTag(null);
        mFacebookBtn = null;

        mTwitterBtn.setOnClickListener(null);
        mTwitterBtn.setTag(null);
        mTwitterBtn = null;

        mGreeBtn.setOnClickListener(null);
        mGreeBtn.setTag(null);
        mGreeBtn = null;

        mMixiBtn.setOnClickListener(null);
        mMixiBtn.setTag(null);
        mMixiBtn = null;

        mSinaWeiboBtn.setOnClickListener(null);
        mSinaWeiboBtn.setTag(null);
        mSinaWeiboBtn = null;

        mQzoneBtn.setOnClickListener(null);
        mQzoneBtn.setTag(null);
        mQzoneBtn = null;

        super.onDestroyView();
    }
}
