/*
 * Reads a user sequence value from the legacy properties file user.properties in the app's private
 * files directory, and can delete that file. getUserseq goes through getProperties, which returns
 * null both when the file is absent and when it cannot be read.
 */
package jp.co.dradanor.Snapeee.utility;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/*
 * 下位互換用。端末内のプロパティファイルからユーザー情報を取得する。
 */
public class LowerCompatible {

	/**
	 * Returns null when the file is missing or unreadable, and also when the file loads but has no
	 * "seq" key.
	 */
	public static String getUserseq(Context context){
		Properties pros = getProperties(context);
		if(pros == null)
			return null;
		else
			return pros.getProperty("seq");
	}

	private static Properties getProperties(Context context){

		String filePath = context.getFilesDir() + File.separator + "user.properties";

		Properties pros = new Properties();
        try {
            File file = new File(filePath);
            // ファイルが無い場合はnullを返す
        	if (!file.exists()) {
        		pros = null;
        	}else{
                FileInputStream inStream = new FileInputStream(file);
                pros.load(inStream);
                inStream.close();
        	}
        } catch (Exception e) {
            e.printStackTrace();
            pros = null;
        }
        return pros;
	}

	public static void deleteFile(Context context){
		String filePath = context.getFilesDir() + File.separator + "user.properties";
    	File file = new File(filePath);
    	if (file.exists())
    		file.delete();
	}
}
