/*
 * Shows a full-window list of events that a snap post can be entered into, built from a JSON event
 * list cached in preferences under "pre_categoryLeadPostList_result". onCreateView parses that
 * JSON into Event beans and sorts them by event kind into three groups. It adds the groups to one
 * adapter in a fixed order, and the first row gets a section header when the first group is not
 * empty. Each row loads its banner through a Volley ImageLoader whose queue follows the fragment's
 * resume, pause and stop. Tapping a row passes that Event to the registered OnEventClickListener
 * and closes the dialog.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.bean.Event;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Utils;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapLruCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投稿イベントの選択ダイアログ。
 *
 */
public class SnapPostEventSelectPopup extends AppDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Created in onCreate over mRequestQueue with an in-memory bitmap cache, so each dialog
     * instance has its own queue and cache.
     */
    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;

    private EventSelectAdapter mAdapter;

    /**
     * Sizes of the three kind groups, set in onCreateView; getView uses mSchannelCnt to decide
     * whether row 0 shows the section header.
     */
    private int mSchannelCnt;
    private int mGenreCnt;
    private int mJkawaiiCnt;

    /**
     * Not kept across recreation, so it must be set again on each new instance; onItemClick skips
     * the callback while it is null.
     */
    private OnEventClickListener mListener;

    /**
     * The Event handed to onClickEvent is the adapter item at the tapped position.
     */
    public interface OnEventClickListener {
        public void onClickEvent(Event leadEvent);
    }

    @Override
    protected String getScreenName() {
        return "(\u30c0\u30a4\u30a2\u30ed\u30b0)\u5199\u771f\u6295\u7a3f\uff1e\u30a4\u30d9\u30f3\u30c8\u9078\u629e\uff1e\u30a4\u30d9\u30f3\u30c8\u30ea\u30b9\u30c8";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogStyle(R.style.PreviewDialog);
        setDialogHeight(App.WINDOW_HEIGTH);
        setDialogWidth(App.WINDOW_WIDTH);

        // A fresh Volley queue per dialog; onResume, onPause and onStop start, stop and cancel it.
        mRequestQueue = Volley.newRequestQueue(getActivity());
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.camera_post_eventselect_dialog, container, false);

        final TextView title = (TextView) v.findViewById(R.popup.title);

        final ListView list = (ListView) v.findViewById(R.popup.list);

        mAdapter = new EventSelectAdapter(getContext());

        // With no cached string the list gets no adapter or click listener at all, so it stays
        // empty and cannot be tapped.
        final String postEventStr = PreferenceUtil.read(getContext(),
                "pre_categoryLeadPostList_result");
        if (Utils.isNotEmpty(postEventStr)) {
            try {
                final JSONObject postEventJson = new JSONObject(postEventStr);
                // Anonymous DataList subclass: createInstance tells it how to turn each JSON
                // element into an Event.
                final DataList<Event> eventListBean = new DataList<Event>(postEventJson) {
                    @Override
                    protected Event createInstance(JSONObject jsonObj) {
                        return Event.newInstance(jsonObj);
                    }
                };
                final List<Event> postEvents = eventListBean.getDataList();

                if (postEvents != null && postEvents.size() > 0) {

                    final ArrayList<Event> schannels = new ArrayList<Event>();
                    final ArrayList<Event> genres = new ArrayList<Event>();
                    final ArrayList<Event> jkawaiis = new ArrayList<Event>();

                    for (final Event event : postEvents) {

                        // Kind 1 goes first, kind 0 second and kind 2 last in the adapter,
                        // whatever order the JSON had; any other kind value drops the event from
                        // the list.
                        switch (event.getEventKbn()) {
                        case 1:
                            schannels.add(event);
                            break;
                        case 2:
                            jkawaiis.add(event);
                            break;
                        case 0:
                            genres.add(event);
                            break;
                        }
                    }

                    // Each count is stored before its group is added, so with 3 kind-1 events
                    // positions 0 to 2 hold them and position 3 starts kind 0.
                    mSchannelCnt = schannels.size();
                    adapterAddAll(schannels);

                    mGenreCnt = genres.size();
                    adapterAddAll(genres);

                    mJkawaiiCnt = jkawaiis.size();
                    adapterAddAll(jkawaiis);
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }

            // Runs after a JSONException too, so a parse failure still yields an attached list
            // holding whatever was added before the error.
            list.setAdapter(mAdapter);
            list.setOnItemClickListener(this);
        }

        return v;
    }

    /**
     * Null entries are skipped so getView never reads from a null Event; the matching count field
     * still includes them.
     */
    private void adapterAddAll(final ArrayList<Event> events) {
        for (final Event event : events) {
            if (event == null) {
                continue;
            }
            mAdapter.add(event);
        }
    }

    public void setOnEventClickListener(final OnEventClickListener listener) {
        mListener = listener;
    }


    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        // The dialog closes on every tap, even when no listener is set.
        if (mListener != null) {
            mListener.onClickEvent(mAdapter.getItem(position));
        }
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRequestQueue != null)
            mRequestQueue.start();
    }

    @Override
    public void onPause() {
        // Stopping the queue while paused holds back banner loads until onResume starts it again.
        if (mRequestQueue != null)
            mRequestQueue.stop();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops any pending request tagged with this fragment once the dialog is no longer
        // visible.
        if (mRequestQueue != null)
            mRequestQueue.cancelAll(this);
    }

    /**
     * Row adapter for Event items, reusing views through a ViewHolder stored in each row's tag.
     */
    private class EventSelectAdapter extends ArrayAdapter<Event> {

        public EventSelectAdapter(final Context context) {
            super(context, R.layout.camera_post_eventselect_list);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final Event event = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                final LayoutInflater inflater;
                inflater = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.camera_post_eventselect_list, null, false);
                holder = new ViewHolder();
                holder.subTitle = (TextView) convertView.findViewById(R.eventList.subTitle);
                holder.image = (ImageView) convertView.findViewById(R.eventList.image);
                holder.name = (TextView) convertView.findViewById(R.eventList.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Reset on every bind because a recycled row may still show the header it had at
            // position 0.
            holder.subTitle.setVisibility(View.GONE);
            if (position == 0 && mSchannelCnt > 0) {
                holder.subTitle.setVisibility(View.VISIBLE);
                holder.subTitle.setText(R.string.cat_snapeee_event);
            }

            // Cancels the recycled row's earlier banner request so a late response cannot paint
            // the old image over this event's row.
            if (holder.imageContainer != null) {
                holder.imageContainer.cancelRequest();
            }
            // An empty banner URL shows the no-image drawable without any network request.
            if (Utils.isNotEmpty(event.getBannerUrl()))
                holder.imageContainer = mImageLoader.get(event.getBannerUrl(),
                        getImageListener(holder.image));
            else
                holder.image.setImageResource(R.drawable.camera_post_noimage);


            // Text size is set in code on every bind rather than taken from the row layout.
            holder.name.setTextSize(16.0f);
            holder.name.setText(event.getName());

            return convertView;
        }

        class ViewHolder {

            ImageView image;
            TextView name;
            TextView subTitle;
            ImageLoader.ImageContainer imageContainer;
        }
    }


    /**
     * Builds the callback for one ImageView: an error shows the light grey colour, a bitmap is set
     * and faded in over 300 ms, and a response without a bitmap shows the no-image drawable.
     */
    public static ImageLoader.ImageListener getImageListener(final ImageView view) {
        return new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(final VolleyError error) {
                view.setImageResource(R.color.ltgrey);

            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate) {
                // Volley's ImageLoader calls onResponse at once with a null bitmap when the image
                // is not cached, so the placeholder shows until the real bitmap arrives in a
                // second call.
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                    final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setDuration(300);
                    view.startAnimation(alphaAnimation);
                } else {
                    view.setImageResource(R.drawable.camera_post_noimage);

                }
            }
        };
    }
}
