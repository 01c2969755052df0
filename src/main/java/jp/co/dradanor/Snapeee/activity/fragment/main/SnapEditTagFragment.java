/*
 * Lets the user edit the hashtags of one snap in a single-line text field and saves them to the
 * server. newInstance packs the snap id and the existing tags, written as "#tag " pieces, into the
 * arguments. onCreateView puts them back into the field, whose HashtagInputWatcher adds a leading
 * "#" and appends " #" when a space is typed. When the header check button is pressed, the text
 * becomes a comma-joined list. A non-empty list goes to hashtagUpdate and the returned snap JSON
 * is passed back as the activity result; an empty list goes to hashtagDelete.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.SnapApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.Result;
import jp.co.dradanor.Snapeee.bean.SnapList;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.utility.Utils;
import jp.co.dradanor.Snapeee.utility.textfilter.TagFildter;

import org.json.JSONException;
import org.json.JSONObject;

public class SnapEditTagFragment extends AppFragment {

    private static final String TAG = "SnapEditTitleFragment";

    private EditText editText;
    private RequestQueue mRequestQueue;
    /**
     * Snap id from the arguments, sent with both the update and the delete requests.
     */
    private String snapseq;
    /**
     * Initial field text from the arguments, or null when newInstance received no tags.
     */
    private String tags;

    @Override
    protected String getScreenName() {
        return "\u81ea\u5206\u306e\u5199\u771f\uff1e\u30bf\u30b0\u7de8\u96c6\u753b\u9762";
    }

    public static SnapEditTagFragment newInstance(String snapseq, List<String> tags) {
        SnapEditTagFragment fragment = new SnapEditTagFragment();
        Bundle saveData = new Bundle();
        saveData.putString("snapseq", snapseq);
        // Example: tags [cat, dog] give "#cat #dog " with a trailing space. A null or empty list
        // leaves out the hashtags key, so onCreateView reads null.
        if (tags != null && tags.size() != 0) {
            StringBuffer taglist = new StringBuffer();
            for (int i = 0; i < tags.size(); i++) {
                taglist.append("#" + tags.get(i) + " ");
            }
            saveData.putString("hashtags", taglist.toString());
        }

        fragment.setArguments(saveData);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 通信管理アダプター
        mRequestQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Relies on the argument bundle that newInstance sets.
        snapseq = getArguments().getString("snapseq");
        tags = getArguments().getString("hashtags");

        // ハッシュタグ入力欄
        editText = new EditText(getActivity());
        // Set before the watcher is added, so loading the saved tags does not trigger its "#"
        // insertion.
        editText.setText(tags);
        editText.setSingleLine(true);
        editText.addTextChangedListener(new HashtagInputWatcher());
        editText.setGravity(Gravity.TOP);
        int padding = Tool.dp2px(getActivity(), 5.0F);
        editText.setPadding(padding, padding, padding, padding);
        InputFilter[] filters = new InputFilter[] {new TagFildter()};
        editText.setFilters(filters);

        return editText;
    }

    @Override
    protected void setTitle() {
        super.setTitle(R.string.tl_report_menu_edittag);
    }

    @Override
    protected void setMenu() {
        super.setMenu(R.drawable.header_btn_check);
    }

    @Override
    public void onClickHeaderNext() {
        Utils.hideSoftkeybord(getContext(), editText);
        // Example: "#cat #dog " loses its spaces to become "#cat#dog". Splitting on "#" gives "",
        // "cat" and "dog", which are joined as ",cat,dog". A field holding only "#", or nothing,
        // splits to no pieces and takes the delete path.
        String inputTag = editText.getText().toString().replaceAll(" ", "");
        StringBuffer hashtag = new StringBuffer();
        if (inputTag != null && inputTag.length() != 0) {
            String[] tags = inputTag.split("#");
            for (int i = 0; i < tags.length; i++) {
                hashtag.append(tags[i]);
                if ((i + 1) < tags.length) {
                    hashtag.append(",");
                }
            }
        }

        String newTag = hashtag.toString();
        // An empty result means no tags remain, so the snap's tags are deleted instead of updated.
        if (newTag == null || newTag.length() == 0) {
            deleteTag(getContext());
        } else {
            changeTitle(getContext(), hashtag.toString());
        }

    }

    /**
     * Sends the comma-joined tags with the user and snap ids. On a reply that SnapList can parse,
     * the activity finishes with RESULT_OK and the snap JSON.
     */
    private void changeTitle(final Context context, String inputTag) {
        // プログレスダイアログ表示
        final ProgressDialog pd = AppProgressDialog.show(getActivity(),
                R.string.loading_setting);

        // パラメータ
        Params apiParams = new Params();

        // ユーザシーケンス
        apiParams.put("userseq", HostUser.USERSEQ);
        // Snapseq
        apiParams.put("snapseq", snapseq);
        // ハッシュタグ
        apiParams.put("hashtags", inputTag);

        SnapApi api = new SnapApi();
        api.hashtagUpdate(mRequestQueue, apiParams, new Api.ServerReturn() {
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                // プログレスダイアログを閉じる
                pd.dismiss();
                if (resultCode == 0) {
                    // The SnapList result serves only as a validity check; what is passed back is
                    // the raw entities text.
                    if (SnapList.newInstance(jsonObj) != null) {
                        if (getActivity() != null) {
                            try {
                                // スナップ一覧にJSONをうけわたす
                                Intent intent = new Intent();
                                String snapDataStr = jsonObj.getString("entities");
                                // Drops the first and last character of the entities text; for
                                // example, a one-element array written as [{...}] becomes {...}.
                                snapDataStr = snapDataStr.substring(1, snapDataStr.length() - 1);
                                intent.putExtra("save_snapData", snapDataStr);
                                // The result is set before finish so that the starting activity
                                // receives it.
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                // 画面遷移
                                getActivity().finish();

                            } catch (JSONException e) {
                                // A missing entities key ends up here, and the activity stays open
                                // with an error toast.
                                e.printStackTrace();
                                AppToast.error(context).show();
                            }
                        }
                    } else {
                        AppToast.error(context).show();
                    }
                } else {
                    AppToast.error(context, errorCode).show();
                }

            }
        });
    }

    /**
     * Sends only the user and snap ids, with no hashtags.
     */
    private void deleteTag(final Context context) {
        // プログレスダイアログ表示
        final ProgressDialog pd = AppProgressDialog.show(getActivity(),
                R.string.loading_setting);

        // パラメータ
        Params apiParams = new Params();

        // ユーザシーケンス
        apiParams.put("userseq", HostUser.USERSEQ);
        // Snapseq
        apiParams.put("snapseq", snapseq);

        SnapApi api = new SnapApi();
        api.hashtagDelete(mRequestQueue, apiParams, new Api.ServerReturn() {
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                // プログレスダイアログを閉じる
                pd.dismiss();
                if (resultCode == 0) {

                    // JSON解析
                    Result result = Result.newInstance(jsonObj);
                    // On success the activity finishes without calling setResult here, unlike the
                    // update path, so no save_snapData is handed back.
                    if (result.value) {
                        // すべて正しく処理された
                        if (getActivity() != null) {
                            // 画面遷移
                            getActivity().finish();
                        }
                    } else {
                        // 失敗した
                        AppToast.error(context).show();
                    }
                } else {
                    AppToast.error(context, errorCode).show();
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // start RequestQueue
        if (mRequestQueue != null) {
            mRequestQueue.start();
        }
    }

    @Override
    public void onPause() {

        // stop RequestQueue
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // cancel all request
        mRequestQueue.cancelAll(this);
    }

    @Override
    public void onDestroyView() {

        // Cleared so the destroyed view is not kept; the watcher writes through this field, so it
        // must not run after this point.
        editText = null;
        super.onDestroyView();
    }

    /**
     * Inner class that writes back through the outer editText field. Each setText call re-enters
     * onTextChanged with start 0, so the re-entered call sees the first character, "#", and makes
     * no further edit.
     */
    class HashtagInputWatcher implements TextWatcher {
        /**
         * Last text seen, with spaces removed; a change whose full text equals it is skipped.
         */
        private String prevText;
        /**
         * Cleared while " #" is appended and set back to true right afterwards, both by the
         * re-entered call and here.
         */
        private boolean isCheck = true;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (prevText == null || !prevText.equals(s.toString())) {
                // 入力された文字列を取得
                String text = s.toString();

                try {
                    // 新しく入力された文字を取得
                    char ch = text.substring(start).charAt(0);

                    // 1文字のみの場合最初に"#"を付与
                    if (text.length() == 1) {
                        // #を先頭に追加
                        editText.setText("#" + text);
                        editText.setSelection(text.length() + 1);
                    } else {
                        // スペースの場合
                        if (ch == ' ' && isCheck) {
                            isCheck = false;
                            // #を後ろに追加
                            editText.setText(text + " #");
                            editText.setSelection(text.length() + 2);
                        }
                        isCheck = true;
                    }

                    text = text.replace(" ", "");
                    prevText = text;

                } catch (StringIndexOutOfBoundsException e) {
                }
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

}
