/*
 * Runs user and hashtag searches under the srch action and gathers invite candidates from the
 * device's contacts. Each search method forwards queue, Params and listener unchanged to the
 * inherited get with a fixed method name. invitePhoneBook works locally: it walks every contact
 * and runs a second query per contact for its email rows. It joins those addresses with commas and
 * keeps only contacts whose joined address is non-empty.
 */
package jp.co.dradanor.Snapeee.api;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradanor.Snapeee.bean.InviteUser;
import jp.co.dradanor.Snapeee.bean.SnsUserList;

/**
 * srchのapiアクセスクラス
 */
public class Srch extends Api {

    public static final String actionName = "srch";

    public static final int LIMIT = 20;

    public static final String METHODNAME_RECOMMEND = "recommend";
    public static final String METHODNAME_RECOMMEND_FIRST = "recommend_first";
    public static final String METHODNAME_USERID_LIKE = "userid_like";
    public static final String METHODNAME_USERNM_LIKE = "usernm_like";
    public static final String METHODNAME_SNS_FRIENDS = "friends/sns";
    public static final String METHODNAME_SEARCH_HASHTAG = "hashtag";

    /**
     * ユーザー推奨一覧を取得
     * @param queue
     * @param params
     * @param listener
     */
    public void recommend(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.get(queue, Srch.actionName, Srch.METHODNAME_RECOMMEND, params, listener);
    }

    /**
     * ユーザー推奨一覧（初回利用）を取得
     * @param queue
     * @param params
     * @param listener
     */
    public void recommendFirst(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.get(queue, Srch.actionName, Srch.METHODNAME_RECOMMEND_FIRST, params, listener);
    }
    /**
     * ユーザーを 部分一致検索（ユーザーID）
     * @param queue
     * @param params
     * @param listener
     */
    public void useridLike(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.get(queue, Srch.actionName, Srch.METHODNAME_USERID_LIKE, params, listener);
    }
    /**
     * ユーザーを 部分一致検索（ユーザー名）
     * @param queue
     * @param params
     * @param listener
     */
    public void usernmLike(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.get(queue, Srch.actionName, Srch.METHODNAME_USERNM_LIKE, params, listener);
    }

    /**
     * snsFriends, snsJoinedFriends and snsUnjoinedFriends all send friends/sns, so which friends
     * come back depends only on params.
     */
    public void snsFriends(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.get(queue, Srch.actionName, Srch.METHODNAME_SNS_FRIENDS, params, listener);
    }

    public void snsJoinedFriends(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.get(queue, Srch.actionName, Srch.METHODNAME_SNS_FRIENDS, params, listener);
    }

    public void snsUnjoinedFriends(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.get(queue, Srch.actionName, Srch.METHODNAME_SNS_FRIENDS, params, listener);
    }

    /**
     * ハッシュタグ検索
     * @param queue
     * @param params
     * @param listener
     */
    public void searchHashTag(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.get(queue, Srch.actionName, Srch.METHODNAME_SEARCH_HASHTAG, params, listener);
    }

    /**
     * Returns an empty SnsUserList when the contacts query returns null. Reading contacts requires
     * the READ_CONTACTS permission.
     */
    public SnsUserList invitePhoneBook(Context context) {

        ContentResolver cr = context.getContentResolver();

        // A null projection asks for every column, of which only the id and display name are read.
        Cursor phoneCursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        List<InviteUser> list =  new ArrayList<InviteUser>();

        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                String id = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Contacts._ID));
                int nameFieldColumnIndex = phoneCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);

                String userName  =  phoneCursor.getString(nameFieldColumnIndex);

                //Store the getString queries results in a Cursor
                Cursor emailCur = cr.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { id }, null);

                // mail starts null and stays null for a contact with no email rows, which the
                // filter below then drops.
                String mail = null;

                //It may have many emails, getString them all
                while (emailCur.moveToNext()) {

                    String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                    // Joins addresses in cursor order, so rows A and B give "A,B". An empty first
                    // value is replaced rather than prefixed, so no leading comma appears.
                    if(mail != null && mail.length() != 0) {
                        mail = mail + "," + email;
                    } else {
                        mail = email;
                    }
                }

                // Closed per contact, inside the outer loop, so only one email cursor is open at a
                // time.
                emailCur.close();

                InviteUser record = InviteUser.newInstance(userName, mail);

                // Skips a null record and any contact whose joined address is null or empty, so
                // every returned entry has a non-empty address string.
                if(record != null && record.getMailAddress() != null && record.getMailAddress().length() != 0) {

                    list.add(record);
                }

            }
            // The contacts cursor is closed only after the loop finishes.
            phoneCursor.close();
        }

        return new SnsUserList(list);

    }

}
