package jp.co.dradanor.Snapeee.api.params;

/**
 * Setting Entity(ユーザーの設定情報)用パラメータ定数
 * 
 */
public class SettingParams {
    /**
     * Every is_ key below is a flag where true means ON. The news and push groups are not
     * symmetric: is_news_point has no push counterpart, is_push_snapeee has no news counterpart,
     * and IS_EMAIL_NOTICE stands alone.
     */
    private static final long serialVersionUID = 1L;
    
    /**パラメータ userseq mst_user.userseq */
    public static final String USERSEQ = "userseq";
    /**パラメータ user_id mst_user.userid */
    public static final String USER_ID = "user_id";
    /**パラメータ is_news_follower お知らせの「フォロワー」への新規フォローの設定。true=ON */
    public static final String IS_NEWS_FOLLOWER = "is_news_follower";
    /**パラメータ is_news_comment お知らせの「コメント」の設定。true=ON */
    public static final String IS_NEWS_COMMENT = "is_news_comment";
    /**パラメータ is_news_point お知らせの「ポイント」の設定。true=ON */
    public static final String IS_NEWS_POINT = "is_news_point";
    /**パラメータ is_news_recommend お知らせの「おすすめ」の設定。true=ON */
    public static final String IS_NEWS_RECOMMEND = "is_news_recommend";
    /**パラメータ is_push_follower プッシュ通知「フォロワー」への新規フォローの設定。true=ON */
    public static final String IS_PUSH_FOLLOWER = "is_push_follower";
    /**パラメータ is_push_comment プッシュ通知「コメント」の設定。true=ON */
    public static final String IS_PUSH_COMMENT = "is_push_comment";
    /**パラメータ is_push_snapeee プッシュ通知「ｓｎａｐ！」の設定。true=ON */
    public static final String IS_PUSH_SNAPEEE = "is_push_snapeee";
    /**パラメータ is_push_recommend プッシュ通知「おすすめ」の設定。true=ON */
    public static final String IS_PUSH_RECOMMEND = "is_push_recommend";
    /**パラメータ is_email_notice メール通知の設定。true=ON */
    public static final String IS_EMAIL_NOTICE = "is_email_notice";
    /**パラメータ login_id ログインID */
    public static final String LOGIN_ID = "login_id";
    /**パラメータ password パスワード  */
    public static final String PASSWORD = "password";
    /** パラメータ new_password 新しいパスワード */
    public static final String NEW_PASSWORD = "new_password";
}
