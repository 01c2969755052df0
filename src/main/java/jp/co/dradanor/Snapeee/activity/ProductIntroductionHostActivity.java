/*
 * Shows a company's product group as a looping, swipeable pager of product images with price,
 * caption, push (reaction) counts and comments, loading the products from the server in chunks.
 * The first readCategory call asks for the centre of the group, then pads the list with nulls up
 * to the reported total so that every pager position has a slot. Landing on a null slot makes
 * viewChange pick a neighbouring itemseq and a direction and call search again. updateData then
 * fills the nulls, starting from prevPosition. isLoading, prevPosition, directionKbn and itemseq
 * are shared between these steps, so they must keep that order. Push, share and comment actions
 * read the product that viewChange stored in view tags.
 */
package jp.co.dradanor.Snapeee.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.ItemDialog;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.activity.fragment.list.PushedUserListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.main.SnapCommentFragment;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.BusinessApi;
import jp.co.dradanor.Snapeee.api.SnapApi;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.Product;
import jp.co.dradanor.Snapeee.bean.ProductList;
import jp.co.dradanor.Snapeee.bean.Result;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.SnsUtil;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapLruCache;
import jp.co.dradanor.Snapeee.view.DLImageView;
import jp.co.dradanor.Snapeee.view.loopviewpager.LoopViewPager;
import jp.co.dradanor.Snapeee.view.loopviewpager.PagerAdapter;

import org.json.JSONObject;

/*
 企業公式1.5階層画面
 商品をLoopViewPagerで表示し、未取得の位置へ移動したタイミングで
 移動方向(direction_kbn)と隣のitemseqを指定してAPIから商品を取得する
*/
public class ProductIntroductionHostActivity extends AppActivity implements View.OnClickListener{
	/**
	 * Screen label sent with the analytics page view in onStart and with the push event in
	 * createPush.
	 */
	private static final String SCREEN_NAME = "企業公式1.5階層画面";
	
	/**
	 * One queue serves every API call and the image loader. It is started in onResume, stopped in
	 * onPause and has requests tagged with this activity cancelled in onStop.
	 */
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	/**
	 * Intent extra keys written by open() and read back in search() and onClick through
	 * getIntent(), so they must match in both places.
	 */
	private static final String SAVE_USERSEQ = "save_userSeq";
	private static final String SAVE_USERIMAGEURL = "save_userImageUrl";
	private static final String SAVE_GROUPID = "save_groupId";
	private static final String TAG = "ProductIntroductionHostActivity";
	
	/**
	 * Display modes for the four push buttons, passed to setPushBtnAllImageResource: selectable,
	 * already pushed, or disabled for the user's own product.
	 */
	public static final int PUSH_ON = 0;
	public static final int PUSHED = 1;
	public static final int PUSH_OFF = 2;
	
	//取得した情報を出力するための箱
	private LoopViewPager viewPager;
	private RelativeLayout contentLayout;
	private TextView priceView;	 		//商品価格
	private ImageView commentVisibleIcon;	//コメントエリア拡大、縮小アイコン
	private TextView titleView;			//ひとこと
	private TextView groupNameView;		//商品グループ名
	private TextView commentView;		//コメント
	private TextView commentScrollText;
	private ScrollView commentScroll;
	private ImageView userPushCntIcon;	//push画面のユーザーのイメージアイコン
	private TextView userPushCntText;	//ユーザーがPushした際のテキスト
	private TextView pushCntView;		//Push数
	private TextView commentCntView;	//Comment数
	private ImageView pushGreatMark;	//pushGreatのマークアイコン
	private ImageView pushCuteMark;		//pushCuteのマークアイコン
	private ImageView pushYummyMark;	//pushYummyのマークアイコン
	private ImageView pushLikeMark;		//pushLikeのマークアイコン
	
	//クリック系
	private LinearLayout shopBtn;		//ecサイトなどの商品ページへ遷移するボタン
	private ImageView shareBtn;
	private LinearLayout userPushCntLayout;	//Pushしてくれたユーザー一覧ボタン
	private LinearLayout pushCntLayout;		//Push数を表示するベースのレイアウト
	private LinearLayout commentCntLayout;	//Comment数を表示するベースのレイアウト
	private LinearLayout commentLayout;	    //コメント領域のレイアウト(拡大・縮小する)
	private ImageView pushLayoutBg;			//Push4種を表示する際の背景部分
	private RelativeLayout pushLayout;		//Push4種を表示するベースのレイアウト
	private ImageView pushGreat;			//Push4種の１つ目
	private ImageView pushCute;				//Push4種の2つ目
	private ImageView pushYummy;			//Push4種の3つ目
	private ImageView pushLike;				//Push4種の4つ目
	private ImageView commentBtn;
	
	//データ関連
	private static final int DIRECTION_RIGHT = 0;
	/**
	 * Sent as the direction_kbn API parameter. It also decides whether updateData fills slots
	 * forward from prevPosition (RIGHT) or backward (LEFT). CENTER is used only for the first
	 * load.
	 */
	private static final int DIRECTION_LEFT = 1;
	private static final int DIRECTION_CENTER = 2;
	private Params apiParams;				//API用パラメータ
	/**
	 * One slot per pager position, up to productTotalCnt, where null marks a product not fetched
	 * yet. Its indices must match the adapter positions, because viewChange and instantiateItem
	 * both index it by position.
	 */
	private List<Product> datas = new ArrayList<Product>();
	private boolean isInitialize = false;	//初回データロードが済んだらfalse
	private boolean isLoading = false;		//データロード中はtrue
	private int productTotalCnt;			//商品の総件数
	private String userName;
	private String groupName;
	private String itemseq;                 //取得の基準にする商品
	private String itemName;
	private String itemUrl;
	private String itemPrice;
	private ArrayList<SnsUtil.SnsResource> shareSns;
	private HashMap<Integer, SnsUtil.SnsResource> snsRes;
	private int directionKbn;               //タブを切り替えた方向の区分
	/**
	 * Last settled pager position. After a fetch starts it holds the empty position the user
	 * landed on, and updateData uses it as the first slot to fill.
	 */
	private int prevPosition = 0;
	

	/**
	 * Must stay in step with the layout height, because commentLayoutChangeSize adds or subtracts
	 * the delta based on this flag.
	 */
	private boolean isCommentLarge = false; //コメントエリアが大きい時はtrue、小さいときはfalse

	//画像タップ時：コメント拡大中なら縮小、それ以外は商品情報の表示・非表示を切り替える
	private View.OnClickListener onClickImage = new View.OnClickListener() {
		// While the comment area is enlarged, a tap only shrinks it; otherwise each tap toggles
		// the product info overlay.
		@Override
		public void onClick(View v) {
			if(isCommentLarge){
				commentLayoutChangeSize();
			}else if(contentLayout.getVisibility() == View.VISIBLE){
				contentLayout.setVisibility(View.GONE);
			}else{
				contentLayout.setVisibility(View.VISIBLE);
			}
		}
	};
			
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets callers start the screen from a non-Activity context such as the
	 * application context. groupId and userSeq become the item_group_id and target_userseq
	 * parameters of every fetch.
	 */
	public static void open(Context context, String userSeq, String userImageUrl, int groupId) {
		GoogleAnalyticsUtil.sendEvent("PageView", "ProductIntroductionHostActivity", userSeq, 0L);
		Intent intent = new Intent(context, ProductIntroductionHostActivity.class);
		intent.putExtra(SAVE_USERSEQ, userSeq);
		intent.putExtra(SAVE_USERIMAGEURL, userImageUrl);
		intent.putExtra(SAVE_GROUPID, groupId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productintroduction_main);
		// Marks the first load, so search shows a blocking spinner, asks for the CENTER direction
		// and builds the adapter when the response arrives.
		isInitialize = true;
		
		// Volleyインスタンス
		mRequestQueue = Volley.newRequestQueue(this);
		// Images are cached in memory through BitmapLruCache. The loader shares the request queue,
		// so stopping the queue also pauses image downloads.
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
		
		// SNS設定内容
		SnsUtil util = new SnsUtil();
		snsRes = util.getSnsResource();
        
		//ログインユーザーのデータが取得できてない場合は取得させる
		if (!App.IS_INITED) App.init(this);
		// When no login user seq is held, it is restored from the local database before search
		// sends it as the userseq parameter.
		if(HostUser.USERSEQ==""){
			HostUser.loginByDatabase(this);
		}
		
		viewPager = (LoopViewPager)findViewById(R.product.pager);
		// Every settled page goes through viewChange, which fills the info overlay or triggers a
		// fetch when the slot is still empty.
		viewPager.setOnPageChangeListener(new LoopViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				viewChange(position);
			}
		});
		contentLayout = (RelativeLayout)findViewById(R.product.contentLayout);

		//クリックイベント登録
		shopBtn = (LinearLayout)findViewById(R.product.shopBtn);
		shopBtn.setOnClickListener(this);

		// 設定済みのSNSを取得
		shareSns = new ArrayList<SnsUtil.SnsResource>();
		// Only SNS ids 10 and 30 that the user has configured are offered for sharing; other
		// configured ids are skipped. The list's order is the order of the share menu built in
		// onClick.
		for(Integer snsId : HostUser.SNS_SETTINGS.keySet()) {
            switch(snsId){
                case 10:
                case 30:
                    shareSns.add(snsRes.get(snsId));
                    break;
            }
		}
		
		shareBtn = (ImageView)findViewById(R.product.shareBtn);
		// With no usable SNS the share button is hidden and gets no listener, so onClick never
		// builds an empty menu.
		if (shareSns.size() > 0) {
			shareBtn.setVisibility(View.VISIBLE);
			shareBtn.setOnClickListener(this);
		} else {
			shareBtn.setVisibility(View.GONE);
		}

		userPushCntLayout = (LinearLayout)findViewById(R.product.userPushCntLayout);
		pushCntLayout = (LinearLayout)findViewById(R.product.pushCntLayout);
		commentCntLayout = (LinearLayout)findViewById(R.product.commentCntLayout);
		commentLayout = (LinearLayout)findViewById(R.product.commentLayout);
		
		priceView = (TextView)findViewById(R.product.price);

		// クリックのアニメーションをさせる
		ImageView prevBtn = (ImageView) findViewById(R.product.prevBtn);
		ImageView nextBtn = (ImageView) findViewById(R.product.nextBtn);
		// The arrows fade out after 2 s over 1 s, and setFillAfter keeps them invisible
		// afterwards. search replays this with a 5 s offset once the first data arrives.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setStartOffset(2000);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setDuration(1000);
		prevBtn.startAnimation(alphaAnimation);
		nextBtn.startAnimation(alphaAnimation);

		commentVisibleIcon = (ImageView)findViewById(R.product.commentVisibleIcon);
		commentLayout.setOnClickListener(this);
		
		titleView = (TextView)findViewById(R.product.title);
		groupNameView = (TextView)findViewById(R.product.groupName);
		commentView = (TextView)findViewById(R.product.comment);
		commentScroll = (ScrollView)findViewById(R.product.commentScrollView);
		commentScrollText = (TextView)findViewById(R.product.commentScrollText);
		
		pushLayoutBg = (ImageView)findViewById(R.product.pushLayoutBg);
		pushLayoutBg.setOnClickListener(this);
		pushLayout = (RelativeLayout)findViewById(R.product.pushLayout);
		pushLayout.setOnClickListener(this);
		
		userPushCntLayout.setOnClickListener(this);
		userPushCntIcon = (ImageView)findViewById(R.product.userPushCntIcon);
		userPushCntText = (TextView)findViewById(R.product.userPushCntText);

		//pushボタンにFeelingIdをつける
		pushGreat = (ImageView)findViewById(R.product.pushGreat);
		pushGreat.setOnClickListener(this);
		// The feeling id goes in a keyed tag because the default tag of these buttons is later
		// overwritten with the current Product by viewChange. Ids 10, 20, 30 and 40 are the values
		// matched in the switch statements below.
		pushGreat.setTag(R.string.tagid_FeelingId, 10);
		pushCute = (ImageView)findViewById(R.product.pushCute);
		pushCute.setOnClickListener(this);
		pushCute.setTag(R.string.tagid_FeelingId, 20);
		pushYummy = (ImageView)findViewById(R.product.pushYummy);
		pushYummy.setOnClickListener(this);
		pushYummy.setTag(R.string.tagid_FeelingId, 30);
		pushLike = (ImageView)findViewById(R.product.pushLike);
		pushLike.setOnClickListener(this);
		pushLike.setTag(R.string.tagid_FeelingId, 40);

		commentBtn = (ImageView)findViewById(R.product.commentBtn);
		commentBtn.setOnClickListener(this);
		
		pushGreatMark = (ImageView)findViewById(R.product.pushGreatMark);
		pushCuteMark = (ImageView)findViewById(R.product.pushCuteMark);
		pushYummyMark = (ImageView)findViewById(R.product.pushYummyMark);
		pushLikeMark = (ImageView)findViewById(R.product.pushLikeMark);
		
		pushCntLayout.setOnClickListener(this);
		// Registering a listener makes a view clickable, so this turns it off again until
		// viewChange shows a real product and sets a tag that onClick can use.
		pushCntLayout.setClickable(false);
		pushCntView = (TextView)findViewById(R.product.pushCnt);
		commentCntLayout.setOnClickListener(this);
		commentCntLayout.setClickable(false);
		commentCntView = (TextView)findViewById(R.product.commentCnt);
		
		//最初の表示データの取得
		search();
	}

    /**
     * API呼び出し
     */
	private void search(){
		// A request in flight blocks a new one. isLoading is cleared only at the start of the
		// response callback, so at most one readCategory call runs at a time.
		if(!isLoading){
			if(this.isInitialize){
				mProgress = new ProgressDialog(this);
				mProgress.setMessage(getString(R.string.loading));
				mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// setCanceledOnTouchOutside exists only from API 14. The back key can still cancel
				// the dialog, which leaves the first load running without a spinner.
				if(Build.VERSION.SDK_INT >= 14)mProgress.setCanceledOnTouchOutside(false);
	
				mProgress.setCancelable(true); // キャンセル可能にする
				mProgress.show();
			}
			this.isLoading = true;
			// Params are rebuilt on every call, so a previous fetch's itemseq or direction can
			// never leak in; itemseq is added only when a base product has been chosen.
			if(apiParams!=null){
				apiParams.clear();
				apiParams=null;
			}
			apiParams = new Params();
			
			String targerUserseq = getIntent().getStringExtra(SAVE_USERSEQ);
			// A missing extra falls back to 0 and is sent as "0".
			int groupId = getIntent().getIntExtra(SAVE_GROUPID, 0);
			apiParams.put("item_group_id", String.valueOf(groupId));
			apiParams.put("userseq", HostUser.USERSEQ);
			apiParams.put("target_userseq", targerUserseq);
			// The first request always asks for the centre, whatever directionKbn was before.
			if(this.isInitialize){
				directionKbn = DIRECTION_CENTER;
			}
			apiParams.put("direction_kbn", String.valueOf(directionKbn));
			if(itemseq!=null){
				apiParams.put("itemseq", itemseq);
			}

			BusinessApi categoryapi = new BusinessApi();
			categoryapi.readCategory(mRequestQueue, apiParams, new Api.ServerReturn() {

				@Override public void result(int resultCode, JSONObject jsonObj, int errorCode) {
					// Cleared before parsing, so a parse failure or server error still lets a
					// later page change start a new fetch.
					ProductIntroductionHostActivity.this.isLoading = false;
					if(resultCode==0){
						ProductList data = ProductList.newInstance(jsonObj);
						if(data!=null){
							ProductIntroductionHostActivity.this.isLoading = false;
							ProductIntroductionHostActivity.this.userName = data.getBusinessUserName();
							ProductIntroductionHostActivity.this.groupName = data.getItemGroupName();
							ProductIntroductionHostActivity.this.productTotalCnt = data.getTotal();
							if(ProductIntroductionHostActivity.this.isInitialize){
								ProductIntroductionHostActivity.this.isInitialize = false;
								if(mProgress!=null){
									mProgress.dismiss();
								}
								
								//未取得分はnullで埋める
								int i = data.getDataList().size();
								// Pads the list up to the reported total. For example, 5 products
								// returned with a total of 12 adds 7 nulls, giving 12 slots. A
								// total equal to or below the returned size adds nothing.
								while(i < ProductIntroductionHostActivity.this.productTotalCnt){
									data.getDataList().add(null);
									i++;
								}
							
								ProductIntroductionHostActivity.this.setData(data.getDataList());
								// The pager starts at the slot whose itemseq equals the response's
								// center value. A null center, a "0" center or no match keeps
								// index 0.
								int index = 0;
								String center = data.getCenter();
								if(center!=null && !center.equals("0")){
									for(i = 0; i < data.getDataList().size(); i++){
										Product p = data.getDataList().get(i);
										if(p!=null && p.getItemseq().equals(center)){
											index = i; 
											break;
										}
									}
								}
								
								//商品の切替
								if(ProductIntroductionHostActivity.this.datas.size() > 0){
									// Called directly because setCurrentItem may not fire
									// onPageSelected when the pager already sits at that index,
									// and the overlay must be filled for the first product.
									viewChange(index);
								}
								
								// The adapter is created only after datas is filled, because
								// getCount returns productTotalCnt and instantiateItem indexes
								// datas.
								ViewPagerAdapter adapter = new ViewPagerAdapter();
								viewPager.setAdapter(adapter);
								viewPager.setCurrentItem(index);

								ImageView prevBtn = (ImageView) findViewById(R.product.prevBtn);
								ImageView nextBtn = (ImageView) findViewById(R.product.nextBtn);
								AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
								alphaAnimation.setStartOffset(5000);
								alphaAnimation.setFillAfter(true);
								alphaAnimation.setDuration(1000);
								prevBtn.startAnimation(alphaAnimation);
								nextBtn.startAnimation(alphaAnimation);
								
							}else{
								// Later loads merge the chunk into the null slots around
								// prevPosition. notifyDataSetChanged then rebuilds every page,
								// since getItemPosition returns POSITION_NONE, so the filled slots
								// get their images.
								ProductIntroductionHostActivity.this.updateData(data.getDataList(), prevPosition);
								viewPager.getAdapter().notifyDataSetChanged();
								viewChange(viewPager.getCurrentItem());
							}
						}else if(ProductIntroductionHostActivity.this.isInitialize && mProgress!=null){
							mProgress.dismiss();
						}
					}else{
						// A failed first load leaves no data to show, so the screen closes. A
						// failed later load only shows the toast, leaves the slots null and keeps
						// the screen.
						AppToast.error(ProductIntroductionHostActivity.this.getApplicationContext()).show();
						if(ProductIntroductionHostActivity.this.isInitialize){
							if(mProgress!=null){
								mProgress.dismiss();
							}
							finish();
						}
					}
				}
			});
		}
	}

	/**
	 * Appends the first response, including its null padding, to the shared list; a null list adds
	 * nothing.
	 */
	protected void setData(List<Product> datas){
		if(datas!=null){
			this.datas.addAll(datas);
		}
	}
	
	/**
	 * Writes fetched products into null slots only, keeping products already present. RIGHT fills
	 * start, start+1 and so on, while LEFT fills start, start-1 and so on. For example, start 4
	 * with 3 products fills slots 4, 5, 6 going right, or 4, 3, 2 going left. Products that would
	 * fall past either end of the list are dropped rather than wrapped.
	 */
	protected void updateData(List<Product> datas, int start){
		if(datas!=null){
			for(int i = 0; i < datas.size(); i++){
				if(directionKbn==DIRECTION_RIGHT){
					if(this.datas.size() > start + i){
						if(this.datas.get(start + i) == null){
							this.datas.remove(start + i);
							this.datas.add(start + i, datas.get(i));
						}
					}
				}else if(directionKbn==DIRECTION_LEFT){
					if(start - i >= 0){
						// The remove-then-add pair replaces the element at the same index, so the
						// list length and the pager positions stay fixed.
						if(directionKbn==DIRECTION_LEFT && this.datas.get(start - i)==null){
							this.datas.remove(start - i);
							this.datas.add(start - i, datas.get(i));
						}
					}
				}
			}
		}
	}
	
	//商品表示エリア関連
	private void viewChange(int position){
		// position must be a valid datas index. Callers pass pager positions, whose count equals
		// productTotalCnt, which is also the padded list size.
		Product product = this.datas.get(position);
		if(product!=null){
			//商品購入用リンク
			shopBtn.setTag(product.getLink_url());
			// Without a price the button reads as a link to the official site; otherwise the price
			// is appended to the shop-page label.
			if(product.getPrice()==null || product.getPrice().length()==0){
				priceView.setText(getString(R.string.goto_officialsite));
			}else{
				priceView.setText(getString(R.string.product_shoppage) + " " + product.getPrice());
			}
			
			//ひとこと
			titleView.setText("（" +userName+"） "+ product.getItemName());
			
			//商品グループ名
			groupNameView.setText(groupName);
			
			//コメント（縦長表示・横長表示）
			commentView.setText(product.getTitle());
			commentScrollText.setText(product.getTitle());
			
			//Push数（表示に使う）
			pushCntLayout.setTag(product.getSnapSeq());
			// This tag holds the snap seq; the push count text here is not refreshed after
			// createPush or deletePush.
			pushCntView.setText(getString(R.string.push) + " " + product.getPush_cnt());
			
			//コメント数
			commentCntLayout.setTag(product);
			commentCntView.setText(getString(R.string.comment) + " " + product.getComment_cnt());
		
			this.itemName = product.getItemName();
			this.itemUrl = product.getLink_url();
			this.itemPrice = product.getPrice();
            // SNSシェア系のデータ
			shareBtn.setTag(product.getItemseq());
			// The share handler in onClick reads the itemseq from the default tag and the snap seq
			// from the tagid_snapseq key.
			shareBtn.setTag(R.string.tagid_snapseq, product.getSnapSeq());

            //pushされている場合に表示されるユーザーのアイコンとテキスト
            if(product.getPush_cnt()>0){
                // The row showing who pushed appears only when the push count is above zero, and
                // it carries the snap seq for the pushed-user list.
                userPushCntLayout.setVisibility(View.VISIBLE);
                userPushCntLayout.setTag(product.getSnapSeq());
                userPushCntIcon.setImageResource(product.getFeelingIcon());
                userPushCntText.setText(product.getPushText(getApplicationContext()));
            }else{
                userPushCntLayout.setVisibility(View.GONE);
            }

			// These default tags hold the Product object, while the feeling id stays in the keyed
			// tag set in onCreate.
			pushGreat.setTag(product);
			pushCute.setTag(product);
			pushYummy.setTag(product);
			pushLike.setTag(product);
			commentBtn.setTag(product);
			
			// The user cannot push their own product, so all four buttons are disabled and greyed
			// out.
			if(product.getUserSeq().equals(HostUser.USERSEQ)){
				setPushBtnAllClickable(false);
				setPushBtnAllImageResource(PUSH_OFF);
			}else{
				//自分がPush済みでない場合は①、Pushしている場合は②
				if(product.getPushselfFeelingId() == 0){
					setPushBtnAllClickable(true);
					setPushBtnAllImageResource(PUSH_ON);
				}else{
					// Only the button matching the user's existing push stays clickable, which
					// lets a tap on it ask to delete that push.
					setPushBtnAllClickable(false, product.getPushselfFeelingId());
					setPushBtnAllImageResource(PUSHED, product.getPushselfFeelingId());
				}
			}
			pushCntLayout.setClickable(true);
			commentCntLayout.setClickable(true);
		}else{
			// An empty slot clears every tag, so onClick handlers that depend on tags return early
			// or do nothing until the product is loaded.
			shopBtn.setTag(null);
			priceView.setText(getString(R.string.product_shoppage));
			titleView.setText(null);
			commentBtn.setTag(null);
			commentView.setText(null);
			commentScrollText.setText(null);
			userPushCntLayout.setTag(null);
			pushCntLayout.setTag(null);
			pushCntView.setText(getString(R.string.push));
			commentCntLayout.setTag(null);
			commentCntView.setText(getString(R.string.comment));
			pushCntLayout.setClickable(false);
			commentCntLayout.setClickable(false);
			shareBtn.setTag(null);
			// Only one fetch at a time. Landing on another empty slot while loading just shows the
			// blank overlay.
			if(!isLoading){
				//未取得の位置に来たので移動方向の隣の商品を基準に取得
				if(prevPosition==0 && position == datas.size()-1){
					// This is a backward wrap from the first page to the last, so the fetch uses
					// the product in slot 0 as its base and fills leftward from the end.
					itemseq = datas.get(0).getItemseq();
					directionKbn = DIRECTION_LEFT;
					search();
				}else{
					// The base is the neighbour on the side the user came from. For example,
					// moving from 3 to an empty 4 uses slot 3 with RIGHT, and moving from 5 to an
					// empty 4 uses slot 5 with LEFT.
					if(position > prevPosition){
						itemseq = datas.get(position-1).getItemseq();
						directionKbn = DIRECTION_RIGHT;
					}else{
						itemseq = datas.get(position+1).getItemseq();
						directionKbn = DIRECTION_LEFT;
					}
	            	search();
				}
				// Set after search has set isLoading, so the step at the end of this method skips
				// it. When the response arrives, updateData starts at this empty position.
				prevPosition = position;
			}
		}
		// Changing pages closes an open push palette, so it never shows the buttons for a
		// different product.
		if(pushLayout.isShown()){
			pushLayoutBg.setVisibility(View.GONE);
			pushLayout.setVisibility(View.GONE);
		}
		// The position is recorded only when no fetch is pending, so a swipe during loading cannot
		// move the start slot that updateData will use.
		if(!isLoading){
			prevPosition = position;
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// The tag is null on an empty slot, so a tap there does nothing.
		if(v == shopBtn){
			String url =(String)v.getTag();
			if(url!=null){
				WebActivity.open(getApplicationContext(), url);
			}

		}else if(v == shareBtn){
            // The tags are read now and captured as finals, so a page change while the dialogs are
            // open does not change what gets shared.
            final String itemseq = (String)v.getTag();
			final String snapseq = (String)v.getTag(R.string.tagid_snapseq);
			// Menu index i maps to shareSns index i, which lets the item callback look up the
			// chosen SNS id by `which`.
			String[] menu = new String[shareSns.size()];
			for(int i=0; i<menu.length; i++) {
				menu[i] = getString(shareSns.get(i).nameId);
			}
			ItemDialog dialog = ItemDialog.create(getApplicationContext(), R.string.teach_friend, menu);
			dialog.setOnItemDialogListener(new ItemDialog.OnItemDialogListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					alertSendSns(shareSns.get(which).snsId, itemseq, snapseq);
				}
			});
			dialog.show(getSupportFragmentManager(), null);
           
		}else if(v == userPushCntLayout){
			// Only reachable when the row is visible, which viewChange allows only after setting
			// this tag to the snap seq.
			String snapSeq = (String)v.getTag();
			PushedUserListFragment f = PushedUserListFragment.newInstance(snapSeq);            
			StandardActivity.open(getApplicationContext(), f);
			
		}else if(v == pushCntLayout){
			// Toggles the four-button push palette; opening it fades it in over 500 ms.
			if(pushLayout.isShown()){
				pushLayoutBg.setVisibility(View.GONE);
				pushLayout.setVisibility(View.GONE);
				
			}else{
				pushLayoutBg.setVisibility(View.VISIBLE);
				pushLayout.setVisibility(View.VISIBLE);
				AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
				alphaAnimation.setDuration(500);
				pushLayout.startAnimation(alphaAnimation);
			}
			
		}else if(v == commentBtn || v == commentCntLayout){
			// Shared by the comment button and the comment count row, which both hold the Product
			// tag; an empty slot's null tag returns early.
			Product product = (Product)v.getTag();
			if(product==null) return;
			// The comment screen receives the company user's image URL from the launch intent,
			// with "0" and an empty string as fixed arguments.
			String userImageUrl = getIntent().getStringExtra(SAVE_USERIMAGEURL);
			SnapCommentFragment f = SnapCommentFragment.newInstance(product.getSnapSeq(),
					product.getUserSeq(), userName, userImageUrl,
					product.getSnapImageUrl(), product.getSnap_thum_url(), product.getSizeKbn(), product.getTitle(), "0", product.getComment_cnt(), "");
			StandardActivity.open(getApplicationContext(), f);
			
		}else if(v == commentLayout){
			commentLayoutChangeSize();
			
		}else if(v == pushLayoutBg){
			// Tapping the background closes the palette, just as the back key does in
			// dispatchKeyEvent.
			pushLayoutBg.setVisibility(View.GONE);
			pushLayout.setVisibility(View.GONE);
			
		}else if(v == pushLayout){
			
		}else if(v == pushGreat || v == pushCute || v == pushYummy || v == pushLike){
			// The product tag is non-null here only because viewChange sets it and enables clicks
			// for loaded products.
			final Product product = (Product)v.getTag();
			final int feelingId = (Integer)v.getTag(R.string.tagid_FeelingId);

			// Not pushed yet means a direct push. Otherwise the only clickable button is the one
			// already pushed, and tapping it asks whether to delete that push.
			if (product.getPushselfFeelingId() == 0) {
				createPush(product, feelingId);
			} else {
				MainDialog d = MainDialog.create(getApplicationContext(), R.string.check, R.string.tl_push_delete, R.string.btn_yes, R.string.btn_no);
				d.setOnDialogListener(new MainDialog.OnDialogListener() {
					@Override public void onClickDialogBtn(int buttonNum) {
						switch(buttonNum) {
						// 100 is the button number the listener reports for the yes button; any
						// other button leaves the push in place.
						case 100: deletePush(product, feelingId); break;
						}
					}
				});
				d.show(getSupportFragmentManager(), "ProductIntroductionHostActivity");
				
			}
		}
		
	}
	
	/**
	 * Shorthand for the modes that ignore the feeling id; passing 0 matches no case in the PUSHED
	 * switch.
	 */
	private void setPushBtnAllImageResource(int imgPush){
        setPushBtnAllImageResource(imgPush, 0);
	}
	
	//ImageViewのPush型：0のプラスボタンを表示 Push型：1のプッシュ済み画像を表示 Push型：2のPush非活性画像を表示
	private void setPushBtnAllImageResource(int imgPush, int onFeelingId){
        // PUSHED shows every button in the pushed style except the one for onFeelingId, which
        // shows the normal image and its mark. An unknown id leaves all four in the pushed style.
        switch (imgPush) {
            case PUSH_ON:   //push型0
                pushGreat.setImageResource(R.drawable.tl_icon_push_great);
                pushCute.setImageResource(R.drawable.tl_icon_push_cute);
                pushYummy.setImageResource(R.drawable.tl_icon_push_yummy);
                pushLike.setImageResource(R.drawable.tl_icon_push_like);
                pushGreatMark.setVisibility(View.VISIBLE);
                pushCuteMark.setVisibility(View.VISIBLE);
                pushYummyMark.setVisibility(View.VISIBLE);
                pushLikeMark.setVisibility(View.VISIBLE);
                break;
            case PUSHED:  //push型1 全てをプッシュ済み画像にし、選択中のボタンだけ通常画像とマークを表示する
                pushGreat.setImageResource(R.drawable.tl_icon_pushed_great);
                pushCute.setImageResource(R.drawable.tl_icon_pushed_cute);
                pushYummy.setImageResource(R.drawable.tl_icon_pushed_yummy);
                pushLike.setImageResource(R.drawable.tl_icon_pushed_like);
                pushGreatMark.setVisibility(View.INVISIBLE);
                pushCuteMark.setVisibility(View.INVISIBLE);
                pushYummyMark.setVisibility(View.INVISIBLE);
                pushLikeMark.setVisibility(View.INVISIBLE);

                switch (onFeelingId) {
                    case 10:
                        pushGreat.setImageResource(R.drawable.tl_icon_push_great);
                        pushGreatMark.setVisibility(View.VISIBLE);
                        break;
                    case 20:
                        pushCute.setImageResource(R.drawable.tl_icon_push_cute);
                        pushCuteMark.setVisibility(View.VISIBLE);
                        break;
                    case 30:
                        pushYummy.setImageResource(R.drawable.tl_icon_push_yummy);
                        pushYummyMark.setVisibility(View.VISIBLE);
                        break;
                    case 40:
                        pushLike.setImageResource(R.drawable.tl_icon_push_like);
                        pushLikeMark.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case PUSH_OFF: //push型2
                pushGreat.setImageResource(R.drawable.tl_icon_push_off_great);
                pushCute.setImageResource(R.drawable.tl_icon_push_off_cute);
                pushYummy.setImageResource(R.drawable.tl_icon_push_off_yummy);
                pushLike.setImageResource(R.drawable.tl_icon_push_off_like);
                pushGreatMark.setVisibility(View.INVISIBLE);
                pushCuteMark.setVisibility(View.INVISIBLE);
                pushYummyMark.setVisibility(View.INVISIBLE);
                pushLikeMark.setVisibility(View.INVISIBLE);
                break;
        }
	}
	
	/**
	 * Passing 0 means no button is exempt, so every button takes the given state.
	 */
	private void setPushBtnAllClickable(boolean clickable){
		setPushBtnAllClickable(clickable, 0);
	}
	
	private void setPushBtnAllClickable(boolean clickable, int feelingId){	
		pushGreat.setClickable(clickable);
		pushCute.setClickable(clickable);
		pushYummy.setClickable(clickable);
		pushLike.setClickable(clickable);
		// With clickable false and a known feeling id, that one button is turned back on so the
		// user can remove the push. Passing true ignores the id.
		if(!clickable && feelingId!=0){
			switch(feelingId){
			case 10: pushGreat.setClickable(true); break;
			case 20: pushCute.setClickable(true); break;
			case 30: pushYummy.setClickable(true); break;
			case 40: pushLike.setClickable(true); break;
			}
		}
	}
		
	/**
	 * Updates the buttons and the product before the request returns. The success or failure
	 * callback then confirms or rolls back.
	 */
	private void createPush(final Product product, final int feelingId){
		// All buttons are disabled during the request so that a second tap cannot send another
		// push.
		setPushBtnAllClickable(false);
		setPushBtnAllImageResource(PUSHED, feelingId);
		product.setPushselfFeelingId(feelingId);
		
		// The mark of the chosen feeling plays the tl_push animation.
		Animation anime = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tl_push);
		switch(feelingId){
		case 10: pushGreatMark.startAnimation(anime); break;
		case 20: pushCuteMark.startAnimation(anime); break;
		case 30: pushYummyMark.startAnimation(anime); break;
		case 40: pushLikeMark.startAnimation(anime); break;
		}
		
		Params apiParams = new Params();
		apiParams.put("userseq", HostUser.USERSEQ);
		apiParams.put("snapseq", product.getSnapSeq());
		apiParams.put("feeling_id", String.valueOf(feelingId));
		SnapApi snapapi = new SnapApi();
		snapapi.pushCreate(mRequestQueue, apiParams, new Api.ServerReturn() {
			@Override public void result(int resultCode, JSONObject jsonObj, int errorCode) {
				// A parsed false value and a non-zero result code both roll back to PUSH_ON,
				// feeling 0 and all buttons enabled. Only the code path passes errorCode to the
				// toast.
				if(resultCode==0){
					Result result = Result.newInstance(jsonObj);
					if(result.value==true){
						GoogleAnalyticsUtil.sendEvent("プッシュした画面", SCREEN_NAME, product.getSnapSeq(), 0L);
						GoogleAnalyticsUtil.sendEvent("企業公式アカウントのプッシュ", userName, product.getSnapSeq(), 0L);
						// The pushed button is re-enabled so it can start a delete later.
						product.setPushselfFeelingId(feelingId);
						setPushBtnAllClickable(false, feelingId);
					} else {
						product.setPushselfFeelingId(0);
						setPushBtnAllImageResource(PUSH_ON);
						setPushBtnAllClickable(true);
						AppToast.error(getApplicationContext()).show();
					}
					
				}else{
					product.setPushselfFeelingId(0);
					setPushBtnAllImageResource(PUSH_ON);
					setPushBtnAllClickable(true);
					AppToast.error(getApplicationContext(), errorCode).show();
				}
			}
		},  getApplicationContext());
	}
	
	/**
	 * Optimistically shows the selectable images, but keeps every button disabled under a progress
	 * dialog until the server answers.
	 */
	private void deletePush(final Product product, final int feelingId){
		setPushBtnAllClickable(false);
		setPushBtnAllImageResource(PUSH_ON);

		final ProgressDialog pd = AppProgressDialog.show(this);
		Params apiParams = new Params();
		apiParams.put("userseq", HostUser.USERSEQ);
		apiParams.put("snapseq", product.getSnapSeq());
		// The request carries a fixed is_pushed of "1" and no feeling id; feelingId is used only
		// to restore the pushed look on failure.
		apiParams.put("is_pushed", "1");
		SnapApi snapapi = new SnapApi();
		snapapi.pushDelete(mRequestQueue, apiParams, new Api.ServerReturn() {
			@Override public void result(int resultCode, JSONObject jsonObj, int errorCode) {
				// The dialog is dismissed first so that every outcome releases the screen.
				pd.dismiss();
				if(resultCode==0){
					Result result = Result.newInstance(jsonObj);
					if(result.value==true){
						// On success the product is cleared so the next tap goes through
						// createPush instead of the delete confirmation.
						product.setPushselfFeelingId(0);
						setPushBtnAllClickable(true);
						
						MainDialog.create(getApplicationContext(), 0, R.string.cancel_success).show(getSupportFragmentManager(), "ProductIntroductionHostActivity");
					} else {
						// On failure the product's feeling was never cleared, so restoring the
						// PUSHED look and the single clickable button puts the screen back in step
						// with the product.
						setPushBtnAllImageResource(PUSHED, feelingId);
						setPushBtnAllClickable(false, feelingId);
						AppToast.makeText(getApplicationContext(), R.string.tl_push_delete_failed).show();
					}
				}else{
					setPushBtnAllImageResource(PUSHED, feelingId);
					setPushBtnAllClickable(false, feelingId);
					AppToast.error(getApplicationContext(), errorCode).show();
				}
			}
		});
	}
	
	
	/**
	 * Sets the favourite flag before the call and reverts it on a false result or an error code,
	 * with a toast for each outcome.
	 */
	private void favoriteCreate(final Product product){
		product.setFavorite(true);
		Params params = new Params();
		params.put("userseq", HostUser.USERSEQ);
		params.put("snapseq", product.getSnapSeq());
		SnapApi snapapi = new SnapApi();
		snapapi.favoriteCreate(mRequestQueue, params, new Api.ServerReturn() {
			@Override public void result(int resultCode, JSONObject jsonObj, int errorCode) {
				if(resultCode==0){
					Result result = Result.newInstance(jsonObj);
					if(result.value==true){
						AppToast.makeText(getApplicationContext(), R.string.favorite_create_success).show();
						product.setFavorite(true);
					} else {
						AppToast.makeText(getApplicationContext(), R.string.favorite_create_failed).show();
						product.setFavorite(false);
					}
				}else{
					product.setFavorite(false);
					AppToast.error(getApplicationContext(), errorCode).show();
				}
			}
		});
	}
	
	/**
	 * The mirror of favoriteCreate: the flag is cleared first and set back to true if the server
	 * does not confirm the deletion.
	 */
	private void favoriteDelete(final Product product){
		product.setFavorite(false);
		Params params = new Params();
		params.put("userseq", HostUser.USERSEQ);
		params.put("snapseq", product.getSnapSeq());
		SnapApi snapapi = new SnapApi();
		snapapi.favoriteDelete(mRequestQueue, params, new Api.ServerReturn() {
			@Override public void result(int resultCode, JSONObject jsonObj, int errorCode) {
				if(resultCode==0){
					Result result = Result.newInstance(jsonObj);
					if(result.value==true){
						AppToast.makeText(getApplicationContext(), R.string.favorite_delete_success).show();
						product.setFavorite(false);
					} else {
						AppToast.makeText(getApplicationContext(), R.string.favorite_delete_failed).show();
						product.setFavorite(true);
					}
				}else{
					product.setFavorite(true);
					AppToast.error(getApplicationContext(), errorCode).show();
				}
			}
		});
	}

	
	/*
	 * 物理ボタン
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//ダウンイベント以外は処理しない
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			// Up events pass straight through, so each back press is handled once, on key down.
			return super.dispatchKeyEvent(event);
		}
		//キーコード判定
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK: {
			// Back first closes an open push palette and consumes the key; with the palette
			// closed, the default back handling runs.
			if(pushLayout.getVisibility() == View.VISIBLE){
				pushLayoutBg.setVisibility(View.GONE);
				pushLayout.setVisibility(View.GONE);
				return true;
			}
			break;
		}
		}
		return super.dispatchKeyEvent(event);
	}

	
	private void commentLayoutChangeSize(){
		//横長表示領域とコメント領域のレイアウト変更の数値（距離）
		final float toYDelta = Tool.dp2px(getApplicationContext(), 200);

		// Requires the layout params height to be a fixed pixel size, since the delta is added to
		// it and later subtracted. For example, with a delta of 400 px a 300 px height becomes 700
		// and then returns to 300.
		if(!isCommentLarge){
			//コメントの領域をスクロール表示にさせる設定
			ViewGroup.LayoutParams commentLP = commentLayout.getLayoutParams();
			commentLP.height += toYDelta;
			commentLayout.setLayoutParams(commentLP);
			commentVisibleIcon.setImageResource(R.drawable.product_comment_down);
			// Starts the enlarged area shifted down by the delta and slides it up to its place
			// over 500 ms. Shrinking has no animation.
			TranslateAnimation trans = new TranslateAnimation(0, 0, toYDelta ,0);
			trans.setDuration(500);
			commentLayout.startAnimation(trans);
			// The enlarged state swaps the short comment view for the scrollable copy, which
			// viewChange fills with the same text.
			commentView.setVisibility(View.GONE);
			commentScroll.setVisibility(View.VISIBLE);
			
		}else{
			//コメントの領域を通常表示に戻す設定
			ViewGroup.LayoutParams commentLP = commentLayout.getLayoutParams();
			commentLP.height -= toYDelta;
			commentLayout.setLayoutParams(commentLP);
			commentVisibleIcon.setImageResource(R.drawable.product_comment_up);
			commentView.setVisibility(View.VISIBLE);
			commentScroll.setVisibility(View.GONE);
		}
		// The flag is flipped only after the size change, so both branches read the old state.
		isCommentLarge = (!isCommentLarge)?true:false;
	}
	
	/**
	 * SNS連携投稿確認ダイアログ表示
	 * @param snsId
	 */
	private void alertSendSns(final int snsId, final String itemseq, final String snapseq) {
		HashMap<Integer, SnsUtil.SnsResource> res = snsRes;
		
		// snsId comes from shareSns, so it is a key present in snsRes.
		String snsName = getResources().getString(res.get(snsId).nameId);
		String title = getResources().getString(R.string.sns_send_invite_check).replace("{{sns}}", snsName);
		
		String message = getShareText(R.string.product_sharetext);
		// A full text over 130 characters is rebuilt from the short template; the short result is
		// not measured again.
		if (message.length() > 130) {
            message = getShareText(R.string.product_sharetext_short);
		}
		// The confirmed text is the one posted, so the dialog preview and the sent text match.
		final String shareText = message;
		
		MainDialog dialog = MainDialog.create(title, shareText, R.string.btn_yes, R.string.btn_no);
		dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
			@Override public void onClickDialogBtn(int buttonNum) {
				// 100 is the yes button; any other answer posts nothing.
				if (buttonNum == 100) {
					sendSnsTask(snsId, itemseq, snapseq, shareText);
				}
			}
		});
		dialog.show(getSupportFragmentManager(), "SendInvite");
	}

	/**
	 * Fills the placeholders from the fields set by the last viewChange on a loaded product. With
	 * a price, the item name becomes, for example, "Bag（3,000円）"; without one it stays just the
	 * name.
	 */
	private String getShareText(int baseStringId) {
        String shareText = getString(baseStringId);
        shareText = shareText.replace("{{userName}}", userName);
        if (itemPrice == null || itemPrice.length() == 0) {
            shareText = shareText.replace("{{itemName}}", itemName);
        } else {
            shareText = shareText.replace("{{itemName}}", itemName + "（" + itemPrice + "）");
        }
        shareText = shareText.replace("{{url}}", itemUrl);
        return shareText;
    }

	/**
	 * SNS連携投稿サーバ通信
	 * @param snsId
	 */
	private void sendSnsTask(int snsId, String itemseq, String snapseq, String txt) {
		// APIコール
		final ProgressDialog pd = AppProgressDialog.show(this);
		
		// The post carries the shown product's itemseq and snap seq together with the confirmed
		// text for the chosen SNS.
		Params p = new Params();
		p.put("userseq", HostUser.USERSEQ);
		p.put("sns_id", String.valueOf(snsId));
		p.put("business_itemseq", itemseq);
		p.put("snapseq", snapseq);
		p.put("text", txt);
		
		UserApi api = new UserApi();
		api.snsBizItemShare(mRequestQueue, p, new Api.ServerReturn() {
			@Override
			public void result(int resultCode, JSONObject jsonObj, int errorCode) {
				// Dismissed before checking the result, so the dialog always closes.
				pd.dismiss();
			
				if (resultCode == 0) {
					Result result = Result.newInstance(jsonObj);
					// A false value shows a generic error toast without a code; a failed call
					// passes errorCode.
					if (result.value) {
						AppToast.makeText(getApplicationContext(), R.string.post_success).show();
						
					} else {
						AppToast.error(getApplicationContext()).show();
						
					}
				} else {
					AppToast.error(getApplicationContext(), errorCode).show();
				}
			}
		});
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Records the page view on every start, including returns from the comment or push-user
		// screens.
		GoogleAnalyticsUtil.sendView(this, SCREEN_NAME);
	}
	
	@Override public void onResume() {
		super.onResume();
		// Restarts the queue stopped in onPause so that pending API and image requests resume.
		if(mRequestQueue!=null){
			mRequestQueue.start();
		}
	}
	
	@Override
	public void onPause(){
		// Stopping the queue halts dispatching while the screen is in the background; requests
		// resume on onResume.
		if(mRequestQueue!=null){
			mRequestQueue.stop();
		}
		super.onPause();
	}

	@Override
	public void onStop(){
		super.onStop();
		// Cancels queued requests whose tag is this activity before the analytics page is closed.
		mRequestQueue.cancelAll(this);
		GoogleAnalyticsUtil.closePage(this);
	}

	@Override
	protected void onDestroy() {
		// Detaching the adapter before clearing datas means no page callback reads the cleared
		// list.
		if(viewPager!=null){
			viewPager.setAdapter(null);
			viewPager = null;
		}
		// Sets the list to null after clearing it, so any later viewChange or instantiateItem call
		// would fail; nothing here may run after onDestroy.
		if(datas != null){
			datas.clear();
			datas = null;
		}
		if(apiParams!=null){
			apiParams.clear();
			apiParams = null;
		}
		contentLayout=null;
		priceView=null;
		commentVisibleIcon=null;
		titleView=null;
		groupNameView=null;
		commentView=null;
		commentScrollText=null;
		commentScroll=null;
		userPushCntIcon=null;
		userPushCntText=null;
		pushCntView=null;
		commentCntView=null;
		pushGreatMark=null;
		pushCuteMark=null;
		pushYummyMark=null;
		pushLikeMark=null;
		// Removes listeners and tags, including the stored Product objects, from each clickable
		// view before its field is cleared.
		shopBtn.setOnClickListener(null);
		shopBtn.setTag(null);
		shopBtn=null;
		shareBtn.setOnClickListener(null);
		shareBtn.setTag(null);
		shareBtn=null;
		userPushCntLayout.setOnClickListener(null);
		userPushCntLayout.setTag(null);
		userPushCntLayout=null;
		pushCntLayout.setOnClickListener(null);
		pushCntLayout.setTag(null);
		pushCntLayout=null;
		commentCntLayout.setOnClickListener(null);
		commentCntLayout.setTag(null);
		commentCntLayout=null;
		commentLayout.setOnClickListener(null);
		commentLayout.setTag(null);
		commentLayout=null;
		pushLayoutBg.setOnClickListener(null);
		pushLayoutBg.setTag(null);
		pushLayoutBg=null;
		pushLayout.setOnClickListener(null);
		pushLayout.setTag(null);
		pushLayout=null;
		pushGreat.setOnClickListener(null);
		pushGreat.setTag(null);
		pushGreat=null;
		pushCute.setOnClickListener(null);
		pushCute.setTag(null);
		pushCute=null;
		pushYummy.setOnClickListener(null);
		pushYummy.setTag(null);
		pushYummy=null;
		pushLike.setOnClickListener(null);
		pushLike.setTag(null);
		pushLike=null;
		commentBtn.setOnClickListener(null);
		commentBtn.setTag(null);
		commentBtn=null;
		// The parent's onDestroy runs last, after every field here has been released.
		super.onDestroy();
	}

	
	
	/**
	 * Builds one page per product slot. A null slot gets an empty page, so the pager can scroll to
	 * positions whose products are not loaded yet.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Equals the padded datas size after the first load; before the adapter is set this
			// count is not used.
			return productTotalCnt;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LoopViewPager pager = (LoopViewPager) container;
			// Indexed by the pager position, which must be within datas, as guaranteed by the
			// padding in search.
			Product product = ProductIntroductionHostActivity.this.datas.get(position);
			
			// A new child layout is inflated for every page, because getItemPosition forces
			// rebuilds after each data update.
			RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.productintroduction_child, null);
			FrameLayout imageLayout = (FrameLayout) view.findViewById(R.product.image);
			imageLayout.removeAllViews();
			
			if(product!=null) {
				// The view-count event is sent once per Product object, because the flag is
				// cleared after the first send.
				if(product.isAnalytics){
					GoogleAnalyticsUtil.sendEvent("写真View数", ProductIntroductionHostActivity.this.userName, product.getSnapSeq(), 0L);
					product.isAnalytics=false;
				}
			
				DLImageView imageView = new DLImageView(getApplicationContext());
				imageView.setOnClickListener(onClickImage);
				imageLayout.addView(imageView, new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// The returned container is kept as the page's tag so destroyItem can cancel a
				// download that has not finished.
				ImageLoader.ImageContainer ic = mImageLoader.get(product.getSnapImageUrl(), getImageListener(imageView));
				view.setTag(ic);
			}

			// Inserted at index 0, and isViewFromObject relies on the page view itself being the
			// returned key.
			pager.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			try {
				// Pages for empty slots have a null tag, so there is nothing to cancel and the
				// page is simply removed.
				ImageLoader.ImageContainer ic = (ImageLoader.ImageContainer)((View)view).getTag();
				if(ic!=null) ic.cancelRequest();
				((LoopViewPager) container).removeView((View) view);

			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		@Override public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}
		
		// 常に作り直させる(POSITION_NONE相当)
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE (-2) for every page makes notifyDataSetChanged in search
			// replace the blank pages of newly filled slots.
			return -2;
		}
	}
	
	/**
	 * The image is cleared on error and on a response without a bitmap. A response with a bitmap
	 * is shown with a 300 ms fade-in.
	 */
	public static ImageLoader.ImageListener getImageListener(final ImageView view) {
	    return new ImageLoader.ImageListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	        	view.setImageDrawable(null);
	        }

	        @Override
	        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
	            if (response.getBitmap() != null) {
					view.setImageBitmap(response.getBitmap());
					AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
					alphaAnimation.setDuration(300);
					view.startAnimation(alphaAnimation);

	            } else {
	            	// Volley's ImageLoader answers at once with a null bitmap when the image is
	            	// not cached, so the view stays blank until the download finishes.
	            	view.setImageDrawable(null);
	            }
	        }
	    };
	}
}
