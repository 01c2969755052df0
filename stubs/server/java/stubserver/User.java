// Part of the stand-in for the app's backend: one account, as the server keeps it.
package stubserver;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** A user. All areas share these objects through {@link State#users}. */
public class User {
    public final String seq;
    public final long created = System.currentTimeMillis();
    /** Login id; "" until auth/set_login_info. */
    public String userId = "";
    /** null until a password is set (is_empty_password). */
    public String password;
    public String name = "";
    public String memo = "";
    public String email = "";
    public String webUrl1 = "";
    public String webUrl2 = "";
    /** Icon and cover in {@link Images}; null = none (the cover then is the default one). */
    public String imageId;
    public String homeImageId;
    public int officialKbn;
    /** A business account: its snaps are products ({@link BusinessArea}), its board the company board. */
    public boolean businessUser;
    /** 0 = made with nickname; else the SNS it was made with, and that SNS account's key and token. */
    public int snsId;
    public String snsKey;
    public String snsToken = "";
    /** Linked SNS by sns_id, sent as sns_settings. */
    public final Map<Integer, Sns> sns = new LinkedHashMap<>();
    /** is_push_* / is_news_* / is_email_notice, by their JSON names. */
    public final Map<String, Boolean> notify = new LinkedHashMap<>();
    /** userseqs this user follows / has blocked. */
    public final Set<String> follows = new LinkedHashSet<>();
    public final Set<String> blocks = new LinkedHashSet<>();
    /** GCM id from auth/initialize_part. */
    public String registrationId = "";
    public boolean withdrawn;
    public String withdrawEmail;
    /**
     * Shop points, spent by item/palette/create; every account starts with 100, and earns more by
     * the point rules ({@link State#POINT_SNAP_POST}).
     */
    public int points = 100;
    /** Whether the first icon's points were given. */
    public boolean iconGranted;
    /** itemseqs of the packs this user got, in the order got. */
    public final Set<String> items = new LinkedHashSet<>();

    public User(String seq) {
        this.seq = seq;
        for (String k : new String[] {"is_push_snapeee", "is_push_follower", "is_push_comment", "is_push_recommend",
                "is_news_follower", "is_news_comment", "is_news_recommend", "is_news_point"}) {
            notify.put(k, true);
        }
        notify.put("is_email_notice", false);
    }

    /** One sns_settings entry. */
    public static class Sns {
        public final int snsId;
        public String name = "";
        public boolean enableLink;
        public boolean enableSummary;
        public String postTargetId = "";
        /** The SNS account's id as the app sent it on linking ({@link SnsArea#account}), or null. */
        public String id;
        /** The SNS accounts invited through this link (user/sns/invite) → the text sent to them. */
        public final Map<String, String> invited = new LinkedHashMap<>();

        public Sns(int snsId) {
            this.snsId = snsId;
        }
    }
}
