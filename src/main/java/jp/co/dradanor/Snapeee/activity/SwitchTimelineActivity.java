/*
 * Hosts one TimelineListFragment and lets a two-button radio group switch its display between two
 * list types. open parks the fragment in a static field. onCreate takes it, clears the static,
 * adds the fragment to tabcontent and selects the left type, or finishes when none was passed.
 */
package jp.co.dradanor.Snapeee.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.list.TimelineListFragment;

/**
 * TimelineListFragment内にあるタイムラインをリスト表示／サムネイル表示を2択から選ぶためのrgが表示される。
 * このActivityを呼ぶ場合はTimelineListFragmentを事前に作って引数に指定すること
 */
public class SwitchTimelineActivity extends AppActivity  {
	/**
	 * open()から受け取ったfragmentを静的な領域に保持
	 */
	private static TimelineListFragment paramFragment = null;

	private TimelineListFragment mTlFragment;

    /**
     * このActivityを呼び出すのに必要な静的メソッド
     */
	public static void open(Context context, TimelineListFragment timelineFragment) {
		// Only one fragment can wait here; a second open before onCreate runs replaces it.
		paramFragment = timelineFragment;

	    Intent intent = new Intent(context, SwitchTimelineActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	    context.startActivity(intent);
	}

	/**
	 * 静的に保持しているfragmentを取り出して表示する。
	 * fragmentが渡されていない場合は終了する。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switch_main);

        getSupportActionBar().showBackArrow(true);

		RadioGroup rg = (RadioGroup)findViewById(R.switchtab.rb_group);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int index) {
                changeListType(group.getCheckedRadioButtonId());
			}
		});

        if (paramFragment != null) {
            mTlFragment = paramFragment;
            // Cleared so a later launch without open() finishes instead of reusing this fragment.
            paramFragment = null;

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.switchtab.tabcontent, mTlFragment);
            ft.commit();

            changeListType(R.switchtab.left);
        } else {
	        finish();
        }
	}

    /**
     * タブ切り替えがよばれたとき
     */
	private void changeListType(int index) {
        // Labels are fixed here, with the timeline string on the left and the thumbnail string on
        // the right. Both are reset to the off colour before the selected button is highlighted.
        RadioButton leftRadioBtn = (RadioButton) findViewById(R.switchtab.left);
        leftRadioBtn.setTextColor(getResources().getColor(R.color.switch_btn_color_off));
        leftRadioBtn.setText(R.string.switch_time_line);
        RadioButton rightRadioBtn = (RadioButton) findViewById(R.switchtab.right);
        rightRadioBtn.setTextColor(getResources().getColor(R.color.switch_btn_color_off));
        rightRadioBtn.setText(R.string.switch_thumnail);
        RadioButton rb = (RadioButton) findViewById(index);
        rb.setTextColor(getResources().getColor(R.color.switch_btn_color_on));

        // Left maps to list type 0 and right to 1; any other id leaves the fragment's type
        // unchanged.
        switch (index) {
            case R.switchtab.left:
				mTlFragment.changeListType(0);
                break;
            case R.switchtab.right:
				mTlFragment.changeListType(1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
    	// Drops the reference so the fragment is not held past the activity.
    	mTlFragment = null;
        super.onDestroy();
    }
}
