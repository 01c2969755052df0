package jp.co.dradanor.Snapeee.api.params;

/**
 * PushedUserApi用パラメータ定数
 * 
 */
public class PushedUserParams {
	/**
	 * Only 0 and 3 are listed for FEELING_ID. USERSEQ and SNAPSEQ come from arche_op_feeling,
	 * while the name, id and image keys come from mst_user, so the userseq does not come from the
	 * same table as the name.
	 */
	private static final long serialVersionUID = 1L;

	/**パラメータ userseq arche_op_feeling.userseq */
	public static final String USERSEQ = "userseq";
	/** パラメータ elapsed_sec タイムゾーン時間と投稿時間の差 */
	public static final String ELAPSED_SEC = "elapsed_sec";
	/**パラメータ user_nm mst_user.user_nm */
	public static final String USER_NM = "user_nm";
	/**パラメータ user_id mst_user.user_id */
	public static final String USER_ID = "user_id";
	/**パラメータ user_image_url mst_user.user_image_url */
	public static final String USER_IMAGE_URL = "user_image_url";
	/**パラメータ snapseq arche_op_feeling.snapseq */
	public static final String SNAPSEQ = "snapseq";
	/**パラメータ is_follow フォロー状態。TRUE= 自分からフォロー中 */
	public static final String IS_FOLLOW = "is_follow";
	/**パラメータ feeling_id 業務種別キー(=0プッシュ、=3ウォント)*/
	public static final String FEELING_ID = "feeling_id";
	/**パラメータ user_official_kbn official区分*/
	public static final String USER_OFFICIAL_KBN = "user_official_kbn";
	/** パラメータ ビジネステストユーザーフラッグ。true=ビジネステストユーザー*/
	public static final String IS_BUSINESS_TEST = "is_business_test";
	/** パラメータ ビジネスユーザーフラッグ */
	public static final String IS_BUSINESS_USER = "is_business_user";
}
