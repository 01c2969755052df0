/*
 * Describes one item read from a JSON object: its itemseq and icon URL go into the ItemManage
 * base, and the name, download state, price, point, display text, brand, campaign and the
 * distribute and delete flags are kept here. Objects come from newInstance, which returns null if
 * the constructor throws, or from the public no-arg constructor, which leaves every field at its
 * default.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.ItemManage;

import org.json.JSONException;
import org.json.JSONObject;

public class UserItem extends ItemManage{

	private String name;
	private String downloadUrl;
	private boolean isDownloaded;

	private int price;
	private int point;
	private String priceDisplay;
	private String comment;
	private String brandName;
	private String campaignId;

	//ディストリビュート済み
	private Boolean distribute;
	//デリート済み
	private Boolean delete;

	public UserItem(){}

	public static UserItem newInstance(JSONObject jsonObj){
		UserItem self = null;
		try {
			self = new UserItem(jsonObj);
		} catch (JSONException e) {
		}
		return self;
	}

	/**
	 * Absent keys give null strings, zero ints and false booleans through the BeanManage helpers,
	 * so a partial object still parses.
	 */
	private UserItem(JSONObject jsonObj) throws JSONException{
		setItemseq(getString(jsonObj, "itemseq"));
		setItemImageUrl(getString(jsonObj, "icon_url"));
		this.name = getString(jsonObj, "name");
		this.downloadUrl = getString(jsonObj, "download_url");
		this.isDownloaded = getBoolean(jsonObj, "is_downloaded");
		this.price = getInt(jsonObj, "price");
		this.point = getInt(jsonObj, "point");
		this.priceDisplay = getString(jsonObj, "price_display");
		this.comment = getString(jsonObj, "comment");
		this.brandName = getString(jsonObj, "brand_nm");
		this.campaignId = getString(jsonObj, "campaign_id");
		this.distribute = getBoolean(jsonObj, "is_distribute");
        this.delete = getBoolean(jsonObj, "is_delete");
	}

	/**
	 * The sequence reported through BeanManage is the itemseq set from the "itemseq" key.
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

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public boolean isDownloaded() {
		return isDownloaded;
	}

	public int getPrice() {
		return price;
	}

	public int getPoint() {
		return point;
	}

	public String getPriceDisplay() {
		return priceDisplay;
	}

	public String getComment() {
		return comment;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getCampaignId() {
		return campaignId;
	}

	/**
	 * Boxed Boolean; when built from JSON it is never null, as getBoolean returns a primitive.
	 */
	public Boolean isDistribute() {
		return distribute;
	}

	public Boolean isDelete() {
		return delete;
	}
}
