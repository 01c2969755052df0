/*
 * Shows a company's official profile board as a pull-to-refresh list. A profile request fills the
 * top rows, and a business list request fills the snap rows below them. getInitializeApi fetches
 * the profile, json2BeanForInitialize turns it into a Profile, and initializeSetting reads it back
 * through getInitializeData to add the cover, introduction and recommend or subtitle rows.
 * executeApi and json2Bean load BusinessList pages, and convertData splits their groups into rows
 * of at most three snaps; convertData needs profile to be set already. The static showDate is
 * shared by every instance and supplies the view_date request parameter.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.adapter.ProfileViewListAdapter;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.BusinessApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.BusinessItem;
import jp.co.dradanor.Snapeee.bean.BusinessItemGroup;
import jp.co.dradanor.Snapeee.bean.BusinessList;
import jp.co.dradanor.Snapeee.bean.Profile;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.bean.randomlist.profileboard.company.CompanyCoverImageType;
import jp.co.dradanor.Snapeee.bean.randomlist.profileboard.company.CompanyMyIntroductionType;
import jp.co.dradanor.Snapeee.bean.randomlist.profileboard.company.CompanyOtherIntroductionType;
import jp.co.dradanor.Snapeee.bean.randomlist.profileboard.company.CompanyRecommendType;
import jp.co.dradanor.Snapeee.bean.randomlist.profileboard.company.CompanySnapsType;
import jp.co.dradanor.Snapeee.bean.randomlist.profileboard.company.CompanySubtitleType;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.service.NotificationViewService;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.view.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企業公式プロフィールリスト
 */
public class CompanyProfileListFragment extends ItemListFragment {
    
    /**
     * 保持キー
     */
    private static final String SAVE_ISHOST = "isHost";
    
    /**
     * プロフィールデータ
     */
    private Profile profile;
    
    /**
     * Row items built in initializeSetting; each run of initializeSetting replaces them.
     */
    private CompanyMyIntroductionType myIntroduction;
    
    private CompanyCoverImageType coverImage;

    /**
     * ホスト本人の場合
     */
    private boolean isHost = false;

    /**
     * 表示日付
     */
    public static Calendar showDate;

    @Override
    protected String getScreenName() {
        return "企業公式プロフィールボード";
    }

    /**
     * 企業公式プロフィールリスト画面 Fragment を生成します。
     * @param targetUserSeq プロフィール画面対象のユーザSEQ
     * @return 企業公式プロフィールリスト画面 Fragment
     */
    public static CompanyProfileListFragment newInstance(String targetUserSeq, boolean isHost) {
        // Target user and host flag go into the arguments so they survive recreation. The
        // analytics page view is sent once per newInstance call, not when the system recreates the
        // fragment from its arguments.
        CompanyProfileListFragment fragment = new CompanyProfileListFragment();

        // Fragment 引数は、何らかの事情で Fragment が再生成される時のために保存
        Bundle args = new Bundle();
        args.putString("target_userseq", targetUserSeq);
        args.putBoolean(SAVE_ISHOST, isHost);
        fragment.setArguments(args);
        
        GoogleAnalyticsUtil.sendEvent("PageView", "CompanyProfileListFragment", targetUserSeq, 0L);
        
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // 引数から取得。
        Bundle arguments = getArguments();
        // isHost only decides whether setTitle and setMenu change the title and menu; it is never
        // compared with the target user.
        this.isHost = arguments.getBoolean(SAVE_ISHOST);
        // showDate is static, so the first instance sets it to the current time in the Asia/Tokyo
        // zone and later instances reuse that same moment instead of reading the clock.
        if (showDate == null) {
            showDate = Calendar.getInstance();

            TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
            showDate.setTimeZone(tz);
        }
        isGetInitializeData = true;

        // Params are built only once per instance, so a recreated view keeps the earlier
        // parameters, including any view_date that refresh has written.
        if (mApiParams == null) {
            mApiParams = new Params();
            mApiParams.put("userseq", HostUser.USERSEQ);
            mApiParams.put("target_userseq", getArguments().getString("target_userseq"));
            String targetUserseq = getArguments().getString("target_userseq");
            // view_date is sent on the first load only when the board belongs to the signed-in
            // user. It is formatted as yyyyMMdd in showDate's zone, so the day follows Tokyo time
            // even when the device zone differs.
            if(targetUserseq.equals(HostUser.USERSEQ)){
                final SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyyMMdd");
                yyyymmdd.setTimeZone(showDate.getTimeZone());
                mApiParams.put("view_date", yyyymmdd.format(showDate.getTime()));
            }
        }

        /** super.onCreateView で生成したレイアウトを取得 */
        final ViewGroup v = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);
        // The inherited list view is looked up only to reach its FrameLayout parent, which
        // receives the replacement list.
        final View lvOld = v.findViewById(android.R.id.list);

        // リストビューを作成し独自リストに差し替え
        final PullToRefreshListView listView = new PullToRefreshListView(getContext());
        // The replacement keeps android.R.id.list so that getListView lookups find the
        // pull-to-refresh list.
        listView.setId(android.R.id.list);
        // レイアウトパラメータを設定（参照レイアウトの id.list の設定に従う）
        listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshListView listView) {
                // Pulling down reloads through the inherited loadRefresh.
                loadRefresh();
            }
        });

        listView.setDrawSelectorOnTop(false);
        listView.setScrollingCacheEnabled(false);
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);

        // 独自リストを参照レイアウトに設定
        final FrameLayout parent = (FrameLayout)lvOld.getParent();
        // Every child of the parent is removed, not only the old list, before the new list is
        // added to fill the frame.
        parent.removeAllViews();
        parent.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        return v;
    }

    
    @Override
    protected ArrayAdapter<BeanManage> getAdapter() {
        return new ProfileViewListAdapter(getContext(), mImageLoader);
    }

    @Override
    protected void getInitializeApi(Api.ServerReturn listener) {
        // Profile request for the header rows; its JSON is parsed by json2BeanForInitialize.
        new BusinessApi()
        .readProfile(
                mRequestQueue, mApiParams, listener);
    }

    @Override
    protected BeanManage json2BeanForInitialize(JSONObject jsonObj) {
        return Profile.newInstance(jsonObj);
    }

    @Override
    protected void executeApi(Api.ServerReturn listener) {
        new BusinessApi()
        .readList(mRequestQueue, mApiParams, listener);
    }

    @Override
    protected DataList<?> json2Bean(JSONObject jsonObj) throws JSONException {
        return BusinessList.newInstance(jsonObj);
    }

    @Override
    protected void initializeSetting() {
        // Adds no rows when the fragment is no longer attached, for example when the profile
        // response arrives after the user has left the screen.
        if (isDetached() || getActivity() == null) {
            return;
        }

        // プロフィール情報
        profile = (Profile)getInitializeData();

        // Without a profile or its user sequence, no header rows are added and the list is not
        // shown from here.
        if (profile == null || profile.getUserSeq() == null) {
            return;
        }
        
        ArrayList<BeanManage> list = new ArrayList<BeanManage>();
        //カバー画像
        //カバー画像が存在しない場合は表示しない
        if(profile.getUserHomeUrl() != null && profile.getUserHomeUrl().length() != 0){
            coverImage = new CompanyCoverImageType(this, profile);
            list.add(coverImage);
        }

        //自分の公式プロフィールかどうかで場合分け
        if(profile.getUserSeq().equals(HostUser.USERSEQ)){
            myIntroduction = new CompanyMyIntroductionType(this, mImageLoader, profile);
            list.add(myIntroduction);
        }else {
            NotificationViewService.actionPoint(getContext(), 30f, 70f, "他人のプロフィールボードへ遷移した");
            CompanyOtherIntroductionType otherIntroduction = new CompanyOtherIntroductionType(this, mRequestQueue, mImageLoader, profile);
            list.add(otherIntroduction);
        }
        //おすすめ
        if (profile.getRecommendItems().getDataList().size() > 0) {
            CompanyRecommendType recommend = new CompanyRecommendType(this, profile);
            list.add(recommend);
        } else {
            CompanySubtitleType subTitle = new CompanySubtitleType(getContext());
            list.add(subTitle);
        }
        
        // Rows are appended in the order cover, introduction, then recommend or subtitle, ahead of
        // any snap rows.
        addData(list);

        if (isRefresh) {
        }

        if (!isDetached()) {
            setListShown(true);
        }
    }

    @Override
    protected List<BeanManage> convertData(List<?> datas) {

        // リストアイテムに渡すデータに変換
        // 1リストに対して3つのスナップ
        
        // 1グループ4つ以上の写真がある場合　３つごとにリストを吐き出す
        List<BeanManage> list = null;
        // Returns null and adds no rows while profile is still unset, because every snap row is
        // built with the profile.
        if (profile != null) {

        list = new ArrayList<BeanManage>();

        for (int i = 0; i < datas.size(); i++) {
            //タイトルを後付けのためデータを置き換え
            BusinessItemGroup tmp = (BusinessItemGroup) datas.get(i);
            // Each item is cast to BusinessItemGroup, so the list must hold only groups. A group
            // of more than three snaps is split into rows of three, and each row keeps the group's
            // id, title and snap count.
            if (tmp.getEntities().size() > 3) {
                ArrayList<BusinessItem> snaps = new ArrayList<BusinessItem>();
                boolean isFrist = true;
                //1リスト4snap以上の場合
                for (int j = 0; j < tmp.getEntities().size(); j++) {
                    try {
                        snaps.add(tmp.getEntities().get(j));
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    // && binds before ||, so a row is emitted after every third snap (j = 2, 5,
                    // 8…) and after the last one. With 7 snaps the rows hold 0–2, 3–5 and 6.
                    if (j != 0 && (j + 1) % 3 == 0 || j == tmp.getEntities().size() - 1) {
                        BusinessItemGroup business = new BusinessItemGroup(tmp.getItemGroupId(), tmp.getTitle(), tmp.getSnapCnt(), snaps);
                        // Only the first row of a split group shows the title; later rows call
                        // setTitle(false).
                        if(isFrist){
                            isFrist = false;
                        }else {
                            business.setTitle(false);
                        }
                        CompanySnapsType viewType = new CompanySnapsType(this, business, profile);
                        list.add(viewType);
                        // A fresh list starts after each emit, because the previous list now
                        // belongs to that row.
                        snaps = new ArrayList<BusinessItem>();
                    }
                }
            } else {
                //3snap以内の場合
                CompanySnapsType snap = new CompanySnapsType(this, tmp, profile);
                list.add(snap);
            }
        }

        }

        return list;
    }

    @Override
    protected void setTitle() {
        // The host's board leaves the title and menu as they are; other users' boards get the
        // profile board title and the main menu.
        if (!isHost) {
            super.setTitle(R.string.pb_title);
        }
    }

    @Override
    protected void setMenu() {
        if (!isHost) {
            super.setMainMenu();
        }
    }

    public void showFirst() {
        if(getListView() != null) {
            // Jumps to position 1, passing whatever row sits at position 0.
            getListView().setSelection(1);
        }
    }
    
    @Override
    public void refresh() {
        // Unlike the first load, view_date is written here for any target user whenever showDate
        // is set. showDate is not advanced here, so the same day is requested again.
        if (showDate != null) {
            final SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyyMMdd");
            yyyymmdd.setTimeZone(showDate.getTimeZone());
            mApiParams.put("view_date", yyyymmdd.format(showDate.getTime()));
        }
        super.refresh();
    }
}
