/*
 * Loads photo template definitions (SnapeeTemplate) from three sources and parses each one with
 * Gson. The sources are the bundled assets under template/<size_kbn>, the item folders downloaded
 * to external storage, and a JSON array cached in preferences. Bundled templates are hidden by a
 * per-name boolean preference. Downloaded ones are hidden by renaming the item's 3_photocode
 * folder to 3_photocode_Hide, which changeRenameSDcardItemFolder toggles and isVisible checks. The
 * delivered list leaves out names the caller already has and marks the rest as recommended.
 */
package jp.co.dradanor.Snapeee.utility;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.co.dradanor.Snapeee.decoration.Attach.SnapeeTemplate;

public class PhotocodeUtil {
    /**
     * Preference key that holds the delivered template JSON array read by getDeliveryTemplates.
     */
    public static final String PRE_INITIALIZE_PHOTOCODE = "pre_initialize_photocode";	//フォトコードJSONキャッシュ用キー
   /**
    * Name of the template JSON file inside each downloaded item's size folder.
    */
   public static final String PHOTOCODE_DLTMP_NAME = "item_manage.tpl";
    // 事前DLのテンプレートを取得（非表示のものを除く）
    public static ArrayList<SnapeeTemplate> getPreTemplates(Context c, int size_kbn) {
        // Passing false means a template whose hide preference is true is left out.
        return getPreTemplates(c, size_kbn, false);
    }

    // 事前DLのテンプレートを取得
    public static ArrayList<SnapeeTemplate> getPreTemplates(Context c, int size_kbn, boolean isAll) {
        ArrayList<SnapeeTemplate> defTemps = new ArrayList<SnapeeTemplate>();

        AssetManager as = c.getAssets();
        String[] str = null;

        try {
            // Asset folders are split by size class, so size_kbn 1 lists template/1; if listing
            // fails, str stays null.
            str = as.list("template/" + String.valueOf(size_kbn));
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        for (String s : str) {
            InputStream is = null;
            try {
                is = as.open("template/" + String.valueOf(size_kbn) + "/" + s);
                // The two-argument getTemplate leaves isDownload, folderName and path unset, which
                // is how bundled templates differ from downloaded ones.
                SnapeeTemplate temp = getTemplate(is, s);
                // The hide flag is stored per template name, e.g. "Photocode_hide_" followed by
                // template_nm.
                if (isAll || !PreferenceUtil.readBoolean(c, "Photocode_hide_" + temp.template_nm)) {
                    defTemps.add(temp);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return defTemps;
    }


    // ダウンロードしたテンプレートを取得（表示中のもののみ）
    public static ArrayList<SnapeeTemplate> getDlTemplates(int size_kbn) {
        return getDlTemplates(size_kbn, false);
    }

    // ダウンロードしたテンプレートを取得
    public static ArrayList<SnapeeTemplate> getDlTemplates(int size_kbn, boolean isAll) {
        // Stays null when the package folder is absent or cannot be listed, so callers get null
        // there and an empty list only when the folder exists but no item yields a template.
        ArrayList<SnapeeTemplate> dlTemps = null;

        final File SDFile = Environment.getExternalStorageDirectory();

        String[] subFileName = SDFile.list();

        boolean hasDLItemFlg = false;

        if (subFileName != null) {
            for (int i = 0; i < subFileName.length; i++) {
                if (subFileName[i].equals("jp.co.dradanor.Snapeee")) {
                    hasDLItemFlg = true;
                }
            }
        }

        if (hasDLItemFlg) {
            File SDFoldar = new File(SDFile.getPath() + File.separator + "jp.co.dradanor.Snapeee" + File.separator);

            String[] itemName = SDFoldar.list();

            if (itemName != null) {
                dlTemps = new ArrayList<SnapeeTemplate>();
                // Items are visited from the last name list() returned to the first, so the result
                // is in the reverse of the listing order.
                for (int j = itemName.length - 1; j >= 0; j--) {
                    InputStream is = null;
                    String path;

                    // The layout is
                    // <root>/jp.co.dradanor.Snapeee/<item>/<item>/3_photocode/<size_kbn>/item_manage.tpl.
                    // A hidden item keeps the same layout under 3_photocode_Hide.
                    if (!isAll) {
                        // Only the visible folder is looked at, so hidden items drop out.
                        path = SDFoldar.getPath() + File.separator + itemName[j] + File.separator + itemName[j] + File.separator + "3_photocode" + File.separator + String.valueOf(size_kbn) + File.separator;
                    } else {
                        // With isAll, the item folder is scanned for either the visible or the
                        // hidden photocode folder.
                        path = SDFoldar.getPath() + File.separator + itemName[j] + File.separator + itemName[j] + File.separator;

                        File parentFile = new File(path);

                        String[] fileNames = parentFile.list();
                        // A null listing means the entry is not a readable directory, so that item
                        // is skipped.
                        if (fileNames == null) {
                            continue;
                        }
                        for (String name : fileNames) {
                            if (name.equals("3_photocode") || name.equals("3_photocode_Hide")) {
                                path = path + name + File.separator + String.valueOf(size_kbn) + File.separator;
                            }
                        }
                    }

                    // Items with no template for this size class are skipped without error.
                    File file = new File(path + PHOTOCODE_DLTMP_NAME);

                    if (file.exists()) {
                        try {
                            is = new FileInputStream(path + PHOTOCODE_DLTMP_NAME);
                            // Passing the path marks the result as downloaded and records the item
                            // folder name.
                            SnapeeTemplate temp = getTemplate(is, itemName[j], path);

                            // getTemplate returns null for malformed JSON, so such items are
                            // dropped.
                            if (temp != null) {
                                dlTemps.add(temp);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
        return dlTemps;
    }

    /**
     * 配信JSONを取得
     */
    public static List<SnapeeTemplate> getDeliveryTemplates(Context pContext, ArrayList<String> hasTemplateNames) {
        // Parses the cached array and drops every template whose name is in hasTemplateNames.
        String jsonStr = PreferenceUtil.read(pContext, PRE_INITIALIZE_PHOTOCODE);

        return getTemplates(jsonStr, hasTemplateNames);
    }

    public static SnapeeTemplate getTemplate(InputStream is, String fileName) {
        return getTemplate(is, fileName, null);
    }

    /**
     * A non-null path marks the template as downloaded. The method returns null when the JSON is
     * malformed or the reader yields no object.
     */
    public static SnapeeTemplate getTemplate(InputStream is, String fileName, String path) {
        SnapeeTemplate template = null;
        try {
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new InputStreamReader(is));
            template = gson.fromJson(reader, SnapeeTemplate.class);

            if (template != null) {
                if (path != null) {
                    template.isDownload = true;
                    template.folderName = fileName;
                    template.path = path;
                }

                AppLog.d("snapTemplate", template.template_nm);
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            AppLog.e("template", "テンプレートにミスあり！ : " + fileName);
            template = null;
        }
        return template;
    }


    /**
     * 配信JSONを取得（ダウンロードしているテンプレートを除外）
     */
    public static List<SnapeeTemplate> getTemplates(String jsonArrayStr) {
        return getTemplates(jsonArrayStr, null);
    }

    /**
     * Returns null for null or malformed JSON. Otherwise it returns the non-null templates whose
     * template_nm is not in hasTempNames, each flagged isRecommend; e.g. entries A and B with
     * hasTempNames [B] give [A].
     */
    public static List<SnapeeTemplate> getTemplates(String jsonArrayStr, ArrayList<String> hasTempNames) {
        try {
            ArrayList<SnapeeTemplate> list = new ArrayList<SnapeeTemplate>();
            Gson gson = new Gson();

            // The anonymous TypeToken subclass captures the generic element type, and Gson builds
            // an ArrayList for a Collection type, which lets the result be used as a List.
            Type collectionType = new TypeToken<Collection<SnapeeTemplate>>() {
            }.getType();

            List<SnapeeTemplate> tempList = gson.fromJson(jsonArrayStr, collectionType);

            if (tempList == null) {
                list = null;
            } else {

                for (SnapeeTemplate template : tempList) {

                    if (template != null) {

                        AppLog.d("snapTemplate", template.template_nm);

                        boolean isDownload = false;
                        if (hasTempNames != null) {
                            // 配信済テンプレートにふくまれているか？
                            names:
                            for (String name : hasTempNames) {
                                // name.equals is used, so a template whose template_nm is null
                                // never counts as already held.
                                if (name.equals(template.template_nm)) {
                                    isDownload = true;
                                    break names;
                                }
                            }
                        }
                        if (!isDownload) {
                            template.isRecommend = true;
                            list.add(template);
                        }
                    }
                }
            }

            return list;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * When isDisplay is true, 3_photocode_Hide is renamed to 3_photocode (shown); when false, the
     * reverse (hidden). The source is under sdFileNm and the target under downloadFileNm.
     */
    public static void changeRenameSDcardItemFolder(String downloadFileNm, String sdFileNm, boolean isDisplay) {
        if (isDisplay) {
            final File itemFolder = new File(PaletteUtil.SDPath + File.separator + sdFileNm + File.separator + sdFileNm + File.separator + "3_photocode_Hide");
            itemFolder.renameTo(new File(PaletteUtil.SDPath + File.separator + downloadFileNm + File.separator + downloadFileNm + File.separator + "3_photocode"));
        } else {
            final File itemFolder = new File(PaletteUtil.SDPath + File.separator + sdFileNm + File.separator + sdFileNm + File.separator + "3_photocode");
            itemFolder.renameTo(new File(PaletteUtil.SDPath + File.separator + downloadFileNm + File.separator + downloadFileNm + File.separator + "3_photocode_Hide"));
        }
    }

    /**
     * An item counts as visible only while its 3_photocode folder exists; a hidden item has only
     * 3_photocode_Hide.
     */
    public static boolean isVisible(String fileNm) {
        final File showFile = new File(PaletteUtil.SDPath + File.separator + fileNm + File.separator + fileNm + File.separator + "3_photocode");
        return showFile.exists();
    }

}
