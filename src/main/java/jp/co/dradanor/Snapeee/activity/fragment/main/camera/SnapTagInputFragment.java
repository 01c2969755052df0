/*
 * Lets the user build a list of hashtags for a post and hands it back to the hosting activity as
 * its result. Tags come from four sources: the text field, the hint list, and the list passed in
 * through the arguments. The text field commits a tag on Enter, on a trailing space, or when the
 * screen is left. Each tag goes through addTag, which rejects duplicates, records the tag in a
 * recent-history list and lays out a removable chip in rows whose used width is tracked in
 * mRowLengthSum. Leaving through the header button, home or Back runs finish, which saves the
 * history to preferences and returns mTags in the activity's intent.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.main.AppFragment;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.TextCheck;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.utility.Utils;

public class SnapTagInputFragment extends AppFragment implements TextView.OnEditorActionListener, View.OnClickListener{


    /**
     * Key for the tag list, used both for the incoming arguments and for the extra returned by
     * finish.
     */
    public static final String SAVE_TAGS = "save_tags";

    /**
     * Preference key for recent tags, stored as the string form of mTagHistory, such as "[cat,
     * dog]", and parsed back in onCreateView.
     */
    private static final String PRE_TAG_HISTORY = "pre_tagHistory";

    /**
     * Group codes for HintTag: recent history versus popular tags, which choose the header text in
     * the hint list.
     */
    private static final int HINTKBN_HISTORY = 0;
    private static final int HINTKBN_POP = 1;

    private EditText mTagText;
    /**
     * Tags currently chosen, in insertion order; this is the list returned to the activity.
     */
    private ArrayList<String> mTags;
    private LinearLayout mFixTagLayout;
    /**
     * Row currently being filled with chips; addTag replaces it with a new row inside
     * mFixTagLayout when the next chip would overflow.
     */
    private LinearLayout mFixTagRowLayout;

    private ListView mHintTagList;

    /**
     * Recent tags, newest first, capped at nine entries by addTagHistory.
     */
    private ArrayList<String> mTagHistory = new ArrayList<String>();

    /**
     * Estimated pixel width already used in mFixTagRowLayout; reset to the new chip's width when a
     * row starts.
     */
    private float mRowLengthSum = 0;

    @Override
    protected String getScreenName() {
        return "\u6295\u7a3f\u753b\u9762\uff1e\u30bf\u30b0\u8ffd\u52a0\uff1e\u30bf\u30b0\u5165\u529b\u753b\u9762";
    }

    public static SnapTagInputFragment newInstance(Context context, ArrayList<String> tags) {
        SnapTagInputFragment _fragment = new SnapTagInputFragment();

        Bundle _args = new Bundle();
        // The list is stored in the arguments so onCreateView can re-add each tag as a chip.
        _args.putStringArrayList(SAVE_TAGS, tags);
        _fragment.setArguments(_args);
        return _fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.camera_tag_input, container, false);

        mTagText = (EditText)rootView.findViewById(R.tag.tagText);
        mTagText.setOnEditorActionListener(this);
        mTagText.addTextChangedListener(new HashtagInputWatcher());

        // Kept if already set, so a list built earlier by this instance survives a new view.
        if (mTags==null) {
            mTags = new ArrayList<String>();
        }

        mFixTagLayout = (LinearLayout)rootView.findViewById(R.tag.fixTagLayout);

        // An empty first row is created up front so addTag always has a row to append to.
        mFixTagRowLayout = new LinearLayout(getContext());
        mFixTagRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        mRowLengthSum = 0.0f;
        mFixTagLayout.addView(mFixTagRowLayout);

        mHintTagList = (ListView)rootView.findViewById(R.tag.hintTagList);
        HintTagListAdapter hintTagAdapter = new HintTagListAdapter(getContext());

        String historyListStr = PreferenceUtil.read(getContext(), PRE_TAG_HISTORY);
        if (Utils.isNotEmpty(historyListStr)) {
            // Strips the surrounding brackets and all spaces, then splits on commas: "[cat, dog]"
            // becomes "cat,dog" and then two entries. A bare "[]" leaves an empty string, which
            // yields no entries rather than one empty tag.
            historyListStr = historyListStr.substring(1, historyListStr.length()-1).replaceAll(" ","");
            String[] historyTags = historyListStr.isEmpty() ? new String[0] : historyListStr.split(",");
            for (int i=0; i<historyTags.length; i++) {
                mTagHistory.add(historyTags[i]);
                // Only the first entry of each group is flagged isTitle, so the adapter shows one
                // header above each group.
                hintTagAdapter.add(new HintTag(i==0, HINTKBN_HISTORY, historyTags[i]));
            }
        }

        String popHashtagsStr = PreferenceUtil.read(getContext(), "pop_hashtags");
        if (Utils.isNotEmpty(popHashtagsStr)) {
            // Popular tags are parsed the same way, except that double quotes rather than spaces
            // are removed, so ["a","b"] gives a and b.
            popHashtagsStr = popHashtagsStr.substring(1, popHashtagsStr.length()-1).replaceAll("\"","");
            String[] popHashtags = popHashtagsStr.isEmpty() ? new String[0] : popHashtagsStr.split(",");
            for (int i=0; i<popHashtags.length; i++) {
                hintTagAdapter.add(new HintTag(i==0, HINTKBN_POP, popHashtags[i]));
            }
        }

        mHintTagList.setAdapter(hintTagAdapter);
        mHintTagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HintTag tag = (HintTag) parent.getItemAtPosition(position);
                // A tapped hint goes straight to addTag, without the TextCheck validation applied
                // to typed text.
                addTag(tag.tag);
            }
        });

        // Initial tags go through addTag, so duplicates in the passed list trigger the duplicate
        // toast and each tag is also pushed into the history.
        ArrayList<String> tags = getArguments().getStringArrayList(SAVE_TAGS);
        if (tags !=null) {
            for (int i=0; i<tags.size(); i++) {
                addTag(tags.get(i));
            }
        }

        return rootView;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only events carrying the Enter key commit the text; editor actions that arrive without a
        // KeyEvent are ignored. Returning false lets the default handling continue.
        if (event!=null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                addTexteditTag();
            }
        }

        return false;
    }

    private void addTexteditTag() {

        // Newlines and spaces are removed before validation, so "ca t" is checked and stored as
        // "cat".
        String newTag = mTagText.getText().toString().replaceAll("\n","").replaceAll(" ","");

        if (Utils.isEmpty(newTag)) {
            mTagText.setText("");
            return;
        }
        // When TextCheck fails, the cleaned text stays in the field for editing and an error toast
        // is shown; nothing is added.
        if (!TextCheck.isTag(newTag)) {
            mTagText.setText(newTag);
            AppToast.makeText(getContext(), R.string.error_check_alphabet).show();
            return;
        }
        if (newTag != null && newTag.length() > 0) {
            addTag(newTag);
            mTagText.setText("");
        }
    }

    /**
     * Linear, case-sensitive search over mTags.
     */
    private boolean hasTag(String tag) {
        for (int i=0; i<mTags.size(); i++) {
            if (tag.equals(mTags.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A tag already in the history keeps its position; a new one goes to the front. With nine
     * entries, adding a tenth makes the size ten and removes index 9, the oldest.
     */
    private void addTagHistory(String tag) {
        for (int i=0; i<mTagHistory.size(); i++) {
            if (tag.equals(mTagHistory.get(i))) {
                return;
            }
        }

        mTagHistory.add(0, tag);
        if (mTagHistory.size()>9) {
            mTagHistory.remove(9);
        }
    }

    private void addTag(String tag) {
        // The chip area is made visible even when the tag turns out to be a duplicate and only the
        // toast follows.
        mFixTagLayout.setVisibility(View.VISIBLE);

        if (!hasTag(tag)) {
            addTagHistory(tag);
            mTags.add(tag);
            int tagSpaceWidth = Tool.dp2px(getContext(), 5.0f);
            int tagSpaceTop = Tool.dp2px(getContext(), 4.0f);
            int tagSpaceBottom = Tool.dp2px(getContext(), 6.0f);
            int maxWidth= App.WINDOW_WIDTH - Tool.dp2px(getContext(), 30.0f);

            LinearLayout tagLayout = new LinearLayout(getContext());
            tagLayout.setOrientation(LinearLayout.HORIZONTAL);
            tagLayout.setPadding(tagSpaceWidth, tagSpaceTop, tagSpaceWidth, tagSpaceBottom);
            tagLayout.setBackgroundResource(R.drawable.post_tag_bg);
            tagLayout.setGravity(Gravity.CENTER_VERTICAL);

            TextView tagView = new TextView(getContext());
            tagView.setText("#" + tag + "  ");
            tagView.setTextColor(0xffB4B399);
            tagView.setShadowLayer(1,0,1,Color.WHITE);
            tagView.setSingleLine();
            tagLayout.addView(tagView);

            ImageView cancel = new ImageView(getContext());
            cancel.setImageResource(R.drawable.post_tag_cancel);
            cancel.setOnClickListener(this);
            cancel.setTag(tag);
            int iconSize = Tool.dp2px(getContext(), 15.0f);
            LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(iconSize, iconSize);

            tagLayout.addView(cancel, iconLP);

            // Estimated chip width is four times the side padding, plus the text width measured by
            // Tool.lengthOfWord, plus the icon. If maxWidth is 1000 and the row already holds 900,
            // a 150 chip starts a new row whose sum becomes 150; an 80 chip stays and the sum
            // becomes 980.
            float tagLength = (tagSpaceWidth * 4)  +  Tool.lengthOfWord(getContext(), tagView.getText().toString()) + iconSize;
            if ((mRowLengthSum + tagLength) > maxWidth) {
                mFixTagRowLayout = new LinearLayout(getContext());
                mFixTagRowLayout.setOrientation(LinearLayout.HORIZONTAL);
                mFixTagLayout.addView(mFixTagRowLayout);
                mRowLengthSum = tagLength;
            } else {
                mRowLengthSum += tagLength;
            }

            tagLayout.setPadding(tagSpaceWidth, tagSpaceTop, tagSpaceWidth, tagSpaceBottom);
            LinearLayout.LayoutParams tagLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Top, right and bottom margins use the same spacing value and the left is zero, so
            // chips in a row are separated by their right margins.
            tagLP.setMargins(0,tagSpaceWidth,tagSpaceWidth,tagSpaceWidth);

            mFixTagRowLayout.addView(tagLayout, tagLP);
        } else {
            AppToast.makeText(getContext(), R.string.error_already_inputtag).show();
        }
    }

    /**
     * Removes only the first matching entry. The chip view itself is hidden by onClick, and the
     * whole chip area is hidden once no tags remain.
     */
    private void deleteTag(String tag) {
        for (int i=0; i<mTags.size(); i++) {
            if (mTags.get(i).equals(tag)) {
                mTags.remove(i);
                if (mTags.size() == 0) {
                    mFixTagLayout.setVisibility(View.GONE);
                }
                return;
            }
        }
    }

    @Override
    protected void setTitle() {
        super.setTitle(R.string.input_tag);
    }

    @Override
    protected void setMenu() {
        super.setMenu(R.drawable.header_btn_check);
    }

    @Override
    public void onClickHeaderNext() {
        finish();
    }

    /**
     * Pending text is committed first, so a tag typed but not yet confirmed is included in both
     * the saved history and the result. The result goes on the activity's own intent with
     * RESULT_OK before the activity finishes.
     */
    private void finish() {
        Utils.hideSoftkeybord(getContext(), mTagText);
        addTexteditTag();

        //タグ入力履歴保存
        PreferenceUtil.write(getContext(), PRE_TAG_HISTORY, mTagHistory.toString());

        Intent intent = getActivity().getIntent();
        intent.putExtra(SAVE_TAGS, mTags);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        // Each cancel icon carries its tag string as the view tag, and its parent is the chip
        // layout, which is hidden rather than removed.
        String tag = (String)v.getTag();
        ((LinearLayout)v.getParent()).setVisibility(View.GONE);
        deleteTag(tag);
    }

    /**
     * Commits a tag when the field's text ends in a space, giving typing a second way to confirm
     * besides Enter.
     */
    class HashtagInputWatcher implements TextWatcher {

        /**
         * Last text seen without a trailing space. It is compared first, so text that was already
         * handled, including text set by this watcher's own setText calls, is skipped.
         */
        private String prevText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if ((prevText==null)||!prevText.equals(s.toString())) {

                String newTag = s.toString().replaceAll("\n","");
                try {
                // Checks the last character. For an empty field the substring call throws, and the
                // catch below leaves everything unchanged.
                if (newTag.substring(newTag.length() - 1, newTag.length()).charAt(0)== ' ') {
                    // A lone space, or text failing TextCheck, has its spaces stripped and is put
                    // back in the field with an error toast.
                    if (!TextCheck.isTag(newTag) || (newTag.length()==1)) {
                        mTagText.setText(newTag.replaceAll(" ",""));
                        AppToast.makeText(getContext(), R.string.error_check_alphabet).show();
                    } else {
                        if (newTag != null && newTag.length() > 0) {
                            // Spaces are removed before adding, so "cat " becomes cat. Clearing
                            // prevText afterwards makes the next typed text always processed.
                            addTag(newTag.replaceAll(" ",""));
                            mTagText.setText("");
                        }
                        prevText = null;
                    }
                } else {
                    prevText = newTag;
                }
                } catch (java.lang.StringIndexOutOfBoundsException e) {
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }


    @Override
    public boolean dispatchKeyEvent (KeyEvent event) {
        // Back is consumed here and handled by finish, so the tag list is returned rather than
        // dropped. Other keys go to the superclass.
        boolean result = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    @Override
    public void onClickHome() {
        finish();
    }


    /**
     * Shows hint tags with an optional group header; rows are recycled through a ViewHolder kept
     * in each view's tag.
     */
    private class HintTagListAdapter extends ArrayAdapter<HintTag> {

        public HintTagListAdapter(Context context) {
            super(context.getApplicationContext(), R.layout.camera_tag_taglist_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HintTag item = getItem(position);
            ViewHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.camera_tag_taglist_item, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView)convertView.findViewById(R.tag.listTitle);
                holder.name = (TextView)convertView.findViewById(R.tag.listName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Header visibility is set in both branches because a recycled row may have been
            // showing a header before.
            if (item.isTitle) {
                holder.title.setVisibility(View.VISIBLE);
                if (item.hintKtn== HINTKBN_HISTORY) {
                    holder.title.setText(R.string.recent_tag);
                } else {
                    holder.title.setText(R.string.popular_tags);
                }
            } else {
                holder.title.setVisibility(View.GONE);
            }

            holder.name.setText("# " + item.tag);

            return convertView;
        }

        private class ViewHolder {
            TextView title;
            TextView name;
        }

    }

    /**
     * One hint-list entry: the tag text, its group code, and whether it is the first entry of that
     * group.
     */
    private class HintTag {
        boolean isTitle;
        int hintKtn;
        String tag;

        HintTag(boolean isTitle, int hintKbn, String tag) {
            this.isTitle = isTitle;
            this.hintKtn = hintKbn;
            this.tag = tag;
        }
    }


}
