/*
 * Full-window dialog showing four how-to images for the arrange screen, one in each ImageView of
 * the camera_arrange_howto layout, with each view narrowed to the window width minus 50dp; tapping
 * the close area dismisses it.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.AppDialogFragment;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.Tool;

public class ArrangeHowtoFragment extends AppDialogFragment{

	@Override
	protected String getScreenName() {
		return "(ダイアログ)アレンジ画面の操作方法";
	}

	/**
	 * Must match the length of both id arrays in onCreateView, because the loop indexes them up to
	 * this count.
	 */
	private static final int IMAGE_CNT = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//スタイルやサイズの設定
		setDialogStyle(R.style.PreviewDialog);
		// The dialog takes the full window height and width stored in App.
		setDialogHeight(App.WINDOW_HEIGTH);
		setDialogWidth(App.WINDOW_WIDTH);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.camera_arrange_howto, container, false);

		ImageView[] images = new ImageView[IMAGE_CNT];
		int[] imageLayoutIds = new int[]{
				R.arrange.howto1, R.arrange.howto2, R.arrange.howto3, R.arrange.howto4
		};
		// Paired by index with imageLayoutIds, so slot i shows image i.
		int[] imageResIds = new int[]{
				R.drawable.arrange_howtodeco_p1, R.drawable.arrange_howtodeco_p2,
				R.drawable.arrange_howtodeco_p3, R.drawable.arrange_howtodeco_p4};

		//imageViewの幅を50dp分縮小
		int imageWidth = App.WINDOW_WIDTH - Tool.dp2px(getContext(), 50);

		for (int i = 0; i < IMAGE_CNT; i++) {
			images[i] = (ImageView) view.findViewById(imageLayoutIds[i]);
			//各viewの幅のみを変更
			ViewGroup.LayoutParams imageLP = images[i].getLayoutParams();
			imageLP.width = imageWidth;
			images[i].setLayoutParams(imageLP);

			images[i].setImageResource(imageResIds[i]);
		}

		LinearLayout close = (LinearLayout) view.findViewById(R.arrange.howtoClose);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dismiss();
			}
		});

		return view;
	}
}
