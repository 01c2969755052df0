/*
 * Runs a photo flow: capture or gallery pick, then trimming, then optional decoration, then either
 * posting or handing a resized image back to the caller. Intent extras read in onCreate (post
 * mode, return size, start source, trimming and arrange modes) decide which fragments appear and
 * whether the activity ends with RESULT_OK or goes on to post. Callers share the working bitmaps
 * through the getters and setters here, and each stage image is also stored by LocalImageManager
 * under a fixed key so it can be reloaded when the in-memory copy is null. The expected order is
 * setOriginalBitmap, onFinishSnap or onFinishGallery, setResultImageForNext, onFinishTrimming,
 * onFinishDecoration, then onFinishPost or the return. Every setter recycles the bitmap it
 * replaces, so nobody may keep drawing an image once a new one has been set.
 */
package jp.co.dradanor.Snapeee.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.FirstGuideFragmentCameraFinish;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.FirstGuideFragmentColorfuldaysDL;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.SettingIconPopup;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.SettingIdPassPopup;
import jp.co.dradanor.Snapeee.activity.fragment.main.camera.SnapArrangeFragment;
import jp.co.dradanor.Snapeee.activity.fragment.main.camera.SnapFragment;
import jp.co.dradanor.Snapeee.activity.fragment.main.camera.SnapPostFragment;
import jp.co.dradanor.Snapeee.activity.fragment.main.camera.SnapTrimmingFragment;
import jp.co.dradanor.Snapeee.activity.fragment.registlogin.UserCreateFlowFragment;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.service.NotificationViewService;
import jp.co.dradanor.Snapeee.service.SnapPostService;
import jp.co.dradanor.Snapeee.utility.AppAsyncTask;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.LocalImageManager;
import jp.co.dradanor.Snapeee.utility.PhotoSaver;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.ProgressAsyncTask;
import jp.co.dradanor.Snapeee.utility.Utils;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapManager;

/**
 * スナップアプリ  共通activity
 *
 */
public class CameraActivity extends AppActivity {

    /**
     * POST and SETTING are the values of postType, read from the POST_MODE extra;
     * onFinishDecoration treats any value other than POST as setting mode.
     */
    public static final int POST = 0;
    public static final int SETTING = 1;
    /**
     * trimmingType values passed to SnapTrimmingFragment; SETTING together with SQUARE_ONLY or
     * OFFICIALCOVER also chooses the analytics label.
     */
    public static final int FULL = 21;
    public static final int OFFICIALCOVER = 22;
    public static final int SQUARE_ONLY = 20;
    /**
     * arrangeType values: only DECORATION leads to the arrange screen, and any other value returns
     * the image right after trimming.
     */
    public static final int TRIMMING_ONLY = 30;
    public static final int DECORATION = 31;
    /**
     * sizeType values that pick the target width in makeSettingDecorationImage: half the window
     * width for THUMBNAIL_SIZE, a third for ICON_SIZE, and the full width for anything else.
     */
    public static final int FULL_SIZE = 42;
    public static final int THUMBNAIL_SIZE = 41;
    public static final int ICON_SIZE = 40;
    /**
     * startType values: CAMERA adds the capture fragment, and any other value opens the system
     * image picker instead.
     */
    public static final int CAMERA = 10;
    public static final int GALLERY = 11;
    /**
     * Key for the copy of the original photo written during state save; it is kept apart from
     * "original_image", which the normal flow uses.
     */
    private static final String SAVE_PHOTO = "onetime_PHOTO";
    private static final String SAVE_SIZEKBN = "sizeKbn";

    /**
     * These strings serve both as intent extra names and as Bundle keys in onSaveInstanceState and
     * onRestoreInstanceState.
     */
    public static final String POST_MODE = "post";
    public static final String RETURN_SIZE = "returnSize";
    public static final String START_MODE = "start";

    public static final String TRIMMING_MODE = "trimming";
    public static final String ARRANGE_MODE = "arrange";
    /**
     * Begins with a separator so it can be appended straight to the files directory path in
     * getAttachsSaveFilePath.
     */
    public static final String ATTACHS_FILENAME = File.separator + ".attachs.dat";
    /**
     * Preference key holding the last post time in milliseconds, written by onFinishPost and read
     * by isTodayPosted.
     */
    public static final String PRE_SNAPPOST_LASTTIME = "pre_cameraActivity_snapPostLastTime";
    public static final String EVENT_POST_TAGSEQ = "eventPost";
    public static final String PRE_SHOW_FIRST_GUIDE = "pre_CameraActivity_showGuide";

    /**
     * Becomes true when the background save in setOriginalBitmap reports its result; until then
     * getOriginalBitmap waits before reading the file.
     */
    private boolean mIsOriginalSaved = false;
    private Bitmap mOriginalBitmap = null;
    /**
     * Null means nothing is held in memory; the getter can then reload it from the
     * "trimming_image" file.
     */
    private Bitmap trimmedImage = null;

    private Bitmap effectedImage = null;

    private Bitmap mDecorationViewBitmap = null;

    private int postType;
    private int sizeType;
    private int startType;
    private int trimmingType;
    private int arrangeType;
    private String eventTagseq;

    /**
     * Set through setSizekbn, passed to SnapArrangeFragment, and kept across state save and
     * restore.
     */
    private int sizeKbn;

    public static final int REQUEST_CODE_CAMERA = 100;
    public static final int REQUEST_CODE_GALLERY = 101;

    /**
     * Reloads from the "effected_image" file only when asked to and nothing is held; the result
     * stays null when no stored file can be read.
     */
    public Bitmap getEffectedBitmap(boolean loadFromFileIfNull){
        if(loadFromFileIfNull && this.effectedImage==null){
            this.effectedImage = loadAsMutable("effected_image");
        }
        return this.effectedImage;
    }
    /**
     * Returns an editable ARGB_8888 copy of the stored image so callers can draw on it; the
     * decoded source is recycled right after copying, and null comes back when nothing is stored.
     */
    private Bitmap loadAsMutable(String path) {
        Bitmap tmp = LocalImageManager.get(getApplicationContext(), path);
        Bitmap mutable = null;
        if(tmp!=null) {
            mutable = tmp.copy(Bitmap.Config.ARGB_8888, true);
            tmp.recycle();
            System.gc();
        }
        return mutable;
    }
    /**
     * Recycles the previous image before taking the new one. With deletefile true the stored file
     * is removed too, so getEffectedBitmap(true) yields null until setTrimmedImageForNext stores a
     * new one.
     */
    public void setEffectedBitmap(Bitmap effectedImage,boolean deletefile) {
        if(this.effectedImage!=null){
            if(!this.effectedImage.isRecycled()){
                this.effectedImage.recycle();
            }
            this.effectedImage = null;
            System.gc();
        }
        if(deletefile) {
            LocalImageManager.delete(getApplicationContext(), "effected_image");
        }
        this.effectedImage = effectedImage;
    }

    /**
     * Unlike the effected image, a reloaded trimmed image is returned as decoded, with no mutable
     * copy made.
     */
    public Bitmap getTrimmedBitmap(boolean loadFromFileIfNull){
        if(loadFromFileIfNull && this.trimmedImage==null){
            this.trimmedImage = LocalImageManager.get(getApplicationContext(), "trimming_image");
        }
        return this.trimmedImage;
    }
    public void setTrimmedBitmap(Bitmap trimmedImage,boolean deletefile){
        if(this.trimmedImage!=null){
            if(!this.trimmedImage.isRecycled()){
                this.trimmedImage.recycle();
            }
            this.trimmedImage = null;
        }
        if(deletefile) {
            LocalImageManager.delete(getApplicationContext(), "trimming_image");
        }
        this.trimmedImage = trimmedImage;
    }

    public Bitmap getDecorationViewBitmap() {
        return mDecorationViewBitmap;
    }

    /**
     * The activity takes ownership of the given bitmap and recycles the one it held; passing null
     * just releases it, as onDestroy and the post paths do.
     */
    public void setDecorationViewBitmap(Bitmap bitmap) {
    	if(mDecorationViewBitmap != null) {
    		if(!mDecorationViewBitmap.isRecycled()) {
        		mDecorationViewBitmap.recycle();
        	}
    		mDecorationViewBitmap = null;
    	}
    	mDecorationViewBitmap = bitmap;
    }

    /**
     * Recycles the old original, keeps the new one, and writes it to "original_image" on a
     * ProgressAsyncTask. Passing null only releases the current bitmap and starts no save.
     */
    public void setOriginalBitmap(Bitmap photo){
        if(mOriginalBitmap!=null){
        	if(!mOriginalBitmap.isRecycled()) {
        		mOriginalBitmap.recycle();
        	}
            mOriginalBitmap=null;
        }
        mOriginalBitmap = photo;
        if(mOriginalBitmap!=null) {
            ProgressAsyncTask<Boolean> task = new ProgressAsyncTask<Boolean>(this){
            	@Override
            	protected Boolean doInBackgroundTask() {
                    return LocalImageManager.save(getApplicationContext(),
                    		"original_image", mOriginalBitmap);
            	}
            	@Override
            	protected void onTaskResult(Boolean result) {
            			mIsOriginalSaved = true;
            	}
            	@Override
            	protected void onCancelTaskResult(Boolean result) {
            	}
            };
            // The progress indicator is shown unless the trimming guide preference reads true.
            task.mShowProgress = !PreferenceUtil.readBoolean(this, "pre_SnapTrimmingFragment_showGuide");
            task.run();
        }
    }

    /**
     * With nothing in memory and the background save not yet reported, this sleeps two seconds on
     * the calling thread before reading "original_image"; it returns null if no file is there.
     */
    public Bitmap getOriginalBitmap(){
    	if(mOriginalBitmap == null) {
    		if(!mIsOriginalSaved) {
    			try {
    				Thread.sleep(2000);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    		}
            mOriginalBitmap =  LocalImageManager.get(getApplicationContext(), "original_image");
    	}
        return mOriginalBitmap;
    }

    /**
     * Clears both in-memory images without deleting their files, then stores the same trimmed
     * image under both keys, so the decoration stage starts with the effected image equal to the
     * trimmed one and loads each on demand.
     */
    protected void setTrimmedImageForNext(Bitmap trimmed){
        setTrimmedBitmap(null,false);
        setEffectedBitmap(null,false);

        LocalImageManager.save(getApplicationContext(), "trimming_image", trimmed);
        LocalImageManager.save(getApplicationContext(), "effected_image", trimmed);
    }

    /**
     * Setting mode: removes the stored original and trimmed files, then hands a copy resized for
     * sizeType to BitmapManager, where it is read once the activity has returned.
     */
    protected void setSettingImageForNext(Bitmap bitmap){
        LocalImageManager.delete(getApplicationContext(), "original_image");
        LocalImageManager.delete(getApplicationContext(), "trimming_image");
        BitmapManager.setSettingImage(makeSettingDecorationImage(getApplicationContext(), bitmap, sizeType));
    }

    /**
     * Scales the photo by one factor so its width matches the target width, and the height
     * follows. Example: with a window width of 720, ICON_SIZE gives a target of 240, so a 1080 by
     * 1080 photo is scaled by 240/1080, about 0.222, to 240 by 240.
     */
    private Bitmap makeSettingDecorationImage(final Context context,Bitmap photo,final int type){

    	float magnification = 1;
        switch(type){
            case THUMBNAIL_SIZE:
                magnification = App.WINDOW_WIDTH / 2f;
                break;
            case ICON_SIZE:
                magnification = App.WINDOW_WIDTH / 3f;
                break;
            default:
                magnification = App.WINDOW_WIDTH;
                break;
        }

        int cutSizeWidth = photo.getWidth();
        int cutSizeHeight = photo.getHeight();

        Matrix photoMatrix = new Matrix();

        // exp of log returns its argument, so sc is simply target width divided by photo width.
        float sc = (float) Math.exp(Math.log(magnification / cutSizeWidth));
        photoMatrix.postScale(sc, sc);

        Bitmap resizeImage = Bitmap.createBitmap(photo,
                0, 0, cutSizeWidth, cutSizeHeight, photoMatrix,true);

        return resizeImage;
    }

    public void setSizekbn(int sizekbn) {
        sizeKbn = sizekbn;
    }

    /**
     * Path inside the app's private files directory; onCreate and onDestroy both delete this file,
     * so attachment data does not carry over between sessions.
     */
    public String getAttachsSaveFilePath() {
        return getApplicationContext().getFilesDir()+ATTACHS_FILENAME;
    }

    /**
     * Does nothing while finishing or when given null. With isSave, Back pops the fragment again.
     * commitAllowingStateLoss lets the add go ahead even after state has been saved, for example
     * from a result callback, but such a transaction can be missing after a restore.
     */
    public void addFragment(final Fragment fragment,boolean isSave){
        if(isFinishing()) return;
        if(fragment==null) return;

        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        if(isSave) {
            ft.addToBackStack(null);
        }
        ft.add(R.id.content, fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Always adds a back stack entry, so Back returns to the previous stage.
     */
    public void replaceFragment(final Fragment fragment){
        if(isFinishing()) return;
        if(fragment==null) return;
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Clears leftovers from earlier sessions (attachment file, saved title and hashtags), turns
     * off notification display until onDestroy, reads the mode extras, and then starts either the
     * camera fragment or the gallery picker.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_main);

        this.getSupportActionBar().setLogo();

        //以前の添付情報を削除
        new File(getAttachsSaveFilePath()).delete();

        //通知の非表示処理
        NotificationViewService.forceClose(getApplicationContext());
        NotificationViewService.setDisable(true);

        //前回のDraft削除
		PreferenceUtil.delete(getApplicationContext(), "save_snapTitle");
		PreferenceUtil.delete(getApplicationContext(), "save_hashtags");

        // The empty listener makes the overlay consume taps, so the screen beneath does not react
        // while a tutorial is shown.
        final View tutorialLayout = findViewById(R.id.tutorialLayout);
        tutorialLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        tutorialLayout.setVisibility(View.GONE);

        // A zero-length animation sets alpha to 0 at once, so the first showTutorial fades in from
        // fully transparent.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(tutorialLayout, "alpha", 0f);
        ObjectAnimator animator1 = objectAnimator.setDuration(0);

        animator1.start();

        Intent intent = getIntent();

        // Defaults when extras are missing: post mode, full size, camera start, FULL trimming and
        // DECORATION arranging.
        postType = intent.getIntExtra(POST_MODE, POST);
        sizeType = intent.getIntExtra(RETURN_SIZE, FULL_SIZE);
        startType = intent.getIntExtra(START_MODE, CAMERA);

        trimmingType = intent.getIntExtra(TRIMMING_MODE, FULL);
        arrangeType = intent.getIntExtra(ARRANGE_MODE, DECORATION);
        // Null when the extra is absent; it is passed on unchanged to SnapPostFragment.
        eventTagseq = intent.getStringExtra(EVENT_POST_TAGSEQ);

        if(startType==CAMERA) {
            addFragment(new SnapFragment(),false);
        }else{
            // No fragment is added on this path; the content area stays empty until
            // onActivityResult adds the trimming fragment, and cancelling the picker finishes the
            // activity.
            Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
            gallery.setType("image/*");
            startActivityForResult(gallery, REQUEST_CODE_GALLERY);
        }

        // Runs on every create; copyAssetFileToAppFolder skips fonts that already exist.
        startCopyFont();
    }

    /**
     * Restores the mode fields and sizeKbn from the Bundle. If getOriginalBitmap finds nothing,
     * the photo written under SAVE_PHOTO is loaded; in a new instance the save flag is false, so
     * that getOriginalBitmap call first sleeps two seconds.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        postType = savedInstanceState.getInt(POST_MODE);
        sizeType = savedInstanceState.getInt(RETURN_SIZE);
        startType = savedInstanceState.getInt(START_MODE);
        trimmingType = savedInstanceState.getInt(TRIMMING_MODE);
        arrangeType = savedInstanceState.getInt(ARRANGE_MODE);

        // setOriginalBitmap also saves the restored image under "original_image" in the
        // background.
        if(getOriginalBitmap()==null){
            setOriginalBitmap( LocalImageManager.get(getApplicationContext(), SAVE_PHOTO));
        }
        sizeKbn = savedInstanceState.getInt(SAVE_SIZEKBN);
    }

    /**
     * Mode fields and sizeKbn go into the Bundle, while the original bitmap is written to a file
     * under SAVE_PHOTO on an AppAsyncTask.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(POST_MODE, postType);
        outState.putInt(RETURN_SIZE, sizeType);
        outState.putInt(START_MODE, startType);
        outState.putInt(TRIMMING_MODE, trimmingType);
        outState.putInt(ARRANGE_MODE, arrangeType);
        if(getOriginalBitmap()!=null){
            //src photo
            new AppAsyncTask<Integer,Void,Boolean>() {
                @Override
                protected Boolean doInBackground(Integer... params) {
                    LocalImageManager.save(getApplicationContext(),
                            SAVE_PHOTO, getOriginalBitmap());
                    return null;
                }
            }.run();
        }
        outState.putInt(SAVE_SIZEKBN,sizeKbn);
    }
    /**
     * Turns notification display back on, which onCreate turned off, before releasing images and
     * files.
     */
    @Override
    protected void onDestroy() {
        NotificationViewService.setDisable(false);

        // All held bitmaps are recycled here. The true flags also delete the stored trimming and effected files.
        setOriginalBitmap(null);
        setTrimmedBitmap(null, true);
        setEffectedBitmap(null, true);
        setDecorationViewBitmap(null);

        //添付情報に関する圧縮ファイルを削除
        new File(getAttachsSaveFilePath()).delete();

        super.onDestroy();
    }

    /**
     * Only the gallery request is handled. The image is decoded twice: the first pass reads bounds
     * only, to pick a sample size, and the second decodes the pixels.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                if (resultCode == RESULT_OK) {
                    try {
                        InputStream is = getContentResolver().openInputStream(
                                data.getData());
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        options.inDither = true;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        BitmapFactory.decodeStream(is, null, options);
                        float photoW = options.outWidth;
                        float photoH = options.outHeight;

                        // scale is the shorter side divided by the window width, truncated.
                        // Example: a 3000 by 4000 photo with a window width of 720 gives 3000/720
                        // = 4.16, so 4, and decoding yields about 750 by 1000. A side shorter than
                        // the window gives 0, which BitmapFactory treats as 1.
                        int scale = 1;

                        if(photoW < photoH){
                            scale = (int)(photoW/App.WINDOW_WIDTH);
                        }else{
                            scale = (int)(photoH/App.WINDOW_WIDTH);
                        }
                        is.close();
                        options.inJustDecodeBounds = false;
                        options.inSampleSize=scale;

                        is = getContentResolver().openInputStream(
                                data.getData());
                        Bitmap image = BitmapFactory.decodeStream(is, null, options);
                        is.close();

                        // Rotation is best effort: the file path comes from the MediaStore DATA
                        // column, and if the query, the path or the EXIF read fails, the exception
                        // is caught and the unrotated image is used.
                        Cursor c = null;
                        try {
                            ContentResolver cr = getContentResolver();
                            String[] str = {MediaStore.Images.Media.DATA};
                            c = cr.query(data.getData(), str, null, null, null);
                            c.moveToFirst();
                            String fileName = c.getString(0);
                            if(Utils.isEmpty(fileName)){
                                throw new NullPointerException();
                            }
                            ExifInterface exif = new ExifInterface(c.getString(0));
                            String val = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                            int r = 0;
                            // EXIF orientation 6, 8 and 3 map to clockwise turns of 90, 270 and
                            // 180 degrees; 1 and any other value leave 0. A missing tag makes val
                            // null, and the resulting exception skips rotation.
                            if(val.equalsIgnoreCase("6")){
                                r = 90;
                            }else if(val.equalsIgnoreCase("1")){
                                r = 0;
                            }else if(val.equalsIgnoreCase("8")){
                                r = 270;
                            }else if(val.equalsIgnoreCase("3")){
                                r = 180;
                            }

                            Matrix mat = new Matrix();
                            mat.postRotate(r);
                            image = Bitmap.createBitmap(image,
                                    0,0,image.getWidth(),image.getHeight(),mat,true);
                        }catch(Exception e){
                            e.printStackTrace();
                        } finally {
                            if (c != null) c.close();
                        }
                        // Reached only when decoding succeeded; otherwise the outer catch finishes
                        // the activity only if it was started in gallery mode.
                        setOriginalBitmap(image);
                        onFinishGallery();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (startType == GALLERY) finish();
                    }
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Replaces the camera fragment with trimming, so Back returns to the camera; it passes false
     * where the gallery path passes true.
     */
    public void onFinishSnap(){
        replaceFragment(SnapTrimmingFragment.newInstance(getApplicationContext(), trimmingType,false));

        analytics(true);
    }
    /**
     * Adds the trimming fragment without a back stack entry, since on the gallery path no fragment
     * sits beneath it.
     */
    public void onFinishGallery(){
        SnapTrimmingFragment trimmingFragment = SnapTrimmingFragment.newInstance(getApplicationContext(), trimmingType, true);
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.content, trimmingFragment);
        ft.commitAllowingStateLoss();

        analytics(false);
    }

    /**
     * Picks the event label from postType and trimmingType: one label for SETTING with
     * SQUARE_ONLY, another for SETTING with OFFICIALCOVER, and a posting label in every other
     * case.
     */
    private void analytics(boolean isSnapshot) {
        String contentName;

        if (postType == SETTING && trimmingType == SQUARE_ONLY) {
            contentName = "アイコン画像設定";
        } else if (postType == SETTING && trimmingType == OFFICIALCOVER) {
            contentName = "カバー画像設定";
        } else {
            contentName = "投稿系";
        }

        GoogleAnalyticsUtil.sendEvent("写真撮影orギャラリー選択", contentName, isSnapshot ? "写真撮影" : "ギャラリー選択", 0L);
    }

    /**
     * DECORATION opens the arrange fragment with sizeKbn; any other mode finishes with RESULT_OK,
     * so setResultImageForNext must already have handed the image to BitmapManager.
     */
    public void onFinishTrimming(){
        if(arrangeType==DECORATION){
            replaceFragment(SnapArrangeFragment.newInstance(getApplicationContext(), sizeKbn));
        }else {
            activityFinishReturnImage();
        }
    }

    /**
     * In decoration mode the trimmed image is stored for the arrange stage; otherwise it becomes
     * the resized setting image.
     */
    public void setResultImageForNext(Bitmap trimmed){
        if(arrangeType==DECORATION){
            setTrimmedImageForNext(trimmed);
        }else {
            setSettingImageForNext(trimmed);
        }
    }

    /**
     * In POST mode the decorated bitmap is stored as "post_image" before moving on; business users
     * must confirm in a dialog first, and on that path the post is sent to SnapPostService right
     * away rather than opening the post fragment. In setting mode the fragment is removed, the
     * decorated bitmap is resized for the caller, and the activity returns.
     */
    public void onFinishDecoration(final Fragment fragment){
        if(postType == POST){

            //メディア形式ユーザに警告
            if(HostUser.IS_BUSINESSUSER||HostUser.IS_BUSINESSTEST){

                final MainDialog dialog = MainDialog.create(getApplicationContext(), R.string.check,
                        R.string.image_post_businessuser, R.string.btn_yes, R.string.cancel);

                dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
                    public void onClickDialogBtn(final int buttonNum) {
                        // 100 is the only button number acted on; any other choice leaves the
                        // screen as it is.
                        if(buttonNum==100){
	                        PhotoSaver.save(
	                                CameraActivity.this.getApplicationContext(),
	                                getDecorationViewBitmap());

	                        LocalImageManager.save(getApplicationContext(),
	                        		"post_image", getDecorationViewBitmap());
	                        // Released once saved, because the service is given the "post_image"
	                        // key rather than the bitmap itself.
	                        setDecorationViewBitmap(null);

			                String keys[] = new String[1];
			                String values[] = new String[1];

		                    keys[0] = "userseq";
		                    values[0] = HostUser.USERSEQ;

		                    Intent intent = new Intent(getApplicationContext(), SnapPostService.class);

		                    intent.putExtra("save_params_key", keys);
		                    intent.putExtra("save_params_value", values);
		                    intent.putExtra("save_imagePath", "post_image");
		                    startService(intent);

	                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	                        ft.remove(fragment);
	                        ft.commit();
	                        onFinishPost();
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), null);

            }else{

                ProgressAsyncTask<Boolean> task = new ProgressAsyncTask<Boolean>(this){

                    @Override
                    protected Boolean doInBackgroundTask() {
                    	// Tries one more save if the first returns false; if both fail, an error
                    	// event is sent and the post screen still opens.
                    	Boolean result = LocalImageManager.save(getApplicationContext(),
                    			"post_image", getDecorationViewBitmap());
                    	if(!result) {
                    		result = LocalImageManager.save(getApplicationContext(),
                        			"post_image", getDecorationViewBitmap());
                    	}
						return result;
                    }
                    @Override
                    protected void onTaskResult(final Boolean result) {

                    	if(!result) {
                    		GoogleAnalyticsUtil.sendEvent("Error", "SnapPostFragment", "newInstance", 0L);
                    	}

                        replaceFragment(SnapPostFragment.newInstance(CameraActivity.this.getApplicationContext(), eventTagseq));
                    }
                    @Override
                    protected void onCancelTaskResult(Boolean result) {}
                };
                task.run();
            }

        }else{
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commit();
            setSettingImageForNext( getDecorationViewBitmap());
            activityFinishReturnImage();
        }
    }
    /**
     * Deletes the intermediate files, then shows one of: a first guide dialog (the variant depends
     * on whether the account was created today and nothing was posted today), the id/password
     * popup, the icon popup, or a return to HostActivity. isTodayPosted is checked before the new
     * post time is written, so only earlier posts count.
     */
    public void onFinishPost(){
        LocalImageManager.delete(getApplicationContext(), "original_image");
        LocalImageManager.delete(getApplicationContext(), "trimming_image");

        if(PreferenceUtil.readBoolean(getApplicationContext(), CameraActivity.PRE_SHOW_FIRST_GUIDE)) {
            if(UserCreateFlowFragment.isAccountCreatedDay(getApplicationContext()) && !isTodayPosted(getApplicationContext())) {
                new FirstGuideFragmentColorfuldaysDL().show(getSupportFragmentManager(), null);
            } else {
                new FirstGuideFragmentCameraFinish().show(getSupportFragmentManager(), null);
            }
        } else {
            if(HostUser.isSnapeeeAccount() && HostUser.IS_EMPTY_PASSWORD) {
                SettingIdPassPopup setIdPassPopup = SettingIdPassPopup.newInstance(true);
                setIdPassPopup.show(getSupportFragmentManager(), null);
            } else {
                if(HostUser.USER_IMAGE_URL==null || HostUser.USER_IMAGE_URL.length()==0) {
                    SettingIconPopup setIconPopup = new SettingIconPopup();
                    setIconPopup.show(getSupportFragmentManager(), null);
                } else {
                    // CLEAR_TOP with SINGLE_TOP brings an existing HostActivity forward and closes
                    // the activities above it, this one included.
                    Intent topIntent = new Intent(getApplicationContext(), HostActivity.class);
                    topIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    topIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(topIntent);
                }
            }
        }

        //投稿最終時間を設定する
        PreferenceUtil.write(getApplicationContext(), PRE_SNAPPOST_LASTTIME, System.currentTimeMillis());
    }

    /**
     * Same follow-up as the non-guide branch of onFinishPost, but it shows a saved toast and
     * records no post time.
     */
    public void onFinishSave(){
        LocalImageManager.delete(getApplicationContext(), "original_image");
        LocalImageManager.delete(getApplicationContext(), "trimming_image");

        //保存しました
        AppToast.makeText(getApplicationContext(), R.string.save_success).show();

        if(HostUser.isSnapeeeAccount() && HostUser.IS_EMPTY_PASSWORD) {
            SettingIdPassPopup setIdPassPopup = SettingIdPassPopup.newInstance(true);
            setIdPassPopup.show(getSupportFragmentManager(), null);
        } else {
            if(HostUser.USER_IMAGE_URL==null || HostUser.USER_IMAGE_URL.length()==0) {
                SettingIconPopup setIconPopup = new SettingIconPopup();
                setIconPopup.show(getSupportFragmentManager(), null);
            } else {
                Intent topIntent = new Intent(getApplicationContext(), HostActivity.class);
                topIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                topIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(topIntent);
            }
        }
    }

    /**
     * Sends no data with the result; the image travels through BitmapManager.
     */
    private void activityFinishReturnImage(){
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Copies the bundled fonts into the private files directory on a background task.
     */
    protected void startCopyFont() {

        new AppAsyncTask<Integer, Void, Void>() {

            @Override
            protected Void doInBackground(Integer... params) {

                Context context = getApplicationContext();
                Resources resources = CameraActivity.this.getResources();

                copyAssetFileToAppFolder(context, resources, "fonts", "chunkfive.otf");
                copyAssetFileToAppFolder(context, resources, "fonts", "lobster.otf");
                copyAssetFileToAppFolder(context, resources, "fonts", "dancingscript.ttf");
                copyAssetFileToAppFolder(context, resources, "fonts", "fui.ttf");

                copyAssetFileToAppFolder(context, resources, "fonts", "mplus-bold.ttf");
                return null;
            }
        }.run();
    }

    /**
     * Copies assets/folder/name to the files directory under the same name in 1 KB chunks. Returns
     * true when the file already existed or the copy completed, and false after any exception.
     */
    public boolean copyAssetFileToAppFolder(Context context, Resources resources, String assetFileFolder, String assetFileName) {
        boolean result = false;
        InputStream is = null;
        OutputStream os = null;
        try {
        	File dstFile = new File(context.getFilesDir().getAbsolutePath() + File.separator + assetFileName);
        	if(!dstFile.exists()) {
	            is = resources.getAssets().open(assetFileFolder + File.separator + assetFileName);
	            os = new FileOutputStream(dstFile);
	            byte[] buf = new byte[1024];
	            int len;
	            // read returns -1 at end of stream; the loop also stops on 0.
	            while ((len = is.read(buf)) > 0) {
	                os.write(buf, 0, len);
	            }
	            is.close();
	            os.close();
        	}
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes any stream still open when an exception skipped the closes above; errors
            // raised while closing are ignored.
            try { if (is != null) is.close(); } catch (Exception e) { }
            try { if (os != null) os.close(); } catch (Exception e) { }
        }
        return result;
    }

    public void showTutorial(final Fragment tutorialFragment) {
        showTutorial(tutorialFragment, true);
    }

    /**
     * Makes the overlay visible and clickable, fades its alpha from 0 to 1 over 300 ms, or at once
     * when animation is false, then adds the fragment inside the overlay.
     */
    public void showTutorial(final Fragment tutorialFragment, boolean animation) {
        final View tutorialLayout = findViewById(R.id.tutorialLayout);

        tutorialLayout.setClickable(true);
        tutorialLayout.setVisibility(View.VISIBLE);

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(tutorialLayout, "alpha", 0f, 1f);
        ObjectAnimator animator1;
        if(animation) {
        	animator1 = objectAnimator.setDuration(300);
        } else {
        	animator1 = objectAnimator.setDuration(0);
        }

        animator1.start();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.tutorialLayout, tutorialFragment);
        ft.commitAllowingStateLoss();
    }
    /**
     * Fades the overlay out over 300 ms; on end or on cancel it is hidden and made unclickable, so
     * taps reach the screen beneath again.
     */
    public void hideTutorial() {
        final View tutorialLayout = findViewById(R.id.tutorialLayout);

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(tutorialLayout, "alpha", 1f, 0f);
        objectAnimator.setDuration(300);
        objectAnimator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                tutorialLayout.setVisibility(View.GONE);
                tutorialLayout.setClickable(false);
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                tutorialLayout.setVisibility(View.GONE);
                tutorialLayout.setClickable(false);
            }
        });
        objectAnimator.start();
    }
    /**
     * Compares the stored post time with now by year, month and day in the device's default time
     * zone, and returns false when the stored value is -1. Example: a post at 23:50 checked at
     * 00:10 the next day gives false.
     */
    public static boolean isTodayPosted(final Context context) {
        boolean isPosted = false;
        long createdTime = PreferenceUtil.readLong(context, PRE_SNAPPOST_LASTTIME);
        if(createdTime!=-1) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(createdTime);

            int createdYear = cal.get(Calendar.YEAR);
            int createdMonth = cal.get(Calendar.MONTH);
            int createdDay = cal.get(Calendar.DAY_OF_MONTH);

            cal.setTimeInMillis(System.currentTimeMillis());
            if (createdYear == cal.get(Calendar.YEAR)
                    && createdMonth == cal.get(Calendar.MONTH)
                    && createdDay == cal.get(Calendar.DATE)
                    ) {
                isPosted = true;
            }
        }
        return isPosted;
    }

}
