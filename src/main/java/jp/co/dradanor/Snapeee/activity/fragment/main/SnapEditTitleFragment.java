/*
 * Screen for editing the title of one of the user's own snaps. The snap id and current title come
 * in through the fragment arguments, a single EditText built in code is the whole view, and the
 * header check button sends the change. Only a title that differs from the original is sent to the
 * server through a Volley queue owned by this fragment; an unchanged title just finishes the
 * activity. On success the server's JSON is handed back to the calling activity as a result extra.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.SnapApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.Snap;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.utility.Utils;
import jp.co.dradanor.Snapeee.utility.textfilter.LineLimitFilter;

import org.json.JSONObject;

/**
 * 自分の写真＞タイトル編集画面
 */
public class SnapEditTitleFragment extends AppFragment{

	private static final String TAG = SnapEditTitleFragment.class.getSimpleName();

	@Override
	protected String getScreenName() {
		return "自分の写真＞タイトル編集画面";
	}

	private RequestQueue mRequestQueue;

	private String snapseq;
	private String title;
	private EditText editText;

	/**
	 * Both values go into the arguments bundle so they survive fragment re-creation; onCreateView
	 * reads them back under the same keys "snapseq" and "title".
	 */
	public static SnapEditTitleFragment newInstance(String snapseq, String title) {
		SnapEditTitleFragment fragment = new SnapEditTitleFragment();
		Bundle saveData = new Bundle();
		saveData.putString("snapseq", snapseq);
		saveData.putString("title", title);
		fragment.setArguments(saveData);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The queue is created once per fragment instance and reused by changeTitle; onResume
		// starts it and onPause stops it.
		mRequestQueue = Volley.newRequestQueue(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		snapseq = this.getArguments().getString("snapseq");
		title = this.getArguments().getString("title");

		// The EditText is returned as the fragment's whole view, so no layout file is inflated;
		// the original title fills it for editing.
		editText = new EditText(getActivity());
		editText.setText(title);
		editText.setGravity(Gravity.TOP);

		// 内部paddingを5*density
		int padding = Tool.dp2px(getActivity(), 5);
		editText.setPadding(padding, padding, padding, padding);

		// 入力文字数制限（300文字or10行まで）
		InputFilter[] inputFilter = {
				new InputFilter.LengthFilter(300),
				new LineLimitFilter(editText, 10)
		};
		// LengthFilter cuts input at 300 characters, and LineLimitFilter is given the view and a
		// limit of 10; the filters apply to every edit, typed or pasted.
		editText.setFilters(inputFilter);

		//キーボード表示
		InputMethodManager inputMethodManager =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		 inputMethodManager.showSoftInput(editText, 0);

		return editText;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void setTitle() {
		super.setTitle(R.string.tl_report_menu_edittitle);
	}

	@Override
	protected void setMenu() {
		super.setMenu(R.drawable.header_btn_check);
	}

	@Override
	public void onClickHeaderNext() {
		// The keyboard is hidden first, on both the save path and the plain finish path.
		Utils.hideSoftkeybord(getContext(), editText);

		String newTitle = editText.getText().toString();
		// Compares against the title from the arguments: an original "Sea" left as "Sea" finishes
		// without a request, while "Sea!" goes to changeTitle.
		if (!title.equals(newTitle)) {
			changeTitle(getContext(), newTitle);
		} else {
			getActivity().finish();
		}
	}

	private void changeTitle(final Context context, String newTitle) {
		// The dialog is dismissed first thing in the callback, whatever the result code.
		final ProgressDialog pd = AppProgressDialog.show(getActivity(), R.string.loading_setting);

		Params apiParams = new Params();
		apiParams.put("userseq", HostUser.USERSEQ);
		apiParams.put("snapseq", snapseq);
		apiParams.put("title", newTitle);
		new SnapApi().updateTitle(mRequestQueue, apiParams, new Api.ServerReturn() {
			@Override
			public void result(int resultCode, JSONObject jsonObj, int errorCode) {
				pd.dismiss();
				// A resultCode of 0 means success; any other code shows an error toast built from
				// errorCode.
				if (resultCode == 0) {
					// Parsing into a Snap only serves as a check: a null result shows a generic
					// error, while the raw JSON string is what gets returned to the caller.
					Snap updatedSnap = Snap.newInstance(jsonObj);
					if (updatedSnap != null) {
						// The activity may already be gone when the response arrives, so the
						// result is only set and the activity finished while it is still attached.
						if (getActivity() != null) {
							Intent intent = new Intent();
							// The caller reads the updated snap as a JSON string from the
							// "save_snapData" extra.
							intent.putExtra("save_snapData", jsonObj.toString());
							getActivity().setResult(Activity.RESULT_OK, intent);
							getActivity().finish();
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

	@Override
	public void onResume() {
		super.onResume();
		if(mRequestQueue != null){
			mRequestQueue.start();
		}
		// Asks for the keyboard again each time the screen resumes, in addition to the request
		// made in onCreateView.
		Utils.showSoftkeybord(getContext(), editText);
	}

	@Override
	public void onPause() {
		if(mRequestQueue != null){
			mRequestQueue.stop();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels pending requests tagged with this fragment so their callbacks do not run after
		// the screen stops.
		mRequestQueue.cancelAll(this);
	}

	@Override
	public void onDestroyView() {
		// Drops the view reference so the fragment does not keep the EditText after its view is
		// destroyed.
		editText = null;
		super.onDestroyView();
	}
}
