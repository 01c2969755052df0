/*
 * Offers the snap's publishing options (public, followers, friends, private, save to storage) as
 * an AlertDialog list with icons. The chosen position goes to the caller's ItemDialog listener.
 * show(manager, tag) does not display the dialog at once: it stores the manager and registers with
 * NotificationObserver, and the real show happens when showNotification is called. Dismissal is
 * reported back to NotificationObserver, then to the caller's dismiss listener.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.utility.NotificationObserver;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

public class SnapPublishSettingItemDialog extends DialogFragment implements
        NotificationObserver.OnNotificationListener {

    /**
     * Kept from show(manager, tag) so showNotification can display the dialog later; it stays null
     * until show is called.
     */
    private FragmentManager mFragmentManager;

    /**
     * Gets the raw list position as which: 0 public, 1 follower, 2 friend, 3 private, 4 save, in
     * the order of the arrays below.
     */
    protected ItemDialog.OnItemDialogListener mItemListener;
    protected DialogInterface.OnDismissListener mDismissListener;
    protected DialogInterface.OnCancelListener mCancelListener;

    public void setOnItemDialogListener(final ItemDialog.OnItemDialogListener l) {
        this.mItemListener = l;
    }

    public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        this.mDismissListener = listener;
    }

    public void setOnCancelListener(final DialogInterface.OnCancelListener listener) {
        this.mCancelListener = listener;
    }

    public static SnapPublishSettingItemDialog create() {
        final SnapPublishSettingItemDialog dialog = new SnapPublishSettingItemDialog();
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final int title = R.string.camera_post_privatesetting;
        // These five arrays are read in parallel by index, so they must all keep the same length
        // and order; the loop bounds on texts.length.
        final int[] imageResIds = { R.drawable.post_icon_public, R.drawable.post_icon_follower,
                R.drawable.post_icon_friend, R.drawable.post_icon_private,
                R.drawable.post_icon_save };

        final int[] texts = { R.string.camera_post_privatesetting_publish,
                R.string.camera_post_privatesetting_follower,
                R.string.camera_post_privatesetting_follow,
                R.string.camera_post_privatesetting_private, R.string.save_to_strage };

        // Only the first (public) option carries this stored point value; the other four get 0.
        int point = PreferenceUtil.readInt(getActivity(), "pre_initialize_point_snapPost");

        final int[] points = {point, 0,0,0,0};

        // The save option alone hides the incentive view.
        final boolean[] incentive = { true, true, true, true, false};

        AlertDialog.Builder builder;
        // API 14 and above wraps the activity in the Holo Light dialog theme; older versions use
        // the activity's own theme.
        if (Build.VERSION.SDK_INT >= 14) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
                    android.R.style.Theme_Holo_Light_Dialog));
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }

        builder.setTitle(title);

        final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (mItemListener != null) {
                    mItemListener.onClick(dialog, which);
                }
            }
        };

        final ItemAdapter adapter = new ItemAdapter(getActivity());
        for (int i = 0; i < texts.length; i++) {
            adapter.add(new Item(imageResIds[i], texts[i], points[i], incentive[i]));
        }

        builder.setAdapter(adapter, dialogListener);

        return builder.create();
    }



    private class Item {
        public int iconId;
        public int textId;
        public int point;
        public boolean incentive;

        Item(final int iconId, final int textId, final int point, final boolean incentive) {
            this.iconId = iconId;
            this.textId = textId;
            this.point = point;
            this.incentive = incentive;
        }
    }

    private class ItemAdapter extends ArrayAdapter<Item> {

        public ItemAdapter(final Context context) {

            super(context, R.layout.camera_post_publish_list);
        }

        /**
         * Inflates a new row on every call without reusing convertView, which is why the
         * ViewHolder lint warning is suppressed; with five rows the cost is small.
         */
        @SuppressLint("ViewHolder")
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final LayoutInflater inflater;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.camera_post_publish_list, parent,false);
            final Item item = getItem(position);

            final ImageView icon = (ImageView) view.findViewById(R.id.itemImage);
            icon.setImageResource(item.iconId);

            final TextView text = (TextView) view.findViewById(R.id.itemText);
            text.setText(item.textId);

            final View incentivePack = (View) view.findViewById(R.id.itemIncentivePack);
            if(item.incentive){
                incentivePack.setVisibility(View.VISIBLE);
            } else {
                incentivePack.setVisibility(View.GONE);
            }

            final TextView point = (TextView) view.findViewById(R.id.itemPoint);
            // The point text is always hidden, so the point values above never show.
            point.setVisibility(View.GONE);


            return view;
        }
    }



    @Override
    public void onResume() {
        super.onResume();

        // Listeners are not saved, so after recreation mItemListener is null and the dialog closes
        // rather than offer choices that nothing would receive.
        if (mItemListener == null) {
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        mItemListener = null;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The observer is told first, then the caller's own dismiss listener runs.
        NotificationObserver.getInstance().OnDismissNotification();
        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        if (mCancelListener != null) {
            mCancelListener.onCancel(dialog);
        }
        super.onCancel(dialog);
    }

    /**
     * Queues the dialog with NotificationObserver instead of showing it; tag is ignored and the
     * later show uses a null tag.
     */
    @Override
    public void show(final FragmentManager manager, final String tag) {
        mFragmentManager = manager;
        NotificationObserver.getInstance().addNotification(this);
    }

    @Override
    public int show(final FragmentTransaction transaction, final String tag) {
        return 0;
    }

    @Override
    public void showNotification() {
        if (mFragmentManager != null) {
            super.show(mFragmentManager, null);
        }
    }
}
