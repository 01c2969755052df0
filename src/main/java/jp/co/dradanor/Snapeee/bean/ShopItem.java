/*
 * Parses a shop item from a server JSON object. Item sequence and icon URL go into the ItemManage
 * base, and names, dates, URLs, flags, prices and brand data go into this class's own fields.
 * Creation from JSON goes through newInstance, which returns null on JSONException, including one
 * raised while parsing the embedded event. The public no-arg constructor leaves all fields unset.
 * After construction only the sequence can change, through setSeq.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.ItemManage;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopItem extends ItemManage {
	private String name;
	private String sdate;
    private String edate;
	private String webUrl;
	private String bgimageUrl;
	private String downloadUrl;
    private String description;
    /**
     * Boxed, so an item made with the no-arg constructor holds null here. isDistribute() treats
     * null the same as false.
     */
    private Boolean isDistribute;
	private boolean isDownloaded;
	private boolean isSale;
	private boolean isRecommend;
	private boolean isNew;
	private int price;
	private int point;
	private String itemId;
	private String priceDisplay;
	/** ブランドアイコンURL */
	private String brandIconUrl;
	/** ブランドユーザ名 */
	private String brandUsername;
	/** ブランドユーザSeq */
	private String brandUserseq;
	/** フォロー必須 */
	private boolean isMustFollow;
	/** イベント */
    private Event event;

	public ShopItem(){
	}

	public static ShopItem newInstance(JSONObject jsonObj){
		ShopItem item = null;
		try {
			item = new ShopItem(jsonObj);
		} catch (JSONException e) {}
		return item;
	}

	private ShopItem(JSONObject jsonObj) throws JSONException {
		super();
		setItemseq(getString(jsonObj, "itemseq"));
		setItemImageUrl(getString(jsonObj, "icon_url"));
		name = getString(jsonObj, "name");
		sdate = getString(jsonObj, "sdate");
		edate = getString(jsonObj, "edate");
		webUrl = getString(jsonObj, "item_web_url");
		bgimageUrl = getString(jsonObj, "bgimage_url");
		downloadUrl = getString(jsonObj, "download_url");
		description = getString(jsonObj, "description");	
		isDistribute = getBoolean(jsonObj, "is_distribute");	
		isDownloaded = getBoolean(jsonObj, "is_downloaded");	
		isSale = getBoolean(jsonObj, "is_sale");	
		isRecommend = getBoolean(jsonObj, "is_recommend");	
		isNew = getBoolean(jsonObj, "is_new");	
		price = getInt(jsonObj, "price");
		point = getInt(jsonObj, "point");
		itemId = getString(jsonObj, "item_id");
		priceDisplay = getString(jsonObj, "price_display");	
		brandIconUrl = getString(jsonObj, "brand_icon_url");
		brandUsername = getString(jsonObj, "brand_user_nm");
		brandUserseq = getString(jsonObj, "brand_userseq");
		isMustFollow = getBoolean(jsonObj, "is_must_follow");
		
		// イベントを解析（配列の括弧を外して単一オブジェクトとして読む）
		String eventJsonStr = getString(jsonObj, "event");
		// A value of two characters or fewer, such as "[]", is skipped and event stays null.
		// Otherwise every square bracket is removed, so "[{...}]" becomes "{...}". If the result
		// is not valid JSON, the exception ends the constructor and newInstance returns null.
		if (eventJsonStr!=null && eventJsonStr.length()>2) {
			eventJsonStr = eventJsonStr.replace("[", "").replace("]", "");
			JSONObject eventJson = new JSONObject(eventJsonStr);
			event = Event.newInstance(eventJson);
		}
	}

	/**
	 * getSeq and setSeq map straight onto the ItemManage item sequence, so the two always hold the
	 * same value.
	 */
	@Override
	public String getSeq() {
		return getItemseq();
	}
	@Override
	public void setSeq(String seq) {
		setItemseq(seq);
	}
    
    public String getName() {
		return name;
	}

    public String getSdate() {
    	return sdate;
    }
    
    public String getEdate() {
    	return edate;
    }
    
    public String getWebUrl() {
    	return webUrl;
    }
    
    public String getBgimageUrl() {
		return bgimageUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

    public String getDescription() {
    	return description;
    }

    public boolean isDistribute() {
    	return isDistribute != null && isDistribute;
    }
    
    public boolean isDownloaded() {
    	return isDownloaded;
    }
    
    public boolean isSale() {
    	return isSale;
    }
    
    public boolean isRecommend() {
    	return isRecommend;
    }
    
    public boolean isNew() {
		return isNew;
	}

	public int getPrice() {
		return price;
	}

	public int getPoint() {
		return point;
	}

	public String getItemId() {
		return itemId;
	}

	public String getPriceDisplay() {
    	return priceDisplay;
    }

	public String getBrandIconUrl() {
		return brandIconUrl;
	}

	public String getBrandUsername() {
		return brandUsername;
	}

	public String getBrandUserseq() {
		return brandUserseq;
	}

	public boolean isMustFollow() {
		return isMustFollow;
	}

	/**
	 * イベント取得
	 */
	public Event getEvent() {
		return event;
	}
    
}
