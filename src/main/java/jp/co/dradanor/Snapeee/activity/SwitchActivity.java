/*
 * Hosts two fragments in one container and switches between them with a two-button radio group.
 * open parks both fragments in static fields and passes the two title resource ids as extras.
 * onCreate moves the fragments into instance fields, clears the statics and shows the left one, or
 * finishes when either is missing. Each button change calls changeFragment, which recolours and
 * relabels both buttons, attaches the chosen fragment and detaches the other.
 */
package jp.co.dradanor.Snapeee.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.co.dradanor.Snapeee.R;

/**
 * 2つのタブを切り替えるためのActivity
 * 
 * このActivityを呼ぶ場合は2つのfragmentを事前に作っておくこと
 */
public class SwitchActivity extends AppActivity  {
	private static final String SAVE_LEFTTITLEID = "save_leftTitleId";
	private static final String SAVE_RIGHTTITLEID = "save_rightTitleId";


	/**
	 * open()から受け取った2つのfragmentを静的な領域に保持
	 */
	private static Fragment leftFragment = null;
	private static Fragment rightFragment = null;

	private Fragment leftList;
	private Fragment rightList;

	private int leftTitleId;
	private int rightTitleId;
	/**
	 * True only during the first onCreate, so changeFragment adds the two fragments once; later
	 * switches just attach and detach them.
	 */
	private boolean isFirst = true;

    /**
     * このActivityを呼び出すのに必要な静的メソッド
     */
	public static void open(Context context, int leftTitleId, Fragment leftFragment, int rightTitleId, Fragment rightFragment) {
		SwitchActivity.leftFragment = leftFragment;
		SwitchActivity.rightFragment = rightFragment;
		
	    Intent intent = new Intent(context, SwitchActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
        intent.putExtra(SAVE_LEFTTITLEID, leftTitleId);
        intent.putExtra(SAVE_RIGHTTITLEID, rightTitleId);
	    context.startActivity(intent);
	}

	/**
	 * 静的に保持している2つのfragmentを取り出して表示する。
	 * fragmentが渡されていない場合は終了する。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switch_main);

        getSupportActionBar().showBackArrow(true);

        // Without extras the labels fall back to the thumbnail and timeline strings.
        leftTitleId = getIntent().getIntExtra(SAVE_LEFTTITLEID, R.string.switch_thumnail);
        rightTitleId = getIntent().getIntExtra(SAVE_RIGHTTITLEID, R.string.switch_time_line);

		RadioGroup rg = (RadioGroup)findViewById(R.switchtab.rb_group);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int index) {
				changeFragment(group.getCheckedRadioButtonId());
			}
		});

        // Both fragments are required. The statics are cleared after use, so a later launch
        // without open() finishes.
        if (leftFragment != null && rightFragment != null) {
            leftList = leftFragment;
            rightList = rightFragment;
            leftFragment = null;
            rightFragment = null;
            changeFragment(R.switchtab.left);
        } else {
	        finish();
        }
        isFirst = false;
	}

    /**
     * タブ切り替えがよばれたとき
     */
	public void changeFragment(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        
        // Both buttons are reset to the off colour and their titles before the selected one,
        // looked up by index, is turned on; index must be one of the two button ids.
        RadioButton leftRadioBtn = (RadioButton) findViewById(R.switchtab.left);
        leftRadioBtn.setTextColor(getResources().getColor(R.color.switch_btn_color_off));
        leftRadioBtn.setText(leftTitleId);
        RadioButton rightRadioBtn = (RadioButton) findViewById(R.switchtab.right);
        rightRadioBtn.setTextColor(getResources().getColor(R.color.switch_btn_color_off));
        rightRadioBtn.setText(rightTitleId);

        RadioButton rb = (RadioButton) findViewById(index);
        rb.setTextColor(getResources().getColor(R.color.switch_btn_color_on));

        switch (index) {
            case R.switchtab.left:
                if (isFirst) {
                    // Both fragments share tabcontent. detach keeps a fragment in the manager but
                    // removes its view, so switching back reuses the same instance.
                    ft.add(R.switchtab.tabcontent, leftList);
                    ft.add(R.switchtab.tabcontent, rightList);
                }
                ft.attach(leftList);
                if (rightList != null) ft.detach(rightList);
                break;
            case R.switchtab.right:
                // Relies on the fragments having been added by the first left-tab call.
                ft.attach(rightList);
                if (leftList != null) ft.detach(leftList);
                break;
        }
        ft.commit();
    }



    @Override
    protected void onDestroy() {
    	leftList = null;
    	rightList = null;
        super.onDestroy();
    }
}
