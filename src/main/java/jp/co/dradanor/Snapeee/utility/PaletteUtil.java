/*
 * Holds constants and helpers for the preinstalled stamp packs and for item folders on external
 * storage. getPreinItemInfo builds four pack entries, and each entry's show flag comes from a
 * boolean preference that changePreItemDisplayStatus writes. Items are hidden by renaming their
 * folders or files with a "_Hide" suffix under SDPath. historyAllDelete clears the stamp, brush,
 * frame and word usage histories.
 */
package jp.co.dradanor.Snapeee.utility;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.bean.ItemGroupDetail;
import jp.co.dradanor.Snapeee.db.BrushHistoryDB;
import jp.co.dradanor.Snapeee.db.DBException;
import jp.co.dradanor.Snapeee.db.FrameHistoryDB;
import jp.co.dradanor.Snapeee.db.StampHistoryDB;
import jp.co.dradanor.Snapeee.db.WordHistoryDB;

public class PaletteUtil {

	public static final int DISP_STATUS_SHOW = 0;
	public static final int DISP_STATUS_HIDE = 1;
	public static final int DISP_STATUS_DELETE = 2;

		/**
		 * The app folder on external storage is resolved once, when the class loads, and every SD
		 * helper here builds its paths from it.
		 */
		public static final String SDPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "jp.co.dradanor.Snapeee";

		/**
		 * These are the preinstalled pack sequence numbers, which getPreinItemInfo stores on each
		 * entry.
		 */
		public static final int PREIN_ADDICT_SEQ = 1;
		public static final int PREIN_GIRLYGIRL_SEQ = 2;
		public static final int PREIN_FASHIONISTA_SEQ = 3;
		public static final int PREIN_JOYFUL_SEQ = 4;

		public static final String ADDICT = "addict_";
		public static final String GIRLYGIRL = "girlygirl_";
		public static final String FASHIONISTA = "fashionista_";
		public static final String JOYFUL = "joyful_";

		/** プリインアイテム表示・非表示状態を保持するプリファレンスキー */
		public static final String PREFER_ADDICT = "is_display_addict";
		public static final String PREFER_GIRLYGIRL = "is_display_girlygirl";
		public static final String PREFER_FASHIONISTA = "is_display_fashionista";
		public static final String PREFER_JOYFUL = "is_display_joyful";

		/**
		 * プリイン対象のアイテム情報を返却します。
		 * @param context
		 * @return
		 */
		public static List<ItemGroupDetail> getPreinItemInfo(Context context) {

			// Entries are added in a fixed order (addict, girlygirl, fashionista, joyful) with
			// sequence numbers 1 to 4.
			List<ItemGroupDetail> itemsList = new ArrayList<ItemGroupDetail>();

			// アディクト・スタンプ
			ItemGroupDetail item = new ItemGroupDetail();
			item.setName(context.getString(R.string.packname_addict));
			item.setPreItem(true);
			item.setItemIconResource(R.drawable.addict_icon);
			item.setPreinseq(PaletteUtil.PREIN_ADDICT_SEQ);
			// A stored false sets the show-button value to 0 and a stored true sets it to 1, and
			// the same mapping is repeated for each of the four packs.
			if (!getPreItemDisplayStatus(context, PaletteUtil.PREFER_ADDICT)) {
				item.setShowBtnKbn(0);
			}else {
				item.setShowBtnKbn(1);
			}
			itemsList.add(item);

			// ガーリーガール・スタンプ
			item = new ItemGroupDetail();
			item.setName(context.getString(R.string.packname_girlygirl));
			item.setPreItem(true);
			item.setItemIconResource(R.drawable.girlygirl_icon);
			item.setPreinseq(PaletteUtil.PREIN_GIRLYGIRL_SEQ);
			if (!getPreItemDisplayStatus(context, PaletteUtil.PREFER_GIRLYGIRL)) {
				item.setShowBtnKbn(0);
			}else {
				item.setShowBtnKbn(1);
			}
			itemsList.add(item);

			// ファッショニスタ・スタンプ
			item = new ItemGroupDetail();
			item.setName(context.getString(R.string.packname_fashionista));
			item.setPreItem(true);
			item.setItemIconResource(R.drawable.fashionista_icon);
			item.setPreinseq(PaletteUtil.PREIN_FASHIONISTA_SEQ);
			if (!getPreItemDisplayStatus(context, PaletteUtil.PREFER_FASHIONISTA)) {
				item.setShowBtnKbn(0);
			}else {
				item.setShowBtnKbn(1);
			}
			itemsList.add(item);

			// ジョイフル・スタンプ
			item = new ItemGroupDetail();
			item.setName(context.getString(R.string.packname_joyful));
			item.setPreItem(true);
			item.setItemIconResource(R.drawable.joyful_icon);
			item.setPreinseq(PaletteUtil.PREIN_JOYFUL_SEQ);
			if (!getPreItemDisplayStatus(context, PaletteUtil.PREFER_JOYFUL)) {
				item.setShowBtnKbn(0);
			}else {
				item.setShowBtnKbn(1);
			}
			itemsList.add(item);

			return itemsList;

		}

		/**
		 * プリイン対象のスタンプアイテムの表示・非表示状態を取得します。
		 * @param context
		 * @param Key 対象のプリファレンスキー。
		 * @return
		 */
		public static boolean getPreItemDisplayStatus(Context context, String Key) {

			// Reads the flag that changePreItemDisplayStatus writes under the same key.
			return PreferenceUtil.readBoolean(context, Key);
		}

		/**
		 * プリイン対象のスタンプアイテムの表示・非表示状態を変更します。
		 * @param context
		 * @param Key 対象のプリファレンスキー。
		 * @param Value 設定する表示・非表示状態。
		 */
		public static void changePreItemDisplayStatus(Context context, String Key, boolean Value) {

			PreferenceUtil.write(context, Key, Value);

		}

	    /**
	     * URLからファイル名のみの文字列を返します。
	     * 取得条件は「/」の最大インデックスの次から、「.zip」の文字列を除いた文字数。
	     * @param URL
	     * @return ファイル名
	     */
		public static String getFileName( String URL ){

			// Null or empty input yields null before any index work is done.
			if (URL == null || URL.length() == 0) {
				return null;
			}

			// 対象のZIPファイルのディレクトリ名を取得します。
			String filePath = null;
			try {
				// Takes the text after the last "/" up to the last ".zip", so for "a/b/pack.zip"
				// the result is "pack". With no ".zip" the end index is -1, the substring throws,
				// and the method returns null.
				filePath = URL.substring(URL.lastIndexOf("/") + 1, URL.lastIndexOf(".zip"));
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			}

		    return filePath;
		}

		/**
		 * SDカード内のアイテムフォルダのみ配列にして返します。
		 * 中身は全て、ファイル名
		 * @return
		 */
		public static String[] getSDcardItemPack() {

			File ItemFoldar = new File(SDPath);

			// File.list returns the names of all entries, folders and files alike, and returns
			// null when SDPath is not a readable directory.
			return ItemFoldar.list();
		}


		/**
		 * SDカード内にある対象アプリのディレクトリ名を変更します
		 * ex) fileNmに「パック名」を、sdFileNmに「bee_Hide」
		 * @param fileNm 対象のファイル名
		 * @param sdFileNm SDカード内のファイル名
		 * @param DisplayKbn true 表示 false 非表示
		 */
		public static void changeRenameSDcardItemFolder (String fileNm, String sdFileNm, boolean DisplayKbn) {

			// sdFileNm names the folder as it is now. The new name is fileNm, with "_Hide"
			// appended when DisplayKbn is false.
			File sdItemFolder = getSDItemFolder(sdFileNm);

			if (DisplayKbn) {
				sdItemFolder.renameTo(new File(SDPath + File.separator + fileNm));
			} else {
				sdItemFolder.renameTo(new File(SDPath + File.separator + fileNm + "_Hide"));
			}
		}

		/**
		 * SDカード内のファイルオブジェクトを引数のファイル名で取得します。
		 * @param sdFileNm
		 */
		public static File getSDItemFolder( String sdFileNm ) {

			// This only builds the path, and the folder need not exist.
			String sdFilePath = SDPath +  File.separator + sdFileNm;
			return new File(sdFilePath);

		}

		/**
		 * SDカード内にある対象パックの明細のファイル名を変更します。
		 */
		public static void changeRenameSDcardItemDetail (String filePath, boolean DisplayKbn) {

			String renameFilePathStr = "";
			// 取り扱うItemファイルオブジェクトを作成
			File itemName = new File(filePath);

			// When showing, every "_Hide" in the full path is removed, including any in parent
			// folder names. When hiding, the suffix is added only if the path has none, so hiding
			// twice does not stack suffixes.
			if (DisplayKbn) {

				// 表示対象の場合は、ファイル名に含まれる「_Hide」を削除

				renameFilePathStr = filePath.replace("_Hide", "");
				itemName.renameTo(new File(renameFilePathStr));

			} else {

				// 非表示対象の場合は、ファイル名に「_Hide」を追加
				if (filePath.indexOf("_Hide") == -1) {
					// ファイルパスに「_Hide」が含まれていない場合のみ、追加処理を行う。
					renameFilePathStr = filePath + "_Hide";
					itemName.renameTo(new File(renameFilePathStr));
				}

			}

		}

		/**
		 * スタンプ・ブラシ・フレーム・ワードの使用歴を全削除します。
		 * @param context
		 */
		public static void historyAllDelete(Context context) {

			// Each of the four histories is cleared in its own try block, so a failure in one
			// still lets the rest run. Each manager is closed in finally whether or not open
			// succeeded.
			StampHistoryDB stampHistoryManager = StampHistoryDB.newInstance();

			try {
				stampHistoryManager.open(context);
				stampHistoryManager.deleteAll();
			} catch (DBException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				stampHistoryManager.close();
			}

			BrushHistoryDB brushHistoryManager = BrushHistoryDB.newInstance();

			try {
				brushHistoryManager.open(context);
				brushHistoryManager.deleteAll();
			} catch (DBException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				brushHistoryManager.close();
			}

			FrameHistoryDB frameHistoryManager = FrameHistoryDB.newInstance();

			try {
				frameHistoryManager.open(context);
				frameHistoryManager.deleteAll();
			} catch (DBException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				frameHistoryManager.close();
			}

			WordHistoryDB wordHistoryManager = WordHistoryDB.newInstance();

			try {
				wordHistoryManager.open(context);
				wordHistoryManager.deleteAll();
			} catch (DBException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				wordHistoryManager.close();
			}

		}

}
