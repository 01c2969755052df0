/*
 * Runs the photo decoration screen. It inflates the editor layout, puts a DecorationView in it and
 * wires the footer buttons to three slide-in panels (palette, filter and template), of which at
 * most one is open at a time. Each panel is backed by a child fragment that is added on first
 * open, detached on close and attached again on reopen. Undo, redo, clear and the brush-size
 * controls forward to the DecorationView and then refresh the button states. onResume rebuilds the
 * view's bitmaps and items, and onPause closes the panels, removes the child fragments and saves
 * attachments. The working bitmaps live in CameraActivity and are reached through getActivity
 * casts.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.FirstGuideFragmentArrange;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.activity.fragment.main.AppFragment;
import jp.co.dradanor.Snapeee.activity.fragment.main.camera.palette.PaletteHostFragment;
import jp.co.dradanor.Snapeee.decoration.Element.FrameElementView;
import jp.co.dradanor.Snapeee.decoration.Element.ImageElement;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapLruCache;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapManager;
import jp.co.dradanor.Snapeee.view.DecorationView;

/**
 * Acts as the click listener for the template, filter, palette, hint and next buttons, each
 * registered with setOnClickListener(this) in onCreateView; the other buttons use their own
 * anonymous listeners.
 */
public class SnapArrangeFragment extends AppFragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the size value; onCreateView copies it into the
     * static BitmapManager.mSizeKbn.
     */
    private static final String SAVE_SIZEKBN = "sizeKbn";
    /** デコレーションガイドを表示するか */
    public static final String PRE_SHOW_FIRST_GUIDE = "pre_SnapArrangeFragment_showGuide";
    /** フォトコードを表示するか */
    public static final String PRE_ISSHOWN_ADD_PHOTOCODE = "pre_HostActivity_showAddPhotocode_Xmas";
    /**
     * Most recent instance. It is set in the constructor and again in onCreateView, returned by
     * getInstance and nulled in onDestroyView, so callers of getInstance can receive null once the
     * view is gone.
     */
    private static SnapArrangeFragment fragment;

    /** デコレーションツールのステート */
    private ViewFlipper mPaletteFlipper, mFilterFlipper, mTemplateFlipper;
    /** デコレーション編集画面 */
    private DecorationView mDecorationView = null;
    private PaletteHostFragment paletteFragment;
    private SnapTemplateFragment templateFragment;
    private FilterArrangeFragment filterFragment;

    private ImageView paletteBtn, filterBtn, clearBtn, templateBtn, hintBtn, nextBtn;
    private RelativeLayout frameChangePrevBtn, frameChangeNextBtn;
    private LinearLayout undoBtn, redoBtn;
    private ImageView undoIcon, redoIcon;
    private TextView undoText, redoText;
    /**
     * Current frame element that the previous and next frame buttons step from. This class never
     * assigns it other than clearing it in onDestroyView, so both buttons do nothing while it is
     * null.
     */
    public FrameElementView frameItem;

    /**
     * Kept as a field so the smaller and larger buttons can step the seek bar through the
     * listener's own progress copy.
     */
    private SeekBarChangeListener sBarLis;

    /** タッチブラシ機能 */
    private static final int BAR_MAX = 80;
    /**
     * The default of 40 is the midpoint of BAR_MAX 80, and getBrushScale centres its exponent on
     * 40, so the default brush scale is exactly 1.
     */
    private static final int BAR_DEFAULT = 40;
    private SeekBar sBarResize;
    private ImageView seekSmallBtn, seekLargeBtn;
    private LinearLayout undoRedoLayout, resizeLayout, brushCurrentLayout;
    private ImageView brushCurrentThumb;

    /** 初回にデコレーションガイドを表示する？ */
    private boolean mIsTutorialMode = false;
    /**
     * Returns false both when the filter panel is hidden and after onDestroyView has nulled the
     * flipper.
     */
    public boolean isOpenedFilterFlipper(){
        return mFilterFlipper != null && mFilterFlipper.getVisibility() == View.VISIBLE;
    }
    /**
     * Wall-clock milliseconds at which the tutorial was shown; goNext subtracts it to report whole
     * seconds spent on this screen.
     */
    private long mStayingTime;

    //--------------------
    // Request Volley
    //--------------------
    protected RequestQueue mRequestQueue;
    /**
     * The queue and loader are created in onCreate and handed to the template fragment. The queue
     * is started in onResume and stopped in onPause, and onStop cancels its requests tagged with
     * this fragment.
     */
    protected ImageLoader mImageLoader;

    public SnapArrangeFragment() {
        super();
        fragment = this;
    }

    /**
     * Stores sizeKbn in the arguments. onCreateView reads it through getArguments, so an instance
     * made with the bare constructor has no arguments bundle and cannot read its size.
     */
    public static SnapArrangeFragment newInstance(Context context, int sizeKbn) {
        final SnapArrangeFragment fragment = new SnapArrangeFragment();
        final Bundle saveData = new Bundle();
        saveData.putInt(SAVE_SIZEKBN, sizeKbn);
        fragment.setArguments(saveData);
        return fragment;
    }

    public static SnapArrangeFragment getInstance() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestQueue = Volley.newRequestQueue(getActivity());
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("SnapArrangeFragment", "onCreateView");
        fragment = this;
        final View view = inflater.inflate(R.layout.camera_decoration, container, false);

        // Writes into a static field, so the size becomes global state seen by all BitmapManager
        // users, not only this fragment.
        BitmapManager.mSizeKbn = getArguments().getInt(SAVE_SIZEKBN);

        //描画領域
        final LinearLayout decoViewLayout = (LinearLayout) view.findViewById(R.arrange.decorationViewLayout);
        // The view is added only when it has no parent, because ViewGroup.addView throws for a
        // child that is already attached elsewhere.
        mDecorationView = DecorationView.newInstance(getContext(), this);
        if (mDecorationView.getParent() == null) {
            decoViewLayout.addView(mDecorationView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        //----------------
        // シークバー
        //----------------
        sBarResize = (SeekBar) view.findViewById(R.arrange.seek_brushsize);
        seekSmallBtn = (ImageView) view.findViewById(R.arrange.brush_smaller);
        seekLargeBtn = (ImageView) view.findViewById(R.arrange.brush_larger);
        undoRedoLayout = (LinearLayout) view.findViewById(R.arrange.undoredo_layout);
        resizeLayout = (LinearLayout) view.findViewById(R.arrange.brush_resizer);
        // The brush-size controls start disabled and hidden, and stay that way until showResizer
        // is called from outside this method.
        hideResizer();
        sBarResize.setMax(BAR_MAX);
        sBarResize.setProgress(BAR_DEFAULT);
        // The listener's progress copy starts at the same 40 as the bar, so the first step from
        // either button moves to 39 or 41.
        sBarLis = new SeekBarChangeListener(BAR_DEFAULT);
        sBarResize.setOnSeekBarChangeListener(sBarLis);
        seekSmallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sBarLis.changeProgressSmaller();
            }
        });
        seekLargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sBarLis.changeProgressLarger();
            }
        });

        undoBtn = (LinearLayout) view.findViewById(R.arrange.undoBtn);
        undoIcon = (ImageView) view.findViewById(R.arrange.undoIcon);
        undoText = (TextView) view.findViewById(R.arrange.undoText);
        undoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After undo or redo the history has changed, so the button states are recomputed
                // straight away.
                mDecorationView.undo();
                changeEditButtonsStatus();
            }
        });
        redoBtn = (LinearLayout) view.findViewById(R.arrange.redoBtn);
        redoIcon = (ImageView) view.findViewById(R.arrange.redoIcon);
        redoText = (TextView) view.findViewById(R.arrange.redoText);
        redoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDecorationView.redo();
                changeEditButtonsStatus();
            }
        });

        clearBtn = (ImageView) view.findViewById(R.arrange.clearBtn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllFlipper();
                final MainDialog dialog = MainDialog.create(getContext(), R.string.check, R.string.camera_arrange_clear_popup_title,
                        R.string.camera_arrange_clear, R.string.cancel);
                dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
                    @Override
                    public void onClickDialogBtn(int buttonNum) {
                        // Only the dialog button reported as 100 clears. Brush mode is ended
                        // first, which resets the tool, and the view is then wiped and redrawn.
                        if (buttonNum == 100) {
                            endBrushMode();
                            mDecorationView.clearAndRedrawAll();
                            changeEditButtonsStatus();
                        }
                    }
                });
                dialog.show(getFragmentManager(), "clearDialog");
            }
        });

        //フィルター
        filterBtn = (ImageView) view.findViewById(R.arrange.filterBtn);
        filterBtn.setOnClickListener(this);

        //カラー
        paletteBtn = (ImageView) view.findViewById(R.arrange.paletteBtn);
        paletteBtn.setOnClickListener(this);

        //カラーフリッパー
        mPaletteFlipper = (ViewFlipper) view.findViewById(R.arrange.palette);
        mPaletteFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.deco_palette_in));
        // With the interval at Integer.MAX_VALUE the flipper never advances by itself; panels
        // change only through showNext, which plays the in-animation.
        mPaletteFlipper.setFlipInterval(Integer.MAX_VALUE);
        mPaletteFlipper.setVisibility(View.GONE);

        //フィルターフリッパー
        mFilterFlipper = (ViewFlipper) view.findViewById(R.arrange.filter);
        mFilterFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.deco_select_in));
        mFilterFlipper.setFlipInterval(Integer.MAX_VALUE);
        mFilterFlipper.setVisibility(View.GONE);

        //フォトコードフリッパー
        mTemplateFlipper = (ViewFlipper) view.findViewById(R.arrange.template);
        mTemplateFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.deco_select_in));
        mTemplateFlipper.setFlipInterval(Integer.MAX_VALUE);
        mTemplateFlipper.setVisibility(View.GONE);

        //フォトコード
        templateBtn = (ImageView) view.findViewById(R.arrange.templateBtn);
        templateBtn.setOnClickListener(this);

        //つかいかたボタン
        hintBtn = (ImageView) view.findViewById(R.arrange.hintBtn);
        hintBtn.setOnClickListener(this);

        //次へボタン
        nextBtn = (ImageView) view.findViewById(R.arrange.nextBtn);
        nextBtn.setOnClickListener(this);

        //前のフレーム
        frameChangePrevBtn = (RelativeLayout) view.findViewById(R.arrange.framePrev);
        frameChangePrevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // frameItem is read again after the click because the click can change the current
                // frame. The button stays visible only if the frame now current still has a
                // previous one.
                if (frameItem != null && frameItem.getPrevItem() != null) {
                    frameItem.getPrevItem().onClick(null);
                    if (frameItem != null && frameItem.getPrevItem() != null) {
                        v.setVisibility(View.VISIBLE);
                    } else {
                        v.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        Animation animLeft = AnimationUtils.loadAnimation(getContext(), R.anim.deco_frame_change_left);
        final ImageView prevArrow = (ImageView) view.findViewById(R.arrange.framePrevIcon);
        prevArrow.startAnimation(animLeft);

        //次のフレーム
        frameChangeNextBtn = (RelativeLayout) view.findViewById(R.arrange.frameNext);
        frameChangeNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the previous-frame handler: it steps forward and hides this button once
                // the current frame has no next item.
                if (frameItem != null && frameItem.getNextItem() != null) {
                    frameItem.getNextItem().onClick(null);
                    if (frameItem != null && frameItem.getNextItem() != null) {
                        v.setVisibility(View.VISIBLE);
                    } else {
                        v.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        final Animation animRight = AnimationUtils.loadAnimation(getContext(), R.anim.deco_frame_change_right);
        final ImageView nextArrow = (ImageView) view.findViewById(R.arrange.frameNextIcon);
        nextArrow.startAnimation(animRight);

        // Sets the initial undo, redo and clear states before any edit, from whatever history the
        // DecorationView already holds.
        changeEditButtonsStatus();

        /***	タッチブラシ	***/
        //選択中ブラシ
        brushCurrentLayout = (LinearLayout) view.findViewById(R.arrange.brushCurrentLayout);
        // Tapping the current-brush badge leaves brush mode and returns to the stamp tool.
        brushCurrentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                endBrushMode();
            }
        });
        brushCurrentThumb = (ImageView) view.findViewById(R.arrange.brushCurrentThumb);

        // デコレーションガイドを表示する
        if (PreferenceUtil.readBoolean(getContext(), PRE_SHOW_FIRST_GUIDE)) {
            GoogleAnalyticsUtil.sendEvent("初回投稿フローの離脱調査", getScreenName(), "チュートリアル表示", 0L);
            mIsTutorialMode = true;
            mStayingTime = System.currentTimeMillis();
            final FirstGuideFragmentArrange tutorialFragment = new FirstGuideFragmentArrange();
            tutorialFragment.setOnClickPaletteBtnListener(new FirstGuideFragmentArrange.OnClickPaletteBtn() {
                @Override
                public void onClick() {
                    paletteBtn.performClick();
                }
            });
            ((CameraActivity) getActivity()).showTutorial(tutorialFragment, false);
        }
        else if (!PreferenceUtil.readBoolean(getContext(), "preference_application", PRE_ISSHOWN_ADD_PHOTOCODE)) {

        }

        // The template panel opens without animation only on the first view creation of this
        // instance and only outside tutorial mode. Clearing mIsFirst keeps a recreated view, such
        // as one returned to from the back stack, from reopening it.
        if (!mIsTutorialMode && mIsFirst) {
            openPhotocode(false);
        }
        mIsFirst = false;
        return view;
    }

    private boolean mIsFirst = true;

    @Override
    protected String getScreenName() {
        return "写真アレンジ画面";
    }

    /**
     * 各ボタン押下処理
     */
    @Override
    public void onClick(View v) {
        // Each panel button first closes the other two open panels and then toggles its own, which
        // keeps at most one panel visible.
        if (v == templateBtn) {
            if (mFilterFlipper.getVisibility() == View.VISIBLE) {
                closeFilter();
            }
            if (mPaletteFlipper.getVisibility() == View.VISIBLE) {
                closePalette();
            }

            if(mTemplateFlipper.getVisibility() == View.VISIBLE) {
                closeTemplate();
            }else{
                openPhotocode(true);
            }

        } else if (v == filterBtn) {
            if (mPaletteFlipper.getVisibility() == View.VISIBLE) {
                closePalette();
            }
            if (mTemplateFlipper.getVisibility() == View.VISIBLE) {
                closeTemplate();
            }

            if (mFilterFlipper.getVisibility() == View.VISIBLE) {
                closeFilter();
                // Closing the filter from its own button restores editing touches on the
                // decoration view.
                mDecorationView.setTouchEnabled(true);
            }else{
                filterBtn.setBackgroundResource(R.color.arrange_seleted_item_bg);
                mFilterFlipper.setVisibility(View.VISIBLE);
                mFilterFlipper.showNext();
                changeAdjustButtonsStatus();
                // While the filter panel is open, touches on the canvas are off, any pending stamp
                // is finished and brush mode is ended, so the filter works on a settled image.
                mDecorationView.setTouchEnabled(false);
                mDecorationView.finishStamp();
                endBrushMode();

                // The filter fragment is created and added once. Later opens only attach it,
                // because closeFilter detaches it and keeps the instance. onPause removes it and
                // nulls the field, so the next open builds a fresh one.
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                if (filterFragment == null) {
                    filterFragment = new FilterArrangeFragment();
                    ft.add(R.arrange.filter_content, filterFragment);
                } else {
                    ft.attach(filterFragment);
                }
                ft.commit();
                // setToUpdate(false) runs right after commit, and FragmentTransaction.commit only
                // schedules the transaction, so the fragment may not yet be attached when this
                // call is made.
                filterFragment.setToUpdate(false);
            }

        } else if (v == paletteBtn) {
            if (mFilterFlipper.getVisibility() == View.VISIBLE) {
                closeFilter();
            }
            if (mTemplateFlipper.getVisibility() == View.VISIBLE) {
                closeTemplate();
            }

            if (mPaletteFlipper.getVisibility() == View.VISIBLE) {
                closePalette();
                mDecorationView.setTouchEnabled(true);
            } else {
                // Here v is paletteBtn. The palette follows the filter's sequence: highlight, show
                // with animation, disable touch, finish the stamp, end brush mode.
                v.setBackgroundResource(R.color.arrange_seleted_item_bg);
                mPaletteFlipper.setVisibility(View.VISIBLE);
                mPaletteFlipper.showNext();
                changeAdjustButtonsStatus();
                mDecorationView.setTouchEnabled(false);
                mDecorationView.finishStamp();

                endBrushMode();

                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                if (paletteFragment == null) {
                    // PaletteHostFragment receives this fragment directly in its constructor; like
                    // the filter, it is added once and attached on later opens.
                    paletteFragment = new PaletteHostFragment(this);
                    ft.add(R.arrange.palette_content, paletteFragment);
                } else {
                    ft.attach(paletteFragment);
                }
                ft.commit();
            }

        } else if (v == hintBtn) {
            // The how-to dialog is shown on the parent fragment manager with no tag.
            final ArrangeHowtoFragment howToFragment = new ArrangeHowtoFragment();
            howToFragment.show(getFragmentManager(), null);

        } else if (v == nextBtn) {
            // Panels are closed and editing is finished before the arrange log is saved and
            // control passes to CameraActivity through goNext.
            closeAllFlipper();
            mDecorationView.finishEdit();
            mDecorationView.saveArrangeLog();
            goNext();

        }
    }

    /**
     * フォトコードを表示する
     * @param isAnime
     */
    private void openPhotocode(boolean isAnime) {
        // Unlike the filter and palette, the template panel leaves canvas touches enabled and
        // resets the tool with createToolStamp(false, 0, null). It animates only when isAnime is
        // true, which is false for the automatic first open.
        templateBtn.setBackgroundResource(R.color.arrange_seleted_item_bg);
        mTemplateFlipper.setVisibility(View.VISIBLE);
        if (isAnime) {
            mTemplateFlipper.showNext();
        }
        mDecorationView.setTouchEnabled(true);
        mDecorationView.finishStamp();
        mDecorationView.createToolStamp(false, 0, null);
        endBrushMode();
        changeAdjustButtonsStatus();

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (templateFragment == null) {
            templateFragment = new SnapTemplateFragment();
            // The Volley queue and image loader are passed in once, when the template fragment is
            // first created.
            templateFragment.setNetwork(mRequestQueue, mImageLoader);
            ft.add(R.arrange.template_content, templateFragment);
        } else {
            ft.attach(templateFragment);
        }
        ft.commit();
        templateFragment.setToUpdate(false);
    }

    /**
     * タッチブラシ機能
     * ブラシの大きさを取得
     */
    public float getBrushScale() {
        // The scale is 2 raised to (progress - 40) / 40. Progress 0 gives 0.5, 40 gives 1, 60
        // gives about 1.41 and 80 gives 2, so the bar spans half to double size on a log scale.
        return (float) Math.pow(2d, (float) (sBarResize.getProgress() - 40f) / 40f);
    }

    /**
     * タッチブラシ機能
     */
    public void disableResizer() {
        // Disables the bar and both step buttons but leaves their visibility as it is; hideResizer
        // calls this and then hides the layout.
        sBarResize.setEnabled(false);
        seekSmallBtn.setEnabled(false);
        seekLargeBtn.setEnabled(false);
    }

    /**
     * タッチブラシ機能
     */
    public void enableResizer() {
        sBarResize.setEnabled(true);
        seekSmallBtn.setEnabled(true);
        seekLargeBtn.setEnabled(true);
    }

    /**
     * タッチブラシ機能
     */
    public void hideResizer() {
        disableResizer();
        resizeLayout.setVisibility(View.GONE);
    }

    /**
     * タッチブラシ機能
     */
    public void showResizer() {
        enableResizer();
        resizeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setTitle() {
        super.setTitle();
    }

    @Override
    protected void setMenu() {
        // Sets the main menu and then hides the action bar whenever one exists, so this screen
        // runs without it.
        super.setMainMenu();
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    /**
     * 次画面遷移処理
     */
    protected void goNext() {
        // Only in tutorial mode are completion and stay-time events sent. For example, 95,400 ms
        // elapsed becomes 95 seconds, because the float division is truncated by the int cast
        // before GoogleAnalyticsUtil.timeRounding.
        if (mIsTutorialMode) {
            GoogleAnalyticsUtil.sendEvent("初回投稿フローの離脱調査", getScreenName(), "アレンジ完了", 0L);
            final int stayingTime = (int) ((System.currentTimeMillis() - mStayingTime) / 1000f);
            GoogleAnalyticsUtil.sendEvent("初回投稿時の滞在時間", getScreenName(), GoogleAnalyticsUtil.timeRounding(stayingTime), 0L);
        }
        ((CameraActivity) getActivity()).onFinishDecoration(this);
    }

    /**
     * 編集画面のbitmapを取得
     */
    public Bitmap getDecorationViewBitmap() {
        // This accessor and the bitmap setters and getters below all forward to CameraActivity,
        // which holds the bitmaps. They need the fragment attached to a CameraActivity host.
        return ((CameraActivity) getActivity()).getDecorationViewBitmap();
    }

    /**
     * 編集画面のbitmapを保持
     * @param bitmap
     */
    public void setDecorationViewBitmap(Bitmap bitmap) {
        ((CameraActivity) getActivity()).setDecorationViewBitmap(bitmap);
    }

    /**
     * loadFromFileIfNull is passed through unchanged, so whether a file is read when no bitmap is
     * held is decided by CameraActivity.
     */
    public Bitmap getTrimmedBitmap(boolean loadFromFileIfNull) {
        return ((CameraActivity) getActivity()).getTrimmedBitmap(loadFromFileIfNull);
    }

    /**
     * トリミングしたbitmapを保持
     * @param bitmap
     */
    public void setTrimmedBitmap(Bitmap bitmap, boolean deletefile) {
        ((CameraActivity) getActivity()).setTrimmedBitmap(bitmap, deletefile);
    }

    public Bitmap getEffectedBitmap(boolean loadFromFileIfNull) {
        return ((CameraActivity) getActivity()).getEffectedBitmap(loadFromFileIfNull);
    }

    /**
     * 加工したbitmapを保持
     * @param bitmap
     */
    public void setEffectedBitmap(Bitmap bitmap, boolean deletefile) {
        ((CameraActivity) getActivity()).setEffectedBitmap(bitmap, deletefile);
    }

    /**
     * 文字入力画面へ移動
     * @param fontPath
     * @param lang
     * @param thumbpath
     */
    public void openWordStampFragment(String fontPath, int lang, String thumbpath) {
        // The word-input screen is pushed onto the activity, the decoration view is put into
        // word-tool mode, and changeAttach then closes any open panel.
        final WordStampFragment fragment = WordStampFragment.newInstance(fontPath, lang, thumbpath);
        ((CameraActivity) getActivity()).addFragment(fragment, true);
        mDecorationView.createToolWord();
        changeAttach(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume rebuilds the state that onPause released: palette bitmaps, attachments loaded
        // from resources, a full redraw and the image-save thread. Touches are then enabled,
        // button states refreshed and the Volley queue restarted.
        mDecorationView.createBitmapPallete();
        mDecorationView.loadAttachs(getResources());
        mDecorationView.drawAllItems();
        mDecorationView.createImageSaveThread();
        mDecorationView.setTouchEnabled(true);
        changeEditButtonsStatus();
        if (mRequestQueue != null) {
            mRequestQueue.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears DecorationView's static mSaveImageIsRunable flag, the counterpart of
        // createImageSaveThread in onResume. Panels are closed before the child fragments are
        // removed, so each close detaches a fragment that still exists.
        DecorationView.mSaveImageIsRunable = false;
        closeAllFlipper();
        removePaletteFragment();
        removeFilterFragment();
        removeTemplateFragment();
        // Attachments are saved before the tool is paused and the palette bitmaps are recycled;
        // onResume reloads them in the reverse order.
        mDecorationView.saveAttachs();
        mDecorationView.pauseTool();
        mDecorationView.recycleBitmapPallete(false);
        mDecorationView.setTouchEnabled(false);
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    /**
     * カラーフラグメントを削除
     */
    private void removePaletteFragment() {
        // Removing the fragment and nulling the field makes the next palette open create and add a
        // new PaletteHostFragment instead of attaching one.
        if (paletteFragment != null) {
            final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(paletteFragment);
            ft.commit();
            paletteFragment = null;
        }
    }

    /**
     * フィルターフラグメントを削除
     */
    private void removeFilterFragment() {
        if (filterFragment != null) {
            final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(filterFragment);
            ft.commit();
            filterFragment = null;
        }
    }

    /**
     * Templateフラグメントを削除
     */
    private void removeTemplateFragment() {
        if (templateFragment != null) {
            final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(templateFragment);
            ft.commit();
            templateFragment = null;
        }
    }

    /**
     * カラーパレットを閉じる
     */
    public void closePalette() {
        // Does nothing unless the palette is visible. The padding is read before the background is
        // replaced and then put back, because setting a background drawable can overwrite a view's
        // padding with the drawable's own.
        if (mPaletteFlipper.getVisibility() == View.VISIBLE) {
            final int paddingTop = paletteBtn.getPaddingTop();
            final int paddingLeft = paletteBtn.getPaddingLeft();
            final int paddingRight = paletteBtn.getPaddingRight();
            final int paddingBottom = paletteBtn.getPaddingBottom();
            paletteBtn.setBackgroundResource(R.drawable.camera_footer_btn_bg);
            paletteBtn.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            mPaletteFlipper.setVisibility(View.GONE);
            mDecorationView.setTouchEnabled(true);
            changeAdjustButtonsStatus();
            final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // Detaching keeps the palette fragment instance so a later open can attach it again.
            ft.detach(paletteFragment);
            ft.commit();
        }
    }

    public void drawAllItemsForEffect() {
        mDecorationView.drawAllItemsForEffect();
    }

    /**
     * フィルターを閉じる
     */
    private void closeFilter() {
        // Does nothing unless the filter is visible. Unlike closePalette it does not refresh the
        // frame buttons, and it resets the tool with createToolStamp after detaching.
        if (mFilterFlipper.getVisibility() == View.VISIBLE) {
            final int paddingTop = filterBtn.getPaddingTop();
            final int paddingLeft = filterBtn.getPaddingLeft();
            final int paddingRight = filterBtn.getPaddingRight();
            final int paddingBottom = filterBtn.getPaddingBottom();
            filterBtn.setBackgroundResource(R.drawable.camera_footer_btn_bg);
            filterBtn.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            mFilterFlipper.setVisibility(View.GONE);
            mDecorationView.setTouchEnabled(true);
            final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.detach(filterFragment);
            ft.commit();
            mDecorationView.createToolStamp(false, 0, null);
        }
    }

    /**
     * Templateを閉じる
     */
    private void closeTemplate() {
        // Does nothing unless the template panel is visible. It leaves touch alone because
        // openPhotocode kept touch enabled.
        if (mTemplateFlipper.getVisibility() == View.VISIBLE) {
            final int paddingTop = templateBtn.getPaddingTop();
            final int paddingLeft = templateBtn.getPaddingLeft();
            final int paddingRight = templateBtn.getPaddingRight();
            final int paddingBottom = templateBtn.getPaddingBottom();
            templateBtn.setBackgroundResource(R.drawable.camera_footer_btn_bg);
            templateBtn.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            mTemplateFlipper.setVisibility(View.GONE);
            changeAdjustButtonsStatus();
            final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.detach(templateFragment);
            ft.commit();
        }
    }

    /**
     * すべてのフリッパーを閉じる
     */
    private void closeAllFlipper() {
        // Each close method checks visibility again, so calling this with no panel open changes
        // nothing.
        if (mFilterFlipper.getVisibility() == View.VISIBLE) {
            closeFilter();
        }
        if (mPaletteFlipper.getVisibility() == View.VISIBLE) {
            closePalette();
        }
        if(mTemplateFlipper.getVisibility() == View.VISIBLE) {
            closeTemplate();
        }
    }

    /**
     * The element argument is ignored; the only effect is to close every open panel.
     */
    public void changeAttach(ImageElement effItem) {
        closeAllFlipper();
    }

    /**
     * 前後のフレーム移動の表示を設定
     */
    public void changeAdjustButtonsStatus() {
        // The previous and next frame buttons take layout space only while the decoration view
        // reports a frame.
        if (mDecorationView.isFrame()) {
            frameChangePrevBtn.setVisibility(View.VISIBLE);
            frameChangeNextBtn.setVisibility(View.VISIBLE);
        } else {
            frameChangePrevBtn.setVisibility(View.GONE);
            frameChangeNextBtn.setVisibility(View.GONE);
        }
    }

    /**
     * ツールの状態を判断する
     */
    public void changeEditButtonsStatus() {
        //undobutton
        if (mDecorationView.isUndoable()) {
            //undoボタン有効化
            undoIcon.setImageResource(R.drawable.arrange_btn_undo_on);
            // The clear button's clickability follows undo availability, so clear is offered only
            // when there is history to undo.
            undoText.setTextColor(Color.WHITE);
            undoBtn.setClickable(true);
            clearBtn.setClickable(true);
        } else {
            //undoボタン無効化
            undoIcon.setImageResource(R.drawable.arrange_btn_undo_off);
            // Disabled text uses opaque grey 0xFF727272 in place of white.
            undoText.setTextColor(0xFF727272);
            undoBtn.setClickable(false);
            clearBtn.setClickable(false);
        }
        //redobutton
        if (mDecorationView.isRedoable()) {
            //redoボタン有効化
            redoIcon.setImageResource(R.drawable.arrange_btn_redo_on);
            redoText.setTextColor(Color.WHITE);
            redoBtn.setClickable(true);
        } else {
            //redoボタン無効化
            redoIcon.setImageResource(R.drawable.arrange_btn_redo_off);
            redoText.setTextColor(0xFF727272);
            redoBtn.setClickable(false);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back closes the first open panel in the order palette, filter, template. With no panel
        // open it asks for confirmation, and on button 100 it drops the photo, clears the
        // activity's bitmap and pops the back stack. Back is always reported as handled; other
        // keys go to the superclass.
        boolean ret = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (mPaletteFlipper.getVisibility() == View.VISIBLE) {
                    closePalette();
                } else if (mFilterFlipper.getVisibility() == View.VISIBLE) {
                    closeFilter();
                } else if(mTemplateFlipper.getVisibility() == View.VISIBLE) {
                    closeTemplate();
                }
                else {
                    final MainDialog dialog = MainDialog.create(getContext(), R.string.check,
                            R.string.camera_arrange_clear_popup_title, R.string.btn_yes, R.string.btn_no);
                    dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
                        @Override
                        public void onClickDialogBtn(int buttonNum) {
                            if (buttonNum == 100) {
                                if (mDecorationView == null)
                                    mDecorationView = DecorationView.getInstance();
                                mDecorationView.setImageDrawable(null);
                                mDecorationView.recyclePhoto();
                                setDecorationViewBitmap(null);
                                getFragmentManager().popBackStack();
                            }
                        }
                    });
                    dialog.show(getFragmentManager(), "backDialog");
                }
                ret = true;
                break;

            default:
                ret = super.dispatchKeyEvent(event);
                break;
        }
        return ret;
    }

    //BrushBTNS
    public void setBrushMode(boolean isCustomBrush, int resourceId, String thumbpath) {
        // Shows the current-brush badge. A custom brush's thumbnail path comes from string
        // replacement, for example "x/1_item/star_dl.png" becomes
        // "x/2_thumbnail/star_thumb_dl.png". replace changes every match, and
        // BitmapFactory.decodeFile returns null for an unreadable file, which leaves the badge
        // blank.
        brushCurrentLayout.setVisibility(View.VISIBLE);
        if (isCustomBrush) {
            thumbpath = thumbpath.replace("1_item", "2_thumbnail");
            thumbpath = thumbpath.replace("_dl", "_thumb_dl");
            final Bitmap bitmap = BitmapFactory.decodeFile(thumbpath);
            brushCurrentThumb.setImageBitmap(bitmap);
        } else {
            brushCurrentThumb.setImageResource(resourceId);
        }
    }

    public void endBrushMode() {
        // Acts only while the badge is visible. It clears any fade animation left by
        // setVisibilityBrushThumb, hides the badge, drops the thumbnail and returns the decoration
        // view to the paint tool.
        if (brushCurrentLayout.getVisibility() == View.VISIBLE) {
            brushCurrentLayout.setAnimation(null);
            brushCurrentLayout.setVisibility(View.GONE);
            brushCurrentThumb.setImageDrawable(null);
            //ツールペイントに戻す
            mDecorationView.createToolStamp(false, 0, null);
        }
    }

    /**
     * Fades the badge over 100 ms and keeps the end alpha through setFillAfter. It changes only
     * alpha and clickability, not the view's visibility; any value other than VISIBLE fades out.
     */
    public void setVisibilityBrushThumb(int visible) {
        if (brushCurrentLayout != null) {
            final AlphaAnimation anime;
            switch (visible) {
                case View.VISIBLE:
                    anime = new AlphaAnimation(0.0f, 1.0f);
                    brushCurrentLayout.setClickable(true);
                    break;
                default:
                    anime = new AlphaAnimation(1.0f, 0.0f);
                    brushCurrentLayout.setClickable(false);
                    break;
            }
            anime.setDuration(100);
            anime.setFillAfter(true);
            brushCurrentLayout.startAnimation(anime);
        }
    }

    /**
     * シーク処理
     */
    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Mirror of the bar's progress, kept current by onProgressChanged and used by the step
         * buttons as their starting point.
         */
        private int progress;

        public SeekBarChangeListener(int progress) {
            this.progress = progress;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            this.progress = progress;
            // Each progress change pushes the new scale to the decoration view; the null check
            // covers changes that arrive after onDestroyView.
            if (mDecorationView != null) mDecorationView.setBrushScale(getBrushScale());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void changeProgressSmaller() {
            if (progress > 0) {
                // SeekBar.setProgress calls onProgressChanged itself when the value changes, which
                // updates this.progress. The explicit call then sends that new value again with
                // fromUser true. The step stops at 0.
                sBarResize.setProgress(progress - 1);
                onProgressChanged(sBarResize, progress, true);
            }
        }

        public void changeProgressLarger() {
            if (progress < sBarResize.getMax()) {
                // Steps up by one until the bar's maximum of 80 and then does nothing, mirroring
                // the smaller step at 0.
                sBarResize.setProgress(progress + 1);
                onProgressChanged(sBarResize, progress, true);
            }
        }
    }

    /**
     * テキストスタンプの作成
     */
    public void finishInputWordstamp(Resources res, String text,

                                     String fontpath, int langKbn, String thumbpath, int fontcolor, boolean isBrush) {
        //ブラシの場合
        if (isBrush) {
            // For a brush, the decoration view builds a brush tool from the text and font;
            // thumbpath is not used on this path.
            mDecorationView.createToolWordBrush(res, text, fontpath,

                    langKbn, fontcolor);
        }
        else {
            // Otherwise the text, font, language, thumbnail and colour are applied to the existing
            // word tool that openWordStampFragment created.
            mDecorationView.setTextToToolWord(text, fontpath, langKbn, thumbpath, fontcolor);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mRequestQueue != null) {
            // cancelAll(this) cancels only requests tagged with this fragment; the queue itself
            // was already stopped in onPause.
            mRequestQueue.cancelAll(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the palette bitmaps and the displayed image before dropping the view reference.
        // Then view and listener fields are nulled, and the static instance is cleared so
        // getInstance no longer returns a fragment whose view is gone.
        mDecorationView.recycleBitmapPallete(false);
        mDecorationView.setImageDrawable(null);
        mDecorationView = null;
        undoBtn = null;
        redoBtn = null;
        paletteBtn = null;
        filterBtn = null;
        clearBtn = null;
        templateBtn = null;
        hintBtn = null;
        nextBtn = null;
        frameItem = null;
        frameChangePrevBtn = null;
        frameChangeNextBtn = null;

        mPaletteFlipper = null;
        paletteFragment = null;
        mFilterFlipper = null;
        filterFragment = null;

        sBarResize = null;
        sBarLis = null;
        seekSmallBtn = null;
        seekLargeBtn = null;
        undoRedoLayout = null;
        resizeLayout = null;

        fragment = null;
        super.onDestroyView();
    }

    public String getAttachsSaveFilePath() {
        // Forwards to CameraActivity, which decides where the attachments save file lives.
        return ((CameraActivity) getActivity()).getAttachsSaveFilePath();
    }
}
