/*
 * Shows one snap's comment thread in a pull-to-refresh list topped by a header row for the snap
 * itself, and lets the host user post, reply to, copy and delete comments. newInstance packs the
 * snap and any pre-fetched comments into the arguments bundle. onCreateView compares the bundled
 * comment count with the parsed comments and either shows them, calls executeApi to load
 * everything, or fills in the gap. One Volley queue, created in onCreate and started and stopped
 * with the lifecycle, carries loading, posting, deleting and image requests. The click handlers
 * share and reset the reply target, attached bitmap and adapter edit mode.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.ItemDialog;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.PreviewDialog;
import jp.co.dradanor.Snapeee.activity.fragment.list.ProfileListFragment;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.SnapApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.Comment;
import jp.co.dradanor.Snapeee.bean.Result;
import jp.co.dradanor.Snapeee.bean.Snap;
import jp.co.dradanor.Snapeee.bean.SnapList;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.context.theme.Lang;
import jp.co.dradanor.Snapeee.service.NotificationViewService;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.BitmapUtil;
import jp.co.dradanor.Snapeee.utility.ImageLoaderUtil;
import jp.co.dradanor.Snapeee.utility.JsonUtil;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.utility.Utils;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapLruCache;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapManager;
import jp.co.dradanor.Snapeee.utility.textfilter.LineLimitFilter;
import jp.co.dradanor.Snapeee.view.DLImageView;
import jp.co.dradanor.Snapeee.view.PullToRefreshListView;

import org.json.JSONObject;

/**
 * コメント画面
 *
 */
public class SnapCommentFragment extends AppFragment implements OnClickListener {

    /**
     * スナップ画像
     */
    private static final String SAVE_SNAP_IMAGEURL = "save_snapImageUrl";

    /**
     * サムネイル
     */
    private static final String SAVE_SNAP_THUMBURL = "save_snapThumbUrl";

    /**
     * 画像区分
     */
    private static final String SAVE_SNAP_SIZEKBN = "save_snapSizeKbn";

    /**
     * スナップseq
     */
    private static final String SAVE_SNAP_SNAPSEQ = "save_snapseq";

    /**
     * スナップuserseq
     */
    private static final String SAVE_SNAP_USERSEQ = "save_userseq";

    /**
     * ユーザ画像
     */
    private static final String SAVE_SNAP_USER_IMAGEURL = "save_snap_userImageUrl";

    /**
     * タイトル
     */
    private static final String SAVE_SNAP_TITLE = "save_snap_title";

    /**
     * 秒経過
     */
    private static final String SAVE_SNAP_SEC = "save_snap_sec";
    /**
     * ユーザ名
     */
    private static final String SAVE_SNAP_USER_NAME = "save_snap_userName";

    /**
     * Used as the fragment-manager tag when the preview and confirmation dialogs are shown.
     */
    protected static final String TAG = "SnapComment";

    /**
     * 項目数（コメント数）
     */
    private static final String SAVE_SNAP_COMMENTCNT = "save_snap_commentCnt";

    /**
     * コメントリスト
     */
    private static final String SAVE_SNAP_COMMENTSTR = "save_snap_commentStr";

    /**
     * 初期ロード
     */
    private static final int LOADTYPE_NORMAL = 0;

    /**
     * リフレッシュ
     */
    private static final int LOADTYPE_REFRESH = 1;

    /**
     * 差分取得
     */
    private static final int LOADTYPE_BETWEEN = 2;

    /**
     * コメント投稿領域
     */
    private View mFooter;

    /**
     * 返信先表示領域
     */
    private LinearLayout mRepLayout;

    /**
     * 返信相手ユーザ名
     */
    private TextView mRepUserName;

    /**
     * 返信取消ボタン
     */
    private ImageView mRepCancel;

    /**
     * 返信先コメントseq
     */
    private String mRepCommentseq;

    /**
     * リスト先頭に表示中の位置
     */
    private int mAaa;

    /**
     * ユーザー名からユーザーリストを開く
     */
    private OnClickListener onClickUsername = new OnClickListener() {
        // Reads the three tags that createHeaderView or getView set on a user image or name view;
        // the two Boolean casts unbox, so both business tags must have been set before a click can
        // arrive.
        @Override
        public void onClick(View v) {
            String userSeq = (String) v.getTag(R.string.tagid_userseq);
            boolean isBusinessUser = (Boolean) v.getTag(R.string.tagid_isBusinessUser);
            boolean isBusinessTest = (Boolean) v.getTag(R.string.tagid_isBusinessTest);
            // Builds the profile list for the tapped user from the tag values and hands it to
            // StandardActivity.open with this fragment's context.
            Fragment frag = ProfileListFragment.newInstance(userSeq, isBusinessUser, isBusinessTest);
            StandardActivity.open(getContext(), frag);
        }
    };

    /**
     * コメント画像をプレビュー用ダイアログで開く
     */
    private OnClickListener onClickCmtPhoto = new OnClickListener() {
        // The tagged Comment supplies both getComment_snap_url and getSizeKbn, passed unchanged;
        // the dialog reuses this fragment's ImageLoader, so it shares the same BitmapLruCache as
        // the list rows.
        @Override
        public void onClick(View v) {
            Comment cmt = (Comment) v.getTag(R.string.tagid_Snap);

            PreviewDialog preview = PreviewDialog.create(
                    mImageLoader, cmt.getComment_snap_url(), cmt.getSizeKbn());
            preview.show(getFragmentManager(), TAG);
        }
    };

    /**
     * 押されたコメントの返信ボタン
     */
    private OnClickListener onClickCmtReply = new OnClickListener() {
        // getView sets the comment seq as the button's default tag and the author's name under
        // tagid_username, and it does so only for comments whose isPossibleReply is true.
        @Override
        public void onClick(View v) {
            String commentseq = (String) v.getTag();
            String userName = (String) v.getTag(R.string.tagid_username);
            setReplyUserData(commentseq, userName);
        }
    };

    /* (非 Javadoc)
     * @see jp.co.dradanor.Snapeee.activity.fragment.main.AppFragment#getScreenName()
     */
    @Override
    protected String getScreenName() { return "コメント画面"; }

    /**
     * スナップseq
     */
    private String mSnapseq;

    /**
     * 投稿者userseq
     */
    private String mOwnerseq;

    /**
     * When the snap header is added it occupies list position 0, so list positions run one ahead
     * of adapter positions; setSelection calls below rely on that offset.
     */
    private PullToRefreshListView mListView;

    /**
     * データロード中の表示
     */
    private LinearLayout mLoadingView;

    /**
     * コメントadapter
     */
    private SnapCommentListAdapter mAdapter;

    /**
     * コメント画像
     */
    private ImageView mPostImageView;

    /**
     * コメント画像
     */
    private Bitmap mPostBitmap;

    /**
     * 投稿コメント文言
     */
    private EditText mPostCommentView;

    /**
     * 投稿ボタン
     */
    private Button mSendButton;

    /**
     * 差分取得用のローディング
     */
    private RelativeLayout mBetweenLoading;

    /**
     * ｲﾝｽﾀﾝｽ取得
     *
     * @param snap スナップ 詳細データ
     * @return フラグメント
     */
    public static SnapCommentFragment newInstance(Snap snap) {
        // Unpacks the snap into the flat overload; the comment JSON string is passed through
        // untouched and parsed later in onCreateView.
        return newInstance(snap.getSnapSeq(), snap.getUserSeq(), snap.getUserName(),
                snap.getUserImageUrl(), snap.getSnapImageUrl(), snap.getThumbImageUrl(),
                snap.getSizeKbn(), snap.getTitle(), snap.getElapsed_sec(),
                snap.getCommentCnt(), snap.getCommentJsonStr());
    }

    /**
     * Every value goes into the arguments bundle rather than fields, so the data survives the
     * framework recreating the fragment from its arguments.
     */
    public static SnapCommentFragment newInstance(
            String snapseq, String userseq, String username, String userImageUrl,
            String snapImageUrl, String snapThumbUrl, int snapSizeKbn, String snapTitle,
            String sec, int commentCnt, String commentJsonStr) {
        SnapCommentFragment fragment = new SnapCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SAVE_SNAP_SNAPSEQ, snapseq);
        bundle.putString(SAVE_SNAP_USERSEQ, userseq);
        bundle.putString(SAVE_SNAP_USER_NAME, username);
        bundle.putString(SAVE_SNAP_USER_IMAGEURL, userImageUrl);
        bundle.putString(SAVE_SNAP_IMAGEURL, snapImageUrl);
        bundle.putString(SAVE_SNAP_THUMBURL, snapThumbUrl);
        bundle.putInt(SAVE_SNAP_SIZEKBN, snapSizeKbn);
        bundle.putString(SAVE_SNAP_TITLE, snapTitle);
        bundle.putString(SAVE_SNAP_SEC, sec);
        bundle.putInt(SAVE_SNAP_COMMENTCNT, commentCnt);
        // Pre-fetched comments as a JSON string; it may be null or empty, in which case
        // onCreateView uses commentCnt alone to decide whether to call the API.
        bundle.putString(SAVE_SNAP_COMMENTSTR, commentJsonStr);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * One queue per fragment instance, used for comment loading, posting, deleting and all image
     * fetches; it is stopped in onPause and started again in onResume.
     */
    private RequestQueue mRequestQueue;
    /**
     * Backed by a BitmapLruCache and shared by the header, the list rows and the preview dialog.
     */
    private ImageLoader mImageLoader;

    /**
     * 作成
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than onCreateView, so the queue and loader persist while the
        // view is torn down and rebuilt.
        mRequestQueue = Volley.newRequestQueue(getActivity());
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
    }

    /* (非 Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.comment, container, false);

        final Bundle args = getArguments();
        mSnapseq = args.getString(SAVE_SNAP_SNAPSEQ);
        // mSnapseq is sent when posting; mOwnerseq feeds isOwner, which decides whether every
        // comment or only the host's own becomes deletable in edit mode.
        mOwnerseq = args.getString(SAVE_SNAP_USERSEQ);

        //データロード
        mLoadingView = (LinearLayout) v.findViewById(R.comment.dataLoading);

        mListView = (PullToRefreshListView) v.findViewById(R.comment.list);

        //分割線
        mListView.setDivider(getResources().getDrawable(R.drawable.tl_partition_line));
        mListView.setDividerHeight(Tool.dp2px(getContext(), 1));
        // With no empty view the list stays visible even when it holds no comments, showing just
        // the header.
        mListView.setEmptyView(null);

        // 長押しでコメント文をコピー
        mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                AdapterView.AdapterContextMenuInfo info =
                        (AdapterView.AdapterContextMenuInfo) menuInfo;
                int position = info.position;

                // getChildAt indexes only the visible children, so the list position is shifted by
                // mAaa, the first visible position recorded by the scroll listener; for example
                // position 12 with mAaa 9 gives child 3. A null child means no visible row
                // matched, and nothing is copied.
                View view = mListView.getChildAt(position - mAaa);
                if (view != null) {
                    // The header and the comment rows both contain a R.comment.text view, so a
                    // long press on the header copies whatever text the header shows.
                    TextView commentTextView = (TextView) view.findViewById(R.comment.text);
                    String copyText = commentTextView.getText().toString();
                    Tool.textCopy(getContext(), copyText);

                    Toast toast = AppToast.makeText(getContext(), R.string.copy_text_complete);
                    toast.show();
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // onScroll runs on each scroll step, keeping mAaa current for the context-menu
                // lookup above.
                mAaa = firstVisibleItem;
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshListView listView) {
                // A refresh keeps the current rows on screen and reloads the full list; the pull
                // spinner is closed in the API callback through completeRefreshing on success or
                // failure.
                executeApi(LOADTYPE_REFRESH);
            }
        });

        String snapHostUserseq = getArguments().getString(SAVE_SNAP_USERSEQ);
        String snapHostUserName = getArguments().getString(SAVE_SNAP_USER_NAME);
        String snapHostUserImageUrl = getArguments().getString(SAVE_SNAP_USER_IMAGEURL);
        String snapImageUrl = getArguments().getString(SAVE_SNAP_IMAGEURL);
        String snapThumbUrl = getArguments().getString(SAVE_SNAP_THUMBURL);
        int sizeKbn = getArguments().getInt(SAVE_SNAP_SIZEKBN);
        String snapTitle = getArguments().getString(SAVE_SNAP_TITLE);
        String snapSec = getArguments().getString(SAVE_SNAP_SEC);
        // The snap is wrapped as a Comment so the header can reuse the row's views, tags and click
        // listeners.
        Comment snapData = new Comment(snapHostUserseq, snapHostUserName, snapHostUserImageUrl,
                snapImageUrl, snapThumbUrl, sizeKbn, snapTitle, snapSec);

        // The header is added only when the snap has a user seq; createHeaderView is also where
        // mBetweenLoading is looked up, inside that header row.
        if (Utils.isNotEmpty(snapData.getUserSeq())) {
            View headerView = createHeaderView(snapData);
            mListView.addHeaderView(headerView);
        }

        // The adapter starts empty and is filled through setCommentList, either from the bundled
        // JSON below or from an API response.
        mAdapter = new SnapCommentListAdapter();

        mListView.setAdapter(mAdapter);

        mFooter = v.findViewById(R.comment.footer);

        mRepLayout = (LinearLayout) v.findViewById(R.comment.repLayout);
        // Both the reply area and its cancel icon are routed to onClick, but only the cancel icon
        // has a branch there; clicks on the area itself match none.
        mRepLayout.setOnClickListener(this);
        mRepUserName = (TextView) v.findViewById(R.comment.repUsername);
        mRepCancel = (ImageView) v.findViewById(R.comment.repCancel);
        mRepCancel.setOnClickListener(this);

        mPostCommentView = (EditText) v.findViewById(R.comment.postText);
        mPostCommentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus is handled; losing focus leaves the expanded footer size and
                // padding in place.
                if (hasFocus) {
                    mPostCommentView.setMinLines(2);
                    mPostCommentView.setPadding(0, 0, 0, 0);

                    //フォーカス時にfooterのサイズが変更される
                    ViewGroup.LayoutParams lp = mFooter.getLayoutParams();
                    // Switching the footer height to WRAP_CONTENT lets it grow to fit the field's
                    // new two-line minimum.
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mFooter.setLayoutParams(lp);

                    // The same 10 dp is converted to pixels for the current density and applied on
                    // all four sides.
                    int margin = (int) Tool.dp2px(getContext(), 10);
                    mFooter.setPadding(margin, margin, margin, margin);

                    Utils.showSoftkeybord(getContext(), mPostCommentView);
                }
            }
        });

        //絵文字可能に
        Bundle b = mPostCommentView.getInputExtras(true);
        // getInputExtras(true) creates the extras bundle if it does not exist; the allowEmoji flag
        // is only read by input methods that look for it.
        if (b != null) {
            b.putBoolean("allowEmoji", true);
        }
        // Replaces any filters from the layout with a single LineLimitFilter bound to this field
        // and constructed with 10.
        mPostCommentView.setFilters(new InputFilter[] {
                new LineLimitFilter(mPostCommentView, 10)
        });
        mPostImageView = (ImageView) v.findViewById(R.comment.postImage);
        mPostImageView.setOnClickListener(this);
        mSendButton = (Button) v.findViewById(R.comment.sendBtn);
        mSendButton.setOnClickListener(this);

        // コメント数
        int commentCnt = args.getInt(SAVE_SNAP_COMMENTCNT, 0);
        // commentCnt is the total count carried with the snap, while commentJsonStr may contain
        // fewer comments than that.
        String commentJsonStr = args.getString(SAVE_SNAP_COMMENTSTR);

        ArrayList<Comment> comments = null;
        // Parsing is skipped for a null or empty string, which leaves comments null and sends the
        // logic below into the first branch.
        if (Utils.isNotEmpty(commentJsonStr)) {
            comments = JsonUtil.jsonStr2list(commentJsonStr,
                    new JsonUtil.ConvertJson<Comment>() {
                        @Override
                        public Comment json2Bean(JSONObject jsonObj) {
                            return Comment.newInstance(jsonObj);
                        }
                    });
        }

        // Five outcomes: nothing bundled and a count of 0 shows only the header with no request;
        // nothing bundled but a non-zero count runs a full load; a bundled list matching the count
        // is shown at once; a shorter list is shown while the rest loads; a longer list is ignored
        // and a full load runs. For example, a count of 7 with 3 parsed comments takes the
        // LOADTYPE_BETWEEN branch.
        if (comments == null || comments.size() == 0) {
            if (commentCnt != 0) {
                executeApi(LOADTYPE_NORMAL);
            }
        } else {
            if (commentCnt == comments.size()) {
                setCommentList(comments);

                //コメント全表示時は
                //スクロール位置は一番下に
                mListView.setSelection(comments.size());

            } else if (commentCnt > comments.size()) {
                // Shows the header's progress row while the missing comments load; this uses the
                // view found in createHeaderView, so it expects the header to exist.
                mBetweenLoading.setVisibility(View.VISIBLE);

                setCommentList(comments);

                // The bundled comments stay visible while the request runs, and the callback then
                // replaces them with the complete list.
                executeApi(LOADTYPE_BETWEEN);

                //現在スクロール位置の最後にスクロールしておく
                mListView.setSelection(comments.size());

            } else {
                executeApi(LOADTYPE_NORMAL);
            }
        }

        return v;
    }

    /**
     * Builds the snap row and wires the same user and photo listeners and tags used for comment
     * rows, so taps on the snap's author or image behave like taps on a comment.
     */
    private View createHeaderView(final Comment snapData) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.comment_list_header, null, false);

        // Uses the same background color that getView gives comments whose user seq equals
        // HostUser.USERSEQ.
        if (snapData.getUserSeq().equals(HostUser.USERSEQ)) {
            rowView.setBackgroundResource(R.color.tl_mycomment_bg);
        } else {
            rowView.setBackgroundResource(R.color.main_list_off);
        }

        DLImageView userImageView = (DLImageView) rowView.findViewById(R.comment.userImage);
        // The returned ImageContainer is not kept here, unlike in getView, where rows keep it to
        // cancel requests when views are reused.
        mImageLoader.get(snapData.getUserImageUrl(),
                ImageLoaderUtil.getUserImageListener(userImageView));
        userImageView.setOnClickListener(onClickUsername);
        userImageView.setTag(R.string.tagid_userseq, snapData.getUserSeq());
        userImageView.setTag(R.string.tagid_isBusinessUser, snapData.isBusinessUser());
        // These three tags are exactly what onClickUsername reads; leaving any of them out would
        // break the cast or unboxing there.
        userImageView.setTag(R.string.tagid_isBusinessTest, snapData.isBusinessTest());

        ImageView officialMarkView = (ImageView) rowView.findViewById(R.comment.officialMark);
        // A resource id of 0 means no badge; INVISIBLE rather than GONE keeps the badge's space,
        // so the name sits in the same place either way.
        int resId = snapData.getOfficialIcon();
        if (resId != 0) {
            officialMarkView.setVisibility(View.VISIBLE);
            officialMarkView.setImageResource(resId);
        } else {
            officialMarkView.setVisibility(View.INVISIBLE);
        }

        TextView userNameView = (TextView) rowView.findViewById(R.comment.userName);
        userNameView.setText(snapData.getUserName());
        userNameView.setOnClickListener(onClickUsername);
        userNameView.setTag(R.string.tagid_userseq, snapData.getUserSeq());
        userNameView.setTag(R.string.tagid_isBusinessUser, snapData.isBusinessUser());
        userNameView.setTag(R.string.tagid_isBusinessTest, snapData.isBusinessTest());

        TextView commentTextView = (TextView) rowView.findViewById(R.comment.text);
        commentTextView.setText(snapData.getComment());

        TextView commentTimeView = (TextView) rowView.findViewById(R.comment.time);
        // Shows the elapsed-time string passed in as the sec argument, exactly as received.
        commentTimeView.setText(snapData.getElapsed_sec());

        DLImageView commentPhotoView = (DLImageView) rowView.findViewById(R.comment.commentPhoto);

        // The photo is shown only for a non-empty image URL; tagging the Comment under tagid_Snap
        // is what lets onClickCmtPhoto find the URL and size value for the preview.
        if (Utils.isNotEmpty(snapData.getSnapImageUrl())) {
            commentPhotoView.setVisibility(View.VISIBLE);
            commentPhotoView.setOnClickListener(onClickCmtPhoto);

            mImageLoader.get(snapData.getSnapImageUrl(), ImageLoaderUtil
                    .getSquareImageListener(commentPhotoView));
            commentPhotoView.setVisibility(View.VISIBLE);
            commentPhotoView.setTag(R.string.tagid_Snap, snapData);
        } else {
            commentPhotoView.setVisibility(View.GONE);
        }

        // The progress view for LOADTYPE_BETWEEN loads lives inside this header row; onCreateView
        // makes it visible and executeApi hides it when the response or an error comes back.
        mBetweenLoading = (RelativeLayout) rowView.findViewById(R.comment.betweenLoading);

        return rowView;
    }

    /* (非 Javadoc)
     * @see jp.co.dradanor.Snapeee.activity.fragment.main.AppFragment#setTitle()
     */
    @Override
    protected void setTitle() {
        super.setTitle(R.string.comment);
    }

    /* (非 Javadoc)
     * @see jp.co.dradanor.Snapeee.activity.fragment.main.AppFragment#setMenu()
     */
    @Override
    protected void setMenu() {
        super.setMenu(R.drawable.header_icon_commentedit);
    }

    /* (非 Javadoc)
     * @see jp.co.dradanor.Snapeee.activity.fragment.main.AppFragment#onClickHeaderNext()
     */
    @Override
    public void onClickHeaderNext() {
        // Each toggle goes through setEditMode, which recomputes every comment's isDelete flag and
        // rebinds the rows.
        if (!mAdapter.isEdit()) {
            mAdapter.openEdit();

        } else {
            mAdapter.closeEdit();
        }
    }

    /**
     * コメント一覧処理
     *
     * @param loadType ロード区分
     */
    protected void executeApi(final int loadType) {
        // Only the initial load hides the list behind the full loading view; refresh and between
        // loads leave the current rows on screen while the request runs.
        if (loadType == LOADTYPE_NORMAL) {
            //ListView非表示
            mListView.setVisibility(View.GONE);
            //ローディング表示
            mLoadingView.setVisibility(View.VISIBLE);
        }

        Params apiParams = new Params();
        apiParams.put("userseq", HostUser.USERSEQ);
        apiParams.put("snapseq", getArguments().getString(SAVE_SNAP_SNAPSEQ));
        // The request always asks for all comments of the snap, whatever the load type, so every
        // successful callback replaces the adapter contents with the full list.
        apiParams.put("is_all_comments", "true");

        SnapApi api = new SnapApi();
        api.readComment(mRequestQueue, apiParams, new Api.ServerReturn() {

            /* (非 Javadoc)
             * @see jp.co.dradanor.Snapeee.api.Api.ServerReturn#result(int, org.json.JSONObject, int)
             */
            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {

                // 通信成功
                if (resultCode == 0) {
                    // Skips all view work if the fragment is no longer attached to an activity
                    // when the response arrives.
                    if (getActivity() != null) {
                        SnapList result = SnapList.newInstance(jsonObj);

                        List<Comment> commentList = null;
                        // The response is parsed as a snap list and only the first snap's comments
                        // are used; an empty or unparsable result leaves commentList null, which
                        // setCommentList turns into an empty list.
                        if (result != null && result.getDataList().size() > 0) {
                            Snap snap = (Snap) result.getDataList().get(0);
                            commentList = snap.getComments();
                        }

                        // The first visible position and the top child's offset are captured
                        // before the adapter is refilled, so the between case can restore the
                        // scroll afterwards.
                        int position = mListView.getFirstVisiblePosition();
                        int y = 0;

                        switch (loadType) {
                        case LOADTYPE_NORMAL:
                            // ローディング非表示
                            mLoadingView.setVisibility(View.GONE);
                            break;

                        case LOADTYPE_REFRESH:
                            mListView.completeRefreshing();
                            break;

                        case LOADTYPE_BETWEEN:
                            mBetweenLoading.setVisibility(View.GONE);
                            if (mListView.getChildAt(0) != null) {
                                // y is the pixel offset of the topmost visible child; keeping it
                                // lets that row be placed back at the same height after the list
                                // is refilled.
                                y = mListView.getChildAt(0).getTop();
                            }
                            break;
                        default:
                            break;
                        }

                        // The adapter is cleared and refilled from the response for every load
                        // type.
                        setCommentList(commentList);

                        // The target position adds the new list size to the old first visible
                        // position and subtracts 3; for example, with 20 comments returned and an
                        // old first position of 4, position 21 is selected at offset y.
                        if (loadType == LOADTYPE_BETWEEN) {
                            // 古いコメントを表示したとき
                            // 現在表示されていた一番上コメントの絶対位置で表示しつづける
                            mListView.setSelectionFromTop(
                                    commentList.size() + position - 3, y);
                        }
                    }

                // 通信失敗
                } else if (getContext() != null) {
                    // Each load type undoes only its own progress indicator; the getContext check
                    // skips everything once the fragment has been detached.
                    AppToast.error(getContext(), errorCode).show();
                    if (loadType == LOADTYPE_NORMAL) {
                        // The initial load had hidden the list, so on failure it is shown again
                        // with whatever rows it already had instead of leaving the screen blank.
                        mLoadingView.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    } else if (loadType == LOADTYPE_REFRESH) {
                        mListView.completeRefreshing();
                    } else if (loadType == LOADTYPE_BETWEEN) {
                        mBetweenLoading.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    /**
     * Both branches clear the adapter, show the list and pass the input to addData, so the call
     * always replaces the contents; a null or empty list leaves only the header.
     */
    private void setCommentList(List<Comment> commentList) {
        if (commentList != null && commentList.size() > 0) {
            listClear();

            //ListView表示
            mListView.setVisibility(View.VISIBLE);

            // 取得項目を追加
            addData(commentList);

        } else {

            listClear();
            //ListView表示
            mListView.setVisibility(View.VISIBLE);

            // 0件をセット
            addData(commentList);
        }
    }

    /**
     * リストのクリア
     */
    private final void listClear() {
        // mAdapter is nulled in onDestroyView, so this check makes a clear that arrives after the
        // view is gone do nothing.
        if (mAdapter != null) {
            mAdapter.clear();
        }
    }

    /**
     * コメントをリストに追加
     *
     * @param datas 追加するコメント
     */
    protected void addData(final List<Comment> datas) {
        // ArrayAdapter.add notifies the list after each item by default, so adding n comments
        // triggers n change notifications.
        if (datas != null) {
            for (int i = 0; i < datas.size(); i++) {
                mAdapter.add(datas.get(i));
            }
        }
    }

    /**
     * クリック
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // A comment is sent only when its text is non-empty; an attached image without text does
        // not start a send.
        if (v == mSendButton) {
            String coment = mPostCommentView.getText().toString();

            //未入力の場合は送信しない
            if (Utils.isNotEmpty(coment)) {
                doSend();
            }
        } else if (v == mPostImageView) {

            // The image button changes meaning: with a bitmap attached it offers removal, and
            // without one it offers camera or gallery.
            if (mPostBitmap != null) {
                doPostImageAction();
            } else {
                doGetPostImage();
            }

        } else if (v == mRepCancel) {
            doCancelReply();
        }
    }

    /**
     * 返信先の取消確認ダイアログを表示する
     */
    private void doCancelReply() {
        // Asks for confirmation before dropping the reply target, with OK and Cancel button
        // labels.
        MainDialog dlg = MainDialog.create(getContext(),
                R.string.check, R.string.remove_address_conf_msg,
                R.string.btn_ok, R.string.cancel);
        dlg.setOnDialogListener(new MainDialog.OnDialogListener() {
            @Override
            public void onClickDialogBtn(int buttonNum) {
                // Only button number 100 clears the target; the seq is cleared together with the
                // name so that no reply seq is left to send later.
                if (buttonNum == 100) {
                    mRepLayout.setVisibility(View.GONE);
                    mRepUserName.setText("");
                    mRepCommentseq = null;
                }
            }
        });
        dlg.show(getFragmentManager(), TAG);

    }

    /**
     * コメント用の画像を選択する処理
     */
    public void doGetPostImage() {
        // AlertDialogの作成
        ItemDialog cameraDialog = ItemDialog.create(getContext(),
                0, null, new int[] {
                        R.string.camera_start_snapshot, R.string.camera_start_gallery
                }
        );
        // which is the index in the text id array: 0 starts the camera and 1 the gallery. Both
        // open CameraActivity with post 1 and request code 100 and differ only in the start extra,
        // 10 or 11.
        cameraDialog.setOnItemDialogListener(new ItemDialog.OnItemDialogListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    // カメラを呼び出す
                    Intent camera = new Intent(getContext(), CameraActivity.class);
                    camera.putExtra("post", 1);
                    camera.putExtra("start", 10);
                    // Request code 100 is the case that onActivityResult handles.
                    startActivityForResult(camera, 100);
                    break;

                case 1:
                    // ギャラリーを呼び出す
                    Intent gallery = new Intent(getContext(), CameraActivity.class);
                    gallery.putExtra("post", 1);
                    gallery.putExtra("start", 11);
                    startActivityForResult(gallery, 100);
                    break;
                default:
                    break;
                }
                // キーボードを隠す
                Utils.hideSoftkeybord(getContext(), mPostCommentView);
            }
        });
        // Shown under the tag startCamera.
        cameraDialog.show(getFragmentManager(), "startCamera");
    }

    /* (非 Javadoc)
     * @see android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chosen image is not read from the result Intent but from
        // BitmapManager.getSettingImage, and only when the result is RESULT_OK; any other result
        // leaves the current attachment as it is.
        switch (requestCode) {
        case 100:
            // カメラ・ギャラリーが完了した場合
            if (resultCode == Activity.RESULT_OK) {
                // 設定用の画像を取得
                Bitmap bm = BitmapManager.getSettingImage();
                // 画像設定
                updatePostImage(bm);
            }
            break;
        default:
            break;
        }
    }

    /**
     * コメント画像選択時のアクションを表示するダイアログ
     */
    private void doPostImageAction() {
        //選択項目
        int[] textIds = { R.string.tl_report_menu_delete };

        // The dialog has a single option, so index 0 is the only choice that does anything and it
        // detaches the image.
        ItemDialog dlg = ItemDialog.create(getContext(),
                R.string.tl_snapcomment_dlg_title, null, textIds);
        dlg.setOnItemDialogListener(new ItemDialog.OnItemDialogListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    // Passing null recycles the current bitmap and restores the placeholder icon.
                    updatePostImage(null);
                    break;
                default:
                    break;
                }
            }
        });
        // Shown under the tag commentsnap_action_menu.
        dlg.show(getFragmentManager(), "commentsnap_action_menu");
    }

    /**
     * コメント送信の確認ダイアログを表示する
     */
    public void doSend() {
        MainDialog dlg = MainDialog.create(getContext(),
                R.string.check, R.string.send_comment_conf_msg,
                R.string.btn_send, R.string.cancel);
        dlg.setOnDialogListener(new MainDialog.OnDialogListener() {
            @Override
            public void onClickDialogBtn(int buttonNum) {
                // The post starts only for button number 100, and createCommentTask gets the
                // context that is current at that moment.
                if (buttonNum == 100) {
                    createCommentTask(getContext());
                }
            }
        });
        // Shown without a fragment tag.
        dlg.show(getFragmentManager(), null);
    }

    /**
     * 入力コメント内容を初期化
     */
    public void clearInput() {
        //テキスト
        mPostCommentView.setText("");
        //画像
        updatePostImage(null);
        //返信データ
        mRepUserName.setText("");
        // The reply name is cleared but mRepCommentseq is kept; createCommentTask sends a reply
        // seq only when the name is non-empty too, so an empty name already turns the reply off.
        mRepLayout.setVisibility(View.GONE);

        //キーボード非表示
        Utils.hideSoftkeybord(getContext(), mPostCommentView);
    }

    /**
     * 返信する相手を設定
     *
     * @param replyCommentseq 返信先コメントseq
     * @param replyName 返信相手ユーザ名
     */
    public void setReplyUserData(String replyCommentseq, String replyName) {
        // A null or empty name hides the reply bar and returns early, leaving mRepCommentseq and
        // the focus unchanged.
        if (Utils.isNotEmpty(replyName)) {
            mRepLayout.setVisibility(View.VISIBLE);
        } else {
            mRepLayout.setVisibility(View.GONE);
            return;
        }

        String addName = replyName;
        // For language ids 2 and 5 a localized suffix string is appended to the displayed name;
        // the stored seq is not affected.
        if (Lang.getLanguageId() == 2 || Lang.getLanguageId() == 5) {
            // 一部の言語では名前の後に敬称を付ける
            addName += getString(R.string.tl_snapcomment_address_like);
        }

        mRepUserName.setText(addName);
        // The seq is kept apart from the displayed text because the request sends the seq and only
        // checks the displayed name for emptiness.
        mRepCommentseq = replyCommentseq;

        // カーソルをコメント欄へフォーカス
        mPostCommentView.requestFocus();
    }

    /**
     * コメント画像の更新
     * @param bitmap 新しいビットマップ
     */
    private void updatePostImage(Bitmap bitmap) {
        // The previous bitmap is recycled before any swap; a recycled bitmap must not be drawn,
        // which is why the view's drawable is cleared next, before a new image is set.
        if (mPostBitmap != null) {
            mPostBitmap.recycle();
        }

        mPostImageView.setImageDrawable(null);

        if (bitmap != null) {
            // The background resource is removed while a picture is shown; the placeholder branch
            // below leaves the background as it is.
            mPostImageView.setImageBitmap(bitmap);
            mPostImageView.setBackgroundResource(0);

            // 横長の画像は右寄せで表示する
            if (bitmap.getHeight() < bitmap.getWidth()) {
                // Landscape images are aligned to the end and others centered; for example, a
                // 400x300 bitmap uses FIT_END, while 300x300 or 300x400 uses FIT_CENTER.
                mPostImageView.setScaleType(ImageView.ScaleType.FIT_END);
            } else {
                mPostImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        } else {
            mPostImageView.setImageResource(R.drawable.tl_icon_snapcomment);
            mPostImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // Assigned last, so mPostBitmap always matches what the view shows and the next call
        // recycles this one.
        mPostBitmap = bitmap;
    }

    /**
     * コメントを送信（API）
     *
     * @param context コンテキスト
     */
    private void createCommentTask(final Context context) {
        // The progress dialog is dismissed first thing in the callback, whatever the outcome.
        final ProgressDialog pd = AppProgressDialog.show(getActivity(),
                R.string.tl_waiting_posted_comment);

        Params apiParams = new Params();
        apiParams.put("userseq", HostUser.USERSEQ);
        apiParams.put("snapseq", mSnapseq);

        // コメント
        apiParams.put("comment", mPostCommentView.getText().toString());

        //返信
        String reply_name = mRepUserName.getText().toString();
        // A reply seq is sent only when both the displayed reply name and the stored seq are
        // non-empty.
        String reply_seq = mRepCommentseq;
        if (Utils.isNotEmpty(reply_name)
                && Utils.isNotEmpty(reply_seq)) {
            apiParams.put("reply_commentseq", reply_seq);
        }

        // 画像を追加
        byte[] bitmapBytes = null;
        try {
            if (mPostBitmap != null) {
                // The bitmap is compressed to JPEG bytes for the upload, and the empty snapform
                // parameter is added only when an image is attached; if compression throws,
                // bitmapBytes stays null and the comment goes out without an image.
                bitmapBytes = BitmapUtil.getByteArray(
                        mPostBitmap, Bitmap.CompressFormat.JPEG);
                apiParams.put("snapform", "");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (mPostBitmap != null) {
                // The finally block recycles the bitmap and restores the placeholder whether
                // compression worked or not; the compressed bytes are a separate array, so the
                // upload does not need the bitmap.
                updatePostImage(null);
            }
        }

        // コメント送信
        SnapApi api = new SnapApi();
        // bitmapBytes may be null, meaning a text-only comment.
        api.commentCreate(mRequestQueue, apiParams, bitmapBytes, new Api.ServerReturn() {
            @Override
            public void result(
                    int resultCode, JSONObject jsonObj, int errorCode) {
                pd.dismiss();
                // 通信成功
                if (resultCode == 0) {
                    // A reply that cannot be parsed into a Comment counts as a failure even though
                    // the result code is 0.
                    Comment resultCmt = Comment.newInstance(jsonObj);
                    if (resultCmt != null) {
                        // Passes the snap owner's seq from the arguments, not the commenter's, to
                        // NotificationViewService.actionPointByComment.
                        NotificationViewService.actionPointByComment(getContext(), mOwnerseq);

                        //ListView表示
                        mListView.setVisibility(View.VISIBLE);

                        // 即時反映するため結果一覧に追加する
                        mAdapter.add(resultCmt);
                        // The new comment is appended at the end of the current list instead of
                        // reloading, so it appears without another request.
                        mAdapter.notifyDataSetChanged();

                        //返信・コメント入力内容の初期化
                        setReplyUserData(null, null);
                        // setReplyUserData(null, null) hides the reply bar; clearInput then
                        // empties the text, image and reply name and hides the keyboard.
                        clearInput();

                        // ダイアログを表示してメッセージ表示
                        MainDialog.create(context, R.string.check, R.string.tl_comment_posted)
                            .show(getFragmentManager(), TAG);

                    } else {
                        // The generic error toast is used here, without an error code.
                        AppToast.error(context).show();
                    }
                // 通信失敗
                } else {
                    AppToast.error(context, errorCode).show();
                }
            }
        });

    }

    /**
     * コメントを削除（API）
     * 削除に成功した場合は画面から取り除く
     *
     * @param context contextオブジェクト
     * @param item コメント
     */
    private void deleteCommentTask(final Context context, final Comment item) {
        // The progress dialog is dismissed in the callback before any result handling.
        final ProgressDialog pd = AppProgressDialog.show(getActivity(), R.string.loading_delete);

        Params param = new Params();
        // The comment author's seq, not HostUser.USERSEQ, is sent as userseq.
        param.put("userseq", item.getUserSeq());
        param.put("commentseq", item.getCommentseq());

        SnapApi api = new SnapApi();
        api.deleteComment(mRequestQueue, param, new Api.ServerReturn() {
            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                pd.dismiss();
                if (resultCode == 0) {
                    // A successful request whose Result value is false is shown as the
                    // delete_failed toast, and the row is kept.
                    if (Result.newInstance(jsonObj).value) {
                        //サーバ上の削除が成功した場合、画面の反映を行う
                        mAdapter.remove(item);

                        // ダイアログを表示してメッセージ表示
                        MainDialog.create(context, R.string.check, R.string.tl_comment_deleted)
                                .show(getFragmentManager(), TAG);
                        // The row is removed from the adapter only after the server confirms the
                        // deletion.
                        mAdapter.notifyDataSetChanged();

                    } else {
                        AppToast.makeText(context, R.string.delete_failed).show();
                    }
                } else {
                    AppToast.error(context, errorCode).show();
                }
            }
        });
    }

    /**
     * Calls equals on HostUser.USERSEQ, so a null owner seq simply compares as false.
     */
    private boolean isOwner() {
        return HostUser.USERSEQ.equals(mOwnerseq);
    }

    /**
     * A comment counts as the host's own when its user seq equals HostUser.USERSEQ.
     */
    private boolean isMyPostComment(final Comment item) {
        return HostUser.USERSEQ.equals(item.getUserSeq());
    }

    /**
     * Declared over BeanManage, but getView and setEditMode cast every item to Comment, so only
     * Comment instances may be added.
     */
    private class SnapCommentListAdapter extends ArrayAdapter<BeanManage> {

        /**
         * Delete mode flag; it changes only through setEditMode, which also sets every item's
         * isDelete.
         */
        private boolean mIsEdit;

        public SnapCommentListAdapter() {
            // The layout id goes to the superclass, but getView inflates comment_item itself.
            super(SnapCommentFragment.this.getContext(), R.layout.comment_item);
            mIsEdit = false;
        }

        /**
         * One listener for all rows; it reads the Comment that getView tags onto the delete button
         * when the item is deletable.
         */
        private OnClickListener onClickDelete = new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Comment item = (Comment) v.getTag();
                // getContext here is the adapter's context, the same one the fragment's context
                // was when the adapter was built.
                deleteCommentTask(getContext(), item);
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Comment comment = (Comment) getItem(position);

            ViewHolder holder;

            // Listeners are attached once per inflated view; per-comment data goes into tags later
            // in this method, so reused views pick up the current item's data.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.comment_item, parent, false);

                holder = new ViewHolder();
                holder.repLayout = (LinearLayout) convertView.findViewById(R.comment.repLayout);
                holder.repName = (TextView) convertView.findViewById(R.comment.repUsername);

                holder.userImage = (DLImageView) convertView.findViewById(R.comment.userImage);
                holder.userImage.setOnClickListener(onClickUsername);

                holder.officialMark = (ImageView) convertView.findViewById(R.comment.officialMark);

                holder.userName = (TextView) convertView.findViewById(R.comment.userName);
                holder.userName.setOnClickListener(onClickUsername);

                holder.commentText = (TextView) convertView.findViewById(R.comment.text);

                holder.commentTime = (TextView) convertView.findViewById(R.comment.time);

                holder.repBtn = (ImageView) convertView.findViewById(R.comment.repBtn);
                // コメントに対し返信する場合
                holder.repBtn.setOnClickListener(onClickCmtReply);

                holder.commentPhotoView =
                        (DLImageView) convertView.findViewById(R.comment.commentPhoto);
                holder.commentPhotoView.setOnClickListener(onClickCmtPhoto);

                holder.deleteBtn = (Button) convertView.findViewById(R.comment.deleteBtn);
                holder.deleteBtn.setOnClickListener(onClickDelete);

                //削除チェックで削除ボタンの表示を切り替える
                holder.checkDelete = (ToggleButton) convertView.findViewById(R.comment.checkDelete);
                // The toggle keeps its own row's delete button as its tag, so one shared listener
                // can always find the right button.
                holder.checkDelete.setTag(holder.deleteBtn);
                holder.checkDelete.setOnCheckedChangeListener(new CompoundButton
                        .OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            CompoundButton buttonView, boolean isChecked) {
                        Button deleteBtn = (Button) buttonView.getTag();
                        if (isChecked) {
                            deleteBtn.setVisibility(View.VISIBLE);
                        } else {
                            deleteBtn.setVisibility(View.GONE);
                        }
                    }
                });

                // The holder is kept in the view's tag, so a reused view skips every findViewById.
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // isDelete, set by setEditMode, decides whether the toggle is shown; the comment is
            // tagged onto the delete button only in that case.
            if (comment.isDelete) {

                holder.checkDelete.setVisibility(View.VISIBLE);
                //コメント削除用
                holder.deleteBtn.setTag(comment);

            } else {
                holder.checkDelete.setVisibility(View.GONE);
            }

            // Outside edit mode each row's toggle is unchecked and its delete button hidden; reply
            // buttons are enabled again.
            if (!mIsEdit) {
                //通常表示

                //コメント削除用
                holder.checkDelete.setChecked(false);
                holder.deleteBtn.setVisibility(View.GONE);

                //返信ボタンあり
                holder.repBtn.setEnabled(true);

            } else {
                //削除モード

                if (comment.isDelete && holder.checkDelete.isChecked()) {
                    // In edit mode the delete button shows only for a deletable comment whose row
                    // toggle is checked; reply buttons are disabled.
                    holder.deleteBtn.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteBtn.setVisibility(View.GONE);
                }

                //返信ボタンなし
                holder.repBtn.setEnabled(false);
            }

            //返信時の相手名表示
            String repUserName = comment.getReply_user_nm();
            // The bar showing who a comment replies to appears only when it carries a reply user
            // name.
            if (Utils.isNotEmpty(repUserName)) {
                holder.repLayout.setVisibility(View.VISIBLE);
                holder.repName.setText(repUserName);
            } else {
                holder.repLayout.setVisibility(View.GONE);
            }

            //自分のコメントはバックグラウンド色を切り替える
            if (comment.getUserSeq().equals(HostUser.USERSEQ)) {
                // Rows whose user seq equals HostUser.USERSEQ get the own-comment color, and all
                // others the normal list color; both are set, so a reused view never keeps the
                // wrong color.
                convertView.setBackgroundResource(R.color.tl_mycomment_bg);
            } else {
                convertView.setBackgroundResource(R.color.main_list_off);
            }

            //=====
            // 画像の読み込みを行う
            //=====

            if (holder.userImageContainer != null) {
                //前回のリクエストを取り消す
                holder.userImageContainer.cancelRequest();
            }

            // Keeping the returned container lets the next bind of this view cancel a request that
            // would otherwise put an old avatar into the reused row.
            holder.userImageContainer = mImageLoader.get(comment.getUserImageUrl(),
                    ImageLoaderUtil.getUserImageListener(holder.userImage));
            holder.userImage.setTag(R.string.tagid_userseq, comment.getUserSeq());
            holder.userImage.setTag(R.string.tagid_isBusinessUser, comment.isBusinessUser());
            // Same three tags as in the header, which onClickUsername needs.
            holder.userImage.setTag(R.string.tagid_isBusinessTest, comment.isBusinessTest());

            int resId = comment.getOfficialIcon();
            // A resource id of 0 means no badge; INVISIBLE keeps the name aligned the same way as
            // in the header.
            if (resId != 0) {
                holder.officialMark.setVisibility(View.VISIBLE);
                holder.officialMark.setImageResource(resId);

            } else {
                holder.officialMark.setVisibility(View.INVISIBLE);
            }

            // 投稿画像処理（なければ非表示）
            if (comment.getSnapImageUrl() != null
                    && comment.getSnapImageUrl().length() > 0) {

                // Cancels the previous image request for this reused row before starting a new
                // one.
                if (holder.snapImageContainer != null) {
                    //前回のリクエストを取り消す
                    holder.snapImageContainer.cancelRequest();
                }

                holder.snapImageContainer = mImageLoader.get(comment.getSnapImageUrl(),
                        ImageLoaderUtil.getSquareImageListener(holder.commentPhotoView));
                holder.commentPhotoView.setVisibility(View.VISIBLE);
                // The Comment tag is what onClickCmtPhoto reads to open the preview.
                holder.commentPhotoView.setTag(R.string.tagid_Snap, comment);
            } else {
                holder.commentPhotoView.setVisibility(View.GONE);
            }

            // INVISIBLE keeps the button's space when replying is not allowed; the two tags set
            // here are what onClickCmtReply reads.
            if (comment.isPossibleReply()) {
                holder.repBtn.setVisibility(View.VISIBLE);
                holder.repBtn.setTag(comment.getCommentseq());
                holder.repBtn.setTag(R.string.tagid_username, comment.getUserName());
            } else {
                holder.repBtn.setVisibility(View.INVISIBLE);
            }

            holder.userName.setText(comment.getUserName());
            holder.userName.setTag(R.string.tagid_userseq, comment.getUserSeq());
            holder.userName.setTag(R.string.tagid_isBusinessUser, comment.isBusinessUser());
            holder.userName.setTag(R.string.tagid_isBusinessTest, comment.isBusinessTest());

            holder.commentTime.setText(comment.getElapsed_sec());

            holder.commentText.setText(comment.getComment());
            // An empty filter array clears any input filters on the comment text view.
            holder.commentText.setFilters(new InputFilter[] { });

            return convertView;
        }

        /**
         * @return 編集状態か
         */
        public boolean isEdit() {
            return mIsEdit;
        }

        /**
         * 編集モードを開く
         */
        public void openEdit() {
            setEditMode(true);
        }
        /**
         * 編集モードを閉じる
         */
        public void closeEdit() {
            setEditMode(false);
        }
        /**
         * 編集モードかを設定
         * @param enabled true=編集モード有効
         */
        private void setEditMode(boolean enabled) {

            // Entering edit mode makes every comment deletable for the snap owner and only their
            // own for anyone else; leaving it clears every flag. For example, for a non-owner with
            // comments by A, the host and B, only the host's comment gets isDelete true.
            mIsEdit = enabled;

            if (mIsEdit) {

                if (isOwner()) {

                    for (int i = 0; i < getCount(); i++) {
                        Comment item = (Comment) getItem(i);
                        item.isDelete = true;
                    }

                } else {

                    for (int i = 0; i < getCount(); i++) {
                        Comment item = (Comment) getItem(i);
                        item.isDelete = isMyPostComment(item);
                    }
                }

            } else {

                final int cnt = getCount();
                for (int i = 0; i < cnt; i++) {
                    Comment item = (Comment) getItem(i);
                    item.isDelete = false;
                }
            }

            // Rebinds the rows so getView shows or hides the toggles to match the new flags.
            notifyDataSetChanged();
        }

        /**
         * One holder per inflated row, stored in the row's tag and reused on every later bind.
         */
        private class ViewHolder {
            DLImageView userImage;
            ImageView officialMark;

            // 再利用時に前回の画像リクエストを取り消すため保持する
            ImageLoader.ImageContainer userImageContainer;

            TextView userName;
            ImageLoader.ImageContainer snapImageContainer;
            TextView commentText;
            TextView commentTime;

            ImageView repBtn;
            DLImageView commentPhotoView;

            LinearLayout repLayout;
            TextView repName;

            Button deleteBtn;
            ToggleButton checkDelete;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRequestQueue != null) {
            // Restarts the dispatchers stopped in onPause, so queued loads and image fetches
            // continue.
            mRequestQueue.start();
        }
    }

    /* (非 Javadoc)
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        if (mRequestQueue != null) {
            // Stopping the queue halts its dispatchers until onResume starts them again.
            mRequestQueue.stop();
        }

        if (mPostCommentView != null) {
            // Hides the keyboard when the screen is left with the comment field active.
            Utils.hideSoftkeybord(getContext(), mPostCommentView);
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancelAll(this) cancels the requests tagged with this fragment instance.
        mRequestQueue.cancelAll(this);
    }

    @Override
    public void onDestroyView() {
        // nullにしとかないとメモリ解放されない

        if (mPostBitmap != null) {
            // The attached bitmap is recycled and the field nulled so no recycled bitmap is
            // reused.
            mPostBitmap.recycle();
            mPostBitmap = null;
        }

        if (mAdapter != null) {
            // The adapter is cleared and nulled; listClear's null check keeps any later call
            // harmless.
            mAdapter.clear();
            mAdapter = null;
        }

        mLoadingView = null;

        mListView = null;

        //フッタ
        mRepLayout = null;
        mRepUserName = null;
        // Listeners and tags are removed so the released views do not keep references back to this
        // fragment.
        mRepCancel.setOnClickListener(null);
        mRepCancel.setTag(null);
        mRepCancel = null;

        mPostCommentView.setOnClickListener(null);
        mPostCommentView.setTag(null);
        mPostCommentView = null;

        mPostImageView.setOnClickListener(null);
        mPostImageView.setTag(null);
        mPostImageView = null;

        mSendButton.setOnClickListener(null);
        mSendButton.setTag(null);
        mSendButton = null;

        super.onDestroyView();
    }
}
