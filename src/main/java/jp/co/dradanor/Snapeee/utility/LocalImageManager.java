/*
 * Stores and manages PNG images as files in the app's private internal storage. Each file is named
 * by the caller plus a ".png" suffix that this class adds. The string constants are name prefixes.
 * save, get, changeName, haveImage and both delete methods append the suffix themselves, while
 * deleteTopName and deleteAll work on the raw names returned by fileList.
 */
package jp.co.dradanor.Snapeee.utility;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalImageManager {

    /**
     * ユーザアイコン画像.
     */
    public static final String USER_ICON = "user_icon";
    
    /**
     * ユーザカバー画像.
     */
    public static final String USER_COVER = "user_cover";
    
    /**
     * News画像のアイコン画像.
     */
    public static final String NEWS_ICON = "news_icon_";
    
    /**
     * News画像のコメントスナップ画像.
     */
    public static final String NEWS_COMMENT_SNAP = "news_comment_snap_";
    
    /**
     * 公式カバー画像.
     */
    public static final String OFFICIALCOVER = "officialcover_";
    
    /**
     * カテゴリータグ画像.
     */
    public static final String CATEGORY_TAG = "category_tag_";
    
    /**
     * アカウント画像.
     */
    public static final String ACOUNT = "acount_";
    
    /**
     * フォトデータ種別.
     */
    public static final String PHOTO_DATA_TYPE = "0_";
    
    /**
     * サムネイルデータ種別.
     */
    public static final String THUMB_DATA_TYPE = "1_";
    
    /**
     * アイコンデータ種別.
     */
    public static final String ICON_DATA_TYPE = "2_";
    
    /**
     * その他データ種別.
     */
    public static final String OTHER_DATA_TYPE = "3_";
    
    /**
     * OneTime保存.
     */
    public static final String ONETIME = "onetime_";
    
    /**
     * OneDay保存.
     */
    public static final String ONEDAY = "oneday_";
    
    /**
     * ローカルフォトデータ保存.
     * @param context
     *           コンテキスト
     * @param filename
     *           画像ファイル名
     * @param image
     *           保存画像 
     * @return true to 保存(更新)に成功した
     */
    public static boolean save(Context context, String filename, Bitmap image) {
        boolean saved = false;
        OutputStream out = null;
        try{
            ContextWrapper cw = new ContextWrapper(context);
            // MODE_PRIVATE overwrites an existing file of the same name, so saving under a used
            // name replaces that image.
            out = cw.openFileOutput(filename + ".png", Context.MODE_PRIVATE);
            // PNG is lossless, so the quality of 100 is ignored; compress returns false on failure
            // and that result is returned. A null image throws NullPointerException, which is
            // caught below as a failed save.
            saved = image.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
          
        } catch (IOException e) {
        	saved = false;
            e.printStackTrace();
        } catch (IllegalStateException e) {
        	saved = false;
        	e.printStackTrace();
        } catch (NullPointerException e) {
        	saved = false;
        	e.printStackTrace();
        } finally {
            if (out != null) {
                // Closing again after the close above has no effect and covers exceptions thrown
                // before it.
                try { out.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
        return saved;
    }
    
    /**
     * ローカルフォトデータ取得.
     * @param context
     *           コンテキスト
     * @param imageName
     *           画像ファイル名
     * @return 画像（取得できない場合はnull）
     */
    public static Bitmap get(Context context, String imageName){
        InputStream in = null;
        Bitmap image = null;
        try {
            // A missing file throws FileNotFoundException, which is not logged and leaves the
            // result null; an undecodable file also gives null from decodeStream.
            ContextWrapper cw = new ContextWrapper(context);
            in = cw.openFileInput(imageName + ".png");
            if(in != null) {
                image = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (FileNotFoundException e) {
          // do nothing.
        } catch (NullPointerException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        return image;
    }
    
  /**
   * ローカルフォトデータ ファイル名更新.
   * @param context
   *           コンテキスト
   * @param old
   *           画像ファイル旧ファイル名
   * @param name
   *           画像ファイル新ファイル名
   * @return 常にfalse
   */
  public static boolean changeName(Context context, String old, String name) {
    InputStream in = null;
    OutputStream out = null;
    try {
      ContextWrapper cw = new ContextWrapper(context);
      in = cw.openFileInput(old  + ".png");
      // Opening the new name truncates any existing file with that name; if the old file is
      // missing, its exception comes first and nothing is created.
      out = cw.openFileOutput(name + ".png", Context.MODE_PRIVATE);

      // Copies in 4 KB chunks, then deletes the old file, so the image ends up under the new name
      // only.
      final int DEFAULT_BUFFER_SIZE = 1024 * 4;
      byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
      int size;
      while(-1 != (size = in.read(buffer))) {
        out.write(buffer, 0, size);
      }
      
      // 旧画像削除
      cw.deleteFile(old + ".png");
      
      in.close();
      out.flush();  
      out.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (NullPointerException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (in != null) {
        try { in.close(); } catch (IOException e) { e.printStackTrace(); }
      }
      if (out != null) {
        try { out.close(); } catch (IOException e) { e.printStackTrace(); }
      }
    }
    // Returns false on both success and failure, so the outcome is not reported here; haveImage
    // can check the new name.
    return false;
  }
    
    /**
     * ローカルフォトデータ存在確認.
     * @param context
     *          コンテキスト
     * @param fileName
     *          画像ファイル名
     * @return true=あり, false=なし
     */
    public static boolean haveImage(Context context, String fileName) {
      ContextWrapper cw = new ContextWrapper(context);
      
      boolean findImage = false;
      // Linear scan over every private file name, compared with the suffix added.
      String[] imageNames = cw.fileList();
      for(int i = 0; i < imageNames.length; i++) {
          if(imageNames[i].equals(fileName + ".png")) {
            findImage = true;
              break;
          }
      }
      return findImage;
    }
    
    /**
     * ローカルデータ削除.
     * @param context
     *           コンテキスト。
     * @param imageName
     *           削除する画像ファイル名
     * @return true=削除成功
     */
    public static boolean delete(Context context, String imageName){
            
        ContextWrapper cw = new ContextWrapper(context);
        // deleteFile returns false when no such file exists.
        return cw.deleteFile(imageName + ".png");
    }
    
    /**
     * ローカルデータ削除.
     * @param context
     *           コンテキスト。
     * @param imageNames
     *           削除ファイル名配列
     */
    public static void delete(Context context, String[] imageNames){        
        ContextWrapper cw = new ContextWrapper(context);
        for (int i = 0; i < imageNames.length; i++) {
        	// The result for each file is ignored, so missing names are skipped silently.
        	if(cw.deleteFile(imageNames[i] + ".png")) {
        	}
		}
    }
    
    /**
     * ローカルデータ削除.
     * @param context
     *           コンテキスト。
     * @param fileNameTop
     *           削除ファイル名先頭
     */
    public static void deleteTopName(Context context, String fileNameTop){        
        ContextWrapper cw = new ContextWrapper(context);
        String[] listname = cw.fileList();
        
        for(int i = 0; i < listname.length; i++) {
            // Matches the prefix against full names including the extension, so any private file
            // starting with fileNameTop is deleted, PNG or not.
            if(listname[i].startsWith(fileNameTop)){
                if(cw.deleteFile(listname[i])) {
                  AppLog.i("list", listname[i] + ".png delete success!");
                }
            }
        }
    }
    
    /**
     * ローカルデータ全削除.
     * @param context
     *           コンテキスト。
     */
    public static void deleteAll(Context context){        
        ContextWrapper cw = new ContextWrapper(context);
        String[] listname = cw.fileList();
        
        for(int i = 0; i < listname.length; i++) {
        	// Deletes every file in the app's private file directory, not only images saved by
        	// this class.
        	if(cw.deleteFile(listname[i])) {
        	}
        }
    }
    
}
