/*
 * Company profile board for the viewer's own account. It inflates its layout into itself and binds
 * the shared profile fields through CompanyInfoView. It also shows the date held in
 * CompanyProfileListFragment.showDate and lets the user open favourite snaps or pick a new date. A
 * picked date is written back to that static field in Japan time, and the fragment is refreshed.
 * onClick runs the base handler first and then checks the two views this class adds.
 */
package jp.co.dradanor.Snapeee.view.profileboard.company;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.SwitchTimelineActivity;
import jp.co.dradanor.Snapeee.activity.fragment.list.CompanyProfileListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.FavoriteSnapTimeLineListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.ProfileListFragment;
import jp.co.dradanor.Snapeee.bean.Profile;
import jp.co.dradanor.Snapeee.context.theme.Lang;
import jp.co.dradanor.Snapeee.utility.AppToast;

/**
 * Company プロフィールボード - My
 */
public class CompanyMyIntroductionView extends CompanyInfoView {

    @SuppressWarnings("unused")
    private static final String TAG = "CompanyMyIntroductionView";

    private LinearLayout favoriteSnapLayout;
    private ImageView calendarBtn;

    /**
     * 企業アカウント プロフィールボード
     * ・アイコンの下のユーザーの各種ステータス
     * ・日付の切り替え
     */
    public CompanyMyIntroductionView(CompanyProfileListFragment fragment, ImageLoader imageLoader, Profile profile) {
        super(fragment, imageLoader, profile);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.company_introduction_my, null);
        // contentView has to be added before setUserInfo, because the base looks some views up on
        // this view itself.
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)); // show content

        setUserInfo(contentView);

        favoriteSnapLayout = (LinearLayout) contentView.findViewById(R.company.favoriteSnapLayout);
        // お気に入りSnapの遷移
        favoriteSnapLayout.setOnClickListener(this);

        /** 日付表示 */
        TextView dateText = (TextView) contentView.findViewById(R.company.dateText);
        // Calendar.MONTH is zero-based, so a showDate in March gives 2 + 1 = 3 and {{month}}
        // becomes "3", without zero padding. The filled pattern then replaces {{date}} in the
        // company_view_date string.
        String timeFormat = Lang.TIME_FORMAT;
        int year = CompanyProfileListFragment.showDate.get(Calendar.YEAR);
        int month = (CompanyProfileListFragment.showDate.get(Calendar.MONTH) + 1);
        int day = CompanyProfileListFragment.showDate.get(Calendar.DATE);
        timeFormat = timeFormat.replace("{{year}}", String.valueOf(year));
        timeFormat = timeFormat.replace("{{month}}", String.valueOf(month));
        timeFormat = timeFormat.replace("{{day}}", String.valueOf(day));
        dateText.setText(getContext().getString(R.string.company_view_date)
                .replace("{{date}}", timeFormat));

        calendarBtn = (ImageView) contentView.findViewById(R.company.calendarBtn);
        calendarBtn.setOnClickListener(this);
    }

    /**
     * クリックイベントをセット
     */
    @Override
    public void onClick(View v) {

        // Both handlers compare the clicked view by reference, so this method only adds the
        // favourite and calendar actions on top of the shared ones.
        super.onClick(v);
        /*
         * お気に入りSnapへ
         */
        if (v == favoriteSnapLayout) {
            SwitchTimelineActivity.open(getContext(), new FavoriteSnapTimeLineListFragment());
        /*
         * カレンダー画面へ
         */
        } else if (v == calendarBtn) {
            // The picker opens at today's date from the default calendar, not at the date
            // currently held in showDate.
            Calendar calendar = Calendar.getInstance();

            // ここで、calendarの現在の日付がdatePickerに反映される
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);

            // datepickerダイアログを生成
            // 日が設定された場合は、リスナのdateSetが実行される
            DatePickerDialog datePickerDialog = new DatePickerDialog(getFragment().getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        // このメソッド内の引数monthOfYearは、0 が 1月に対応
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                int monthOfYear, int dayOfMonth) {
                            // セットされた内容をカレンダーにセット
                            Calendar c = Calendar.getInstance();
                            // JSTに設定
                            TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
                            // The zone is set before set(...), so the picked fields are read as
                            // Japan time. The hour and minute keep the current time of day from
                            // getInstance.
                            c.setTimeZone(tz);
                            c.set(year, monthOfYear, dayOfMonth);
                            // The picked date replaces the shared static showDate, which this
                            // class's constructor reads for its date label.
                            CompanyProfileListFragment.showDate = c;
                            // List内容更新
                            ((CompanyProfileListFragment) getFragment()).refresh();

                            // トーストで設定された日付を通知
                            DateFormat dataText = new SimpleDateFormat("yyyy/MM/dd");
                            // The toast uses the same zone as the calendar, so it shows the picked
                            // day, with MM and dd zero-padded, unlike the label.
                            dataText.setTimeZone(tz);
                            AppToast.makeText(getContext(), dataText.format(c.getTime())).show();
                        }
                    }, year, month, day);

            // ダイアログを表示
            datePickerDialog.show();
        }

    }

    /**
     * ビューが削除された時のクリーンアップ処理
     */
    @Override
    public void onDestroyView() {
        // Shared cleanup runs first, then the favourite layout added by this class is detached.
        super.onDestroyView();
        onClickIcon = null;

        // お気に入りSnapの遷移
        favoriteSnapLayout.setOnClickListener(null);
        favoriteSnapLayout.setTag(null);
        favoriteSnapLayout = null;
    }

    private OnClickListener onClickIcon = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String userSeq = (String) v.getTag(R.string.tagid_userseq);
            boolean isBusinessuser = (Boolean) v.getTag(R.string.tagid_isBusinessUser);
            boolean isBusinesstest = (Boolean) v.getTag(R.string.tagid_isBusinessTest);
            Fragment fragment = ProfileListFragment.newInstance(userSeq, isBusinessuser, isBusinesstest);
            StandardActivity.open(getContext(), fragment);
        }

    };
}
