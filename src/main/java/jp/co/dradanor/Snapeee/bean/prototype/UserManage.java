/*
 * Holds the user fields shared by beans built from server JSON, chooses the badge drawable and
 * cover visibility from the official kind, and writes the fields to and from an Android Parcel.
 * The parcel constructor reads values in the exact order writeToParcel writes them. CREATOR always
 * builds a plain UserManage, so a subclass sent through a Parcel comes back without its own
 * fields.
 */
package jp.co.dradanor.Snapeee.bean.prototype;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.bean.User;
import jp.co.dradanor.Snapeee.context.HostUser;

public class UserManage extends BeanManage implements Parcelable {

	//ユーザ写真サイズ
	public static final int USER_IMAGE_WIDTH = 50;
	public static final int USER_IMAGE_HEIGHT = 50;

	private String userSeq;
	private String userName;
	private String userImageUrl;
	private int userOfficialKbn;
	private boolean isBusinessUser;
	private boolean isBusinessTest;
	private boolean isWakabaUser;

	@Override
	public String getSeq() {
		return userSeq;
	}

	@Override
	public void setSeq(String seq) {
		userSeq = seq;
	}

	public final String getUserSeq() {
		return userSeq;
	}

	public final void setUserSeq(String userSeq) {
		this.userSeq = userSeq;
	}

	public final String getUserName() {
		return userName;
	}

	public final void setUserName(String userName) {
		this.userName = userName;
	}

	public final String getUserImageUrl() {
		return userImageUrl;
	}

	public void setUserImageUrl(String userImageUrl) {
		this.userImageUrl = userImageUrl;
	}

	protected void setUserOfficialKbn(int userOfficialKbn) {
		this.userOfficialKbn = userOfficialKbn;
	}

	public int getUserOfficialKbn() {
		return userOfficialKbn;
	}

	public int getOfficialIcon(){
		return getOfficialIcon(userOfficialKbn, isWakabaUser, userSeq);
	}

	/**
	 * Kinds 1 and 2 give the official icon, 3 and 4 the popular icon; any other kind, such as 0,
	 * gives the beginner icon only when isWakabaUser is true and userSeq differs from
	 * HostUser.USERSEQ, otherwise 0 for no icon. userSeq must be non-null in that case, or equals
	 * throws.
	 */
	public static int getOfficialIcon(int officialKbn, boolean isWakabaUser, String userSeq){
		//アイコン
		int icon = R.drawable.tl_icon_officialuser;

		switch (officialKbn) {
		case User.OFFICIALKBN_COMPANY:
		case User.OFFICIALKBN_TALENTUSER:
			icon = R.drawable.tl_icon_officialuser;
			break;
		case User.OFFICIALKBN_POPULARUSER:
		case User.OFFICIALKBN_ARTIST:
			icon = R.drawable.tl_icon_popularuser;
			break;
		default:
			//自分以外の初心者ユーザには初心者アイコン
			if(isWakabaUser && !userSeq.equals(HostUser.USERSEQ)){
				icon = R.drawable.tl_icon_beginner;
			}else{
		        icon = 0;
			}
			break;
		}

		return icon;
	}

	public boolean isBusinessUser() {
		return isBusinessUser;
	}

	public void setBusinessUser(boolean isBusinessUser) {
		this.isBusinessUser = isBusinessUser;
	}

	public boolean isBusinessTest() {
		return isBusinessTest;
	}

	public void setBusinessTest(boolean isBusinessTest) {
		this.isBusinessTest = isBusinessTest;
	}

	public boolean isWakabaUser() {
		return isWakabaUser;
	}

	public void setWakabaUser(boolean isWakabaUser) {
		this.isWakabaUser = isWakabaUser;
	}

	public boolean isShowCover() {
		boolean isShow = false;

		// True for kinds 1, 2 and 4; popular users (3) and unknown kinds show no cover.
		switch (getUserOfficialKbn()) {
			case User.OFFICIALKBN_COMPANY:
			case User.OFFICIALKBN_TALENTUSER:
			case User.OFFICIALKBN_ARTIST:
				isShow = true;
				break;

			default:
				break;
		}

		return isShow;
	}

	@Override
	public void clear() {
		super.clear();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.userSeq);
		dest.writeString(this.userName);
		dest.writeString(this.userImageUrl);
		dest.writeInt(this.userOfficialKbn);
		// Booleans go out as 1 or 0 through writeInt; the parcel constructor turns them back by
		// comparing with 1.
		dest.writeInt(this.isBusinessUser ? 1 : 0);
		dest.writeInt(this.isBusinessTest ? 1 : 0);
		dest.writeInt(this.isWakabaUser ? 1 : 0);
	}

	public UserManage() {
	}

	/**
	 * Must read the same number and order of values as writeToParcel, or every later field shifts.
	 */
	private UserManage(Parcel in) {
		this.userSeq = in.readString();
		this.userName = in.readString();
		this.userImageUrl = in.readString();
		this.userOfficialKbn = in.readInt();
		this.isBusinessUser = in.readInt()==1;
		this.isBusinessTest = in.readInt()==1;
		this.isWakabaUser = in.readInt()==1;
	}

	public static final Parcelable.Creator<UserManage> CREATOR = new Parcelable.Creator<UserManage>() {
		@Override
		public UserManage createFromParcel(Parcel in) {
			return new UserManage(in);
		}

		@Override
		public UserManage[] newArray(int size) {
			return new UserManage[size];
		}
	};
}
