/*
 * Builds, off the main thread, the rows of decoration items shown in the camera palette for one
 * item category, and caches the result through the support-library loader lifecycle.
 * loadInBackground puts packs from items downloaded to external storage first, then built-in packs
 * or, for type 0, history packs. Each pack becomes a title row followed by item rows wrapped to
 * App.WINDOW_WIDTH by createPackData or createPackDataForWord. For type 3, frames from downloaded
 * and built-in packs are joined into one previous/next chain through the shared prevFrameItem
 * field, which each load resets first. Frames are also filtered by BitmapManager.mSizeKbn, so only
 * the current size class appears.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main.camera.palette;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.AsyncTaskLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.bean.ShopItem;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.db.BrushHistoryDB;
import jp.co.dradanor.Snapeee.db.DBException;
import jp.co.dradanor.Snapeee.db.FrameHistoryDB;
import jp.co.dradanor.Snapeee.db.PreinItemManager;
import jp.co.dradanor.Snapeee.db.StampHistoryDB;
import jp.co.dradanor.Snapeee.db.WordHistoryDB;
import jp.co.dradanor.Snapeee.decoration.Element.BrushElementView;
import jp.co.dradanor.Snapeee.decoration.Element.FrameElementView;
import jp.co.dradanor.Snapeee.decoration.Element.ImageElement;
import jp.co.dradanor.Snapeee.decoration.Element.PaletteElementView;
import jp.co.dradanor.Snapeee.decoration.Element.WordElementView;
import jp.co.dradanor.Snapeee.utility.JsonUtil;
import jp.co.dradanor.Snapeee.utility.PaletteUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapManager;

import org.json.JSONObject;

/**
 * The loader result is a flat list of PackLineWrapper rows, with title rows and item rows
 * interleaved in display order, rather than one object per pack.
 */
public class PaletteItemLoader extends AsyncTaskLoader<ArrayList<PackLineWrapper>> {
    /**
     * Last frame added during the current load. setSdCardItem and the three-argument
     * getDefaultItem link each new frame to it, so the chain runs across pack boundaries.
     */
    private FrameElementView prevFrameItem = null;

    /**
     * Suffix that built-in drawable names must end with to count as palette thumbnails in the
     * resource scan.
     */
    public static final String END_THUMB = "_thumb";

    /**
     * Last result passed to deliverResult. onStartLoading redelivers it instead of reloading, and
     * onReset clears it.
     */
    private ArrayList<PackLineWrapper> mPackList;

    /**
     * Category chosen by the caller: 0 shows the history packs, 1 the 1_stomp and 4_fukidashi
     * items, 2 brushes and 3 frames. Any other value yields no downloaded and no built-in items,
     * because neither switch matches it.
     */
    private int itemType;

    public PaletteItemLoader(Context context, int itemType) {
        super(context);
        this.itemType = itemType;
    }

    /**
     * Runs on the loader's worker thread. getDLItem may return null, while getDefaultItem always
     * returns a list, possibly empty, so only the first needs the null check.
     */
    @Override
    public ArrayList<PackLineWrapper> loadInBackground() {

        ArrayList<PackLineWrapper> packs = new ArrayList<>();
        // Cleared before either source is read, so a reload does not link new frames to frames of
        // the previous result.
        prevFrameItem = null;
        ArrayList<PackLineWrapper> dlPackByType = getDLItem();
        if(dlPackByType != null){
            packs.addAll(dlPackByType);
        }

        ArrayList<PackLineWrapper> dfItemData = getDefaultItem();
        packs.addAll(dfItemData);

        return packs;
    }

    /**
     * Returns null when external storage has no entry named jp.co.dradanor.Snapeee, when no owned
     * items are stored, or when that folder cannot be listed. Otherwise it returns one pack per
     * owned item whose download file name matches a folder entry, in the order of the owned list.
     */
    private ArrayList<PackLineWrapper> getDLItem() {
        ArrayList<PackLineWrapper> packs = null;
        File SDFile = Environment.getExternalStorageDirectory();
        String[] subFileName = SDFile.list();

        boolean hasDLItemFlg = false;
        if (subFileName != null) {
            // Looks for the exact folder name in the root listing. list() gives null if the
            // storage root cannot be read, which leaves the flag false.
            for (int i=0; i < subFileName.length; i++) {
                if (subFileName[i].equals("jp.co.dradanor.Snapeee")) {
                    hasDLItemFlg = true;
                }
            }
        }

        if (hasDLItemFlg) {
            ArrayList<ShopItem> haveItems = readHaveItems();

            if (haveItems != null && haveItems.size() != 0) {

                // The folder path is rebuilt from the storage root. Its entries are compared with
                // file names taken from download URLs.
                File SDFoldar = new File(SDFile.getPath() + File.separator + "jp.co.dradanor.Snapeee");
                String[] itemName = SDFoldar.list();

                if (itemName != null) {
                    packs = new ArrayList<>();
                    for (int i=0; i < haveItems.size(); i++) {
                        // Every owned item is compared with every folder entry, walking the
                        // listing from the end. The match uses the file name that PaletteUtil
                        // derives from the item's download URL.
                        for (int j = itemName.length-1; j >= 0; j--) {
                            ShopItem item = haveItems.get(i);
                            String fileName = PaletteUtil.getFileName(item.getDownloadUrl());

                            if (fileName != null && (fileName.equals(itemName[j]))) {

                                // The matching entry is read as a directory of pack subfolders.
                                // Items of the current category from all of them go into one pack.
                                ArrayList<ImageElement> items = setSdCardItem(new File(SDFoldar, itemName[j]));

                                // An owned item whose folder holds nothing for the current
                                // category adds no title row.
                                if (items.size() > 0) {
                                    ArrayList<PackLineWrapper> pack;
                                    // 999 is passed as the pack icon id for every downloaded pack.
                                    pack = createPackData(item.getName(), 999, items);
                                    if (pack != null) {
                                        packs.addAll(pack);
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
        return packs;
    }

    /**
     * Returns null for a null or empty list, so callers can skip the pack. Otherwise it builds one
     * title row carrying the icon id, then item rows. Items are placed left to right, and a new
     * row starts when the next item's scaled width would push the row past App.WINDOW_WIDTH. With
     * a width of 1080 and items 400 wide each, the first two fit (800), while the third would make
     * 1200, so it starts a second row.
     */
    private ArrayList<PackLineWrapper> createPackData(String itemName, int packIconId, ArrayList<ImageElement> items) {
        ArrayList<PackLineWrapper> pack;

        if (items == null || items.size() == 0) {
            pack = null;
        } else {
            pack = new ArrayList<>();

            PackLineImageElement title = new PackLineImageElement(itemName, true);
            title.setIconId(packIconId);

            PackLineWrapper wrapper = new PackLineWrapper();
            wrapper.packline = title;
            pack.add(wrapper);

            int lineWidth = 0;
            PackLineImageElement line = new PackLineImageElement(itemName, false);

            PackLineWrapper wrapper1 = new PackLineWrapper();
            wrapper1.packline = line;

            for (int i = 0; i < items.size(); i++) {
                ImageElement pev = items.get(i);
                // The row is flushed before the overflowing item is added. A row exceeds the
                // window only when it holds a single item wider than the window.
                if (pev.getScaledWidth()+lineWidth > App.WINDOW_WIDTH) {
                    pack.add(wrapper1);
                    line = new PackLineImageElement(itemName, false);

                    wrapper1 = new PackLineWrapper();
                    wrapper1.packline = line;

                    lineWidth = 0;
                }

                line.addItem(pev);
                lineWidth += pev.getScaledWidth();
            }
            // The last row is added only if it received some width. The row object current at the
            // end is marked as last.
            if (lineWidth > 0) {
                pack.add(wrapper1);
            }
            line.setLastLine(true);
        }
        return pack;
    }

    /**
     * Uses the same title-then-rows layout as createPackData, but gives every word view a fixed
     * width of half the window, so each row holds two words. With width W, the first word makes
     * lineWidth W/2 and the second makes W, which is not greater than W. The third would make 3W/2
     * and starts a new row. Integer division keeps this true for odd W: 1081 gives 540 per word.
     */
    private ArrayList<PackLineWrapper> createPackDataForWord(String itemName, int packIconId, ArrayList<WordElementView> items) {
        ArrayList<PackLineWrapper> pack;

        if (items == null || items.size() == 0) {
            pack = null;
        } else {
            pack = new ArrayList<>();

            PackLineImageElement title = new PackLineImageElement(itemName, true);
            title.setIconId(packIconId);

            PackLineWrapper wrapper = new PackLineWrapper();
            wrapper.packline = title;
            pack.add(wrapper);

            int lineWidth = 0;
            PackLineWordElement line = new PackLineWordElement(itemName, false);

            PackLineWrapper wrapper1 = new PackLineWrapper();
            wrapper1.packline = line;

            for (int i = 0; i < items.size(); i++) {
                WordElementView pev = items.get(i);
                if (App.WINDOW_WIDTH/2+lineWidth > App.WINDOW_WIDTH) {
                    pack.add(wrapper1);
                    line = new PackLineWordElement(itemName, false);

                    wrapper1 = new PackLineWrapper();
                    wrapper1.packline = line;

                    lineWidth = 0;
                }

                line.addItem(pev);
                lineWidth += App.WINDOW_WIDTH/2;
            }
            if (lineWidth > 0) {
                pack.add(wrapper1);
            }
            line.setLastLine(true);
        }
        return pack;
    }

    /**
     * Owned shop items are stored as JSON under the preference key items, and each object is
     * converted by ShopItem.newInstance. getDLItem treats a null or empty result as no downloads.
     */
    private ArrayList<ShopItem> readHaveItems() {
        String itemJsonStr = PreferenceUtil.read(getContext(), "items");
        return JsonUtil.jsonStr2list(itemJsonStr, new JsonUtil.ConvertJson<ShopItem>() {
            @Override
            public ShopItem json2Bean(JSONObject jsonObj) {
                return ShopItem.newInstance(jsonObj);
            }
        });
    }

    /**
     * Collects the thumbnail elements of one downloaded item folder for the current category.
     * Subfolders are read from last to first, and each has a 2_thumbnail directory with one folder
     * per category. An unreadable folder gives an empty list rather than null, so callers can call
     * size() directly.
     */
    private ArrayList<ImageElement> setSdCardItem(File sdFile) {
        ArrayList<ImageElement> items = new ArrayList<>();
        ImageElement io;

        String[] packNames = sdFile.list();
        if (packNames == null) {
            return items;
        }
        for (int i = packNames.length-1; i >= 0; i--) {
            // Built by string concatenation on the File, giving item folder, subfolder and then
            // 2_thumbnail.
            String packTmFileName = sdFile + "/" + packNames[i] + "/" + "2_thumbnail";
            switch (itemType) {
                case 1: {
                    // Type 1 reads 1_stomp and then 4_fukidashi into the same list, so both kinds
                    // share one pack.
                    File itemListFile = new File(packTmFileName, "1_stomp");
                    String[] itemNames = itemListFile.list();
                    if (itemNames != null) {
                        for (String itemName : itemNames) {
                            // Names ending in _Hide are left out of the palette.
                            if(itemName != null && itemName.endsWith("_Hide")){
                                continue;
                            }
                            String itemPath = itemListFile.getPath() + "/" + itemName;
                            try{
                                io = new PaletteElementView(getContext(), itemPath, true);
                                items.add(io);
                            }catch(Exception e){
                                continue;
                            }
                        }
                    }

                    File itemListFile1 = new File(packTmFileName, "4_fukidashi");
                    String[] itemNames1 = itemListFile1.list();
                    if (itemNames1 != null) {
                        for (String itemName : itemNames1) {
                            if(itemName != null && itemName.endsWith("_Hide")){
                                continue;
                            }
                            String itemPath = itemListFile1.getPath() + "/" + itemName;
                            try{
                                io = new PaletteElementView(getContext(), itemPath, true);
                                items.add(io);
                            }catch(Exception e){
                                continue;
                            }
                        }
                    }


                    break;
                }
                case 2: {
                    File itemListFile = new File(packTmFileName, "2_brush");
                    String[] itemNames = itemListFile.list();
                    if (itemNames != null) {
                        for (String itemName : itemNames) {
                            if(itemName != null && itemName.endsWith("_Hide")){
                                continue;
                            }
                            String itemPath = itemListFile.getPath() + "/" + itemName;
                            try{
                                io = new BrushElementView(getContext(), itemPath, true);
                                items.add(io);
                            }catch(Exception e){
                                continue;
                            }
                        }
                    }
                    break;
                }
                case 3: {
                    FrameElementView frame;
                    File itemListFile = new File(packTmFileName, "3_frame");
                    String[] itemNames = itemListFile.list();
                    if (itemNames != null) {
                        for (String itemName : itemNames) {
                            if(itemName != null && itemName.endsWith("_Hide")){
                                continue;
                            }
                            String itemPath = itemListFile.getPath() + "/" + itemName;
                            try{
                                frame = null;
                                // A frame is kept only when its file name prefix matches the
                                // current size class: frame_ for 0, vframe_ for 1, hframe_ for 2.
                                // Any other name leaves frame null, and the file is dropped.
                                if (BitmapManager.mSizeKbn == 0 && itemName.startsWith("frame_")) {
                                    frame = new FrameElementView(getContext(), itemPath, 0, true);
                                } else if (BitmapManager.mSizeKbn == 1 && itemName.startsWith("vframe_")) {
                                    frame = new FrameElementView(getContext(), itemPath, 1, true);
                                } else if (BitmapManager.mSizeKbn == 2 && itemName.startsWith("hframe_")) {
                                    frame = new FrameElementView(getContext(), itemPath, 2, true);
                                }
                                if (frame != null) {
                                    // Links the new frame after the last frame of this load, which
                                    // may belong to an earlier pack, then makes it the new tail.
                                    if (prevFrameItem != null) {
                                        frame.setPrevItem(prevFrameItem);
                                        prevFrameItem.setNextItem(frame);
                                    }
                                    items.add(frame);
                                    prevFrameItem = frame;
                                }
                            }catch(Exception e){
                                continue;
                            }
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }


        return items;
    }

    /**
     * Type 0 shows history packs for stamps, brushes, frames and words in that order, each omitted
     * when its history is empty. Every other type shows the four built-in packs, each included
     * when PaletteUtil.getPreItemDisplayStatus returns false for its key.
     */
    private ArrayList<PackLineWrapper> getDefaultItem() {
        ArrayList<PackLineWrapper> packs = new ArrayList<>();
        if (itemType == 0) {
            ArrayList<PackLineWrapper> pack;
            pack = getStampHistoryItem(R.string.palette_title_stamp, R.drawable.palette_history_stamp);
            if (pack != null) {
                packs.addAll(pack);
            }

            pack = getBrushHistoryItem(R.string.palette_title_brush, R.drawable.palette_history_brush);
            if (pack != null) {
                packs.addAll(pack);
            }

            pack = getFrameHistoryItem(R.string.palette_title_frame, R.drawable.palette_history_frame);
            if (pack != null) {
                packs.addAll(pack);
            }

            pack = getWordHistoryItem(R.string.palette_title_text, R.drawable.palette_history_word);
            if (pack != null) {
                packs.addAll(pack);
            }

        } else {
            ArrayList<PackLineWrapper> pack;

            if (!PaletteUtil.getPreItemDisplayStatus(getContext(), "is_display_addict")) {
                // The prefix argument selects which drawables belong to this pack.
                pack = getDefaultItem(R.string.packname_addict, R.drawable.addict_icon_small, "addict_");
                if (pack != null) {
                    packs.addAll(pack);
                }
            }

            if (!PaletteUtil.getPreItemDisplayStatus(getContext(), "is_display_fashionista")) {
                pack = getDefaultItem(R.string.packname_fashionista, R.drawable.fashionista_icon_small, "fashionista_");
                if (pack != null) {
                    packs.addAll(pack);
                }
            }

            if (!PaletteUtil.getPreItemDisplayStatus(getContext(), "is_display_girlygirl")) {
                pack = getDefaultItem(R.string.packname_girlygirl, R.drawable.girlygirl_icon_small, "girlygirl_");
                if (pack != null) {
                    packs.addAll(pack);
                }
            }

            if (!PaletteUtil.getPreItemDisplayStatus(getContext(), "is_display_joyful")) {
                pack = getDefaultItem(R.string.packname_joyful, R.drawable.joyful_icon_small, "joyful_");
                if (pack != null) {
                    packs.addAll(pack);
                }
            }
        }

        return packs;
    }


    /**
     * Finds built-in thumbnails by reflecting over every field of R.drawable. It keeps names that
     * start with the pack prefix plus a category marker and end with _thumb. For example, with
     * prefix addict_ and type 2, a field named addict_brush_a_thumb matches, while addict_brush_a
     * does not. Each match is resolved to its resource id and skipped when PreinItemManager
     * reports that id as existing.
     */
    private ArrayList<PackLineWrapper> getDefaultItem(int packNameId, int packIconId, String defaultPackNameStartStr) {
        Field[] allFields = R.drawable.class.getDeclaredFields();
        ImageElement io;
        ArrayList<ImageElement> items = new ArrayList<>();

        PreinItemManager manager = PreinItemManager.newInstance();
        Context cxt = getContext();
        try {
            // The manager is opened once for the whole scan and closed in finally. An exception
            // stops the scan, but the items already gathered still form the pack.
            manager.open(cxt);

            for (Field field : allFields) {
                String itemName = field.getName();
                switch (itemType) {
                    // Type 1 accepts both item_ and fukidashi_ names under the same prefix.
                    case 1:
                        if (itemName.startsWith(defaultPackNameStartStr + "item_") && itemName.endsWith(END_THUMB)) {
                            // getIdentifier maps the field name back to its id in this package,
                            // and that id is what PreinItemManager checks.
                            int resourceId = cxt.getResources().getIdentifier(itemName, "drawable", cxt.getPackageName());
                            if (! manager.isExist(resourceId)) {
                                io = new PaletteElementView(getContext(), itemName, false);
                                items.add(io);
                            }

                        }else if(itemName.startsWith(defaultPackNameStartStr+"fukidashi_") && itemName.endsWith(END_THUMB)){
                            int resourceId = cxt.getResources().getIdentifier(itemName, "drawable", cxt.getPackageName());
                            if (! manager.isExist(resourceId)) {
                                io  = new PaletteElementView(getContext(), itemName, false);
                                items.add(io);
                            }
                        }
                        break;
                    case 2:
                        if (itemName.startsWith(defaultPackNameStartStr + "brush_") && itemName.endsWith(END_THUMB)) {
                            int resourceId = cxt.getResources().getIdentifier(itemName, "drawable", cxt.getPackageName());
                            if (! manager.isExist(resourceId)) {
                                io = new BrushElementView(getContext(), itemName, false);
                                items.add(io);
                            }
                        }
                        break;
                    case 3:
                        FrameElementView frame = null;
                        // Each frame variant is accepted only for the matching
                        // BitmapManager.mSizeKbn, so a vframe_ name is ignored while the size
                        // class is 0. The three prefix checks cannot overlap, because vframe_ and
                        // hframe_ names do not start with the prefix plus frame_.
                        if (itemName.startsWith(defaultPackNameStartStr + "frame_") && itemName.endsWith(END_THUMB)) {
                            if (BitmapManager.mSizeKbn == 0) {
                                int resourceId = cxt.getResources().getIdentifier(itemName, "drawable", cxt.getPackageName());
                                if (! manager.isExist(resourceId)) {
                                    frame = new FrameElementView(getContext(), itemName, 0, false);
                                }
                            }
                        } else if (itemName.startsWith(defaultPackNameStartStr + "vframe_") && itemName.endsWith(END_THUMB)) {
                            if (BitmapManager.mSizeKbn == 1) {
                                int resourceId = cxt.getResources().getIdentifier(itemName, "drawable", cxt.getPackageName());
                                if (! manager.isExist(resourceId)) {
                                    frame = new FrameElementView(getContext(), itemName, 1, false);
                                }
                            }
                        } else if (itemName.startsWith(defaultPackNameStartStr + "hframe_") && itemName.endsWith(END_THUMB)) {
                            if (BitmapManager.mSizeKbn == 2) {
                                int resourceId = cxt.getResources().getIdentifier(itemName, "drawable", cxt.getPackageName());
                                if (! manager.isExist(resourceId)) {
                                    frame = new FrameElementView(getContext(), itemName, 2, false);
                                }
                            }
                        }
                        // Shares the prevFrameItem chain with downloaded frames. Since downloads
                        // load first, built-in frames follow them in the same chain.
                        if (frame != null) {
                            if (prevFrameItem != null) {
                                frame.setPrevItem(prevFrameItem);
                                prevFrameItem.setNextItem(frame);
                            }
                            items.add(frame);
                            prevFrameItem = frame;
                        }
                        break;
                }
            }
        } catch (DBException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            manager.close();
        }

        // The pack title comes from getString. createPackData returns null when no drawable
        // matched, and the caller then skips the pack.
        return createPackData(getContext().getString(packNameId), packIconId, items);
    }

    /**
     * Turns each stamp history record into a palette element. A positive resurce_id marks a
     * built-in drawable, loaded by its resource entry name; otherwise the stored path is rewritten
     * to its thumbnail. A failing record is skipped, and a failure opening or reading the database
     * keeps whatever was gathered.
     */
    private ArrayList<PackLineWrapper> getStampHistoryItem(int packNameId, int packIconId) {
        ImageElement io;
        ArrayList<ImageElement> items = new ArrayList<>();

        Context cxt = getContext();
        StampHistoryDB manager = StampHistoryDB.newInstance();
        try {
            manager.open(cxt);
            List<StampHistoryDB.Record> records = manager.getData();
            for(StampHistoryDB.Record rec : records){
                try {
                if(0 < rec.resurce_id){
                    String resourcename = getContext().getResources().getResourceEntryName((int)rec.resurce_id);
                    io = new PaletteElementView(getContext(), resourcename, false);
                    items.add(io);

                }else{
                    // String.replace changes every occurrence, so a path such as a/1_item/x_dl
                    // becomes a/2_thumbnail/x_thumb_dl.
                    String thumbPath = rec.path.replace("1_item", "2_thumbnail").replace("_dl", "_thumb_dl");
                    io = new PaletteElementView(getContext(), thumbPath, true);
                    items.add(io);
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (DBException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            manager.close();
        }

        return createPackData(getContext().getString(packNameId), packIconId, items);
    }

    /**
     * Handles records the same way as the stamp history, but builds BrushElementView objects.
     * BrushHistoryDB.getData returns StampHistoryDB.Record values here.
     */
    private ArrayList<PackLineWrapper> getBrushHistoryItem(int packNameId, int packIconId) {
        ImageElement io;
        ArrayList<ImageElement> items = new ArrayList<>();

        Context cxt = getContext();
        BrushHistoryDB manager = BrushHistoryDB.newInstance();
        try {
            manager.open(cxt);
            List<StampHistoryDB.Record> records = manager.getData();
            for(StampHistoryDB.Record rec : records){
                try {
                if(0 < rec.resurce_id){
                    String resourcename = getContext().getResources().getResourceEntryName((int)rec.resurce_id);
                    io = new BrushElementView(getContext(), resourcename, false);
                    items.add(io);

                }else{
                    String thumbPath = rec.path.replace("1_item", "2_thumbnail").replace("_dl", "_thumb_dl");
                    io = new BrushElementView(getContext(), thumbPath, true);
                    items.add(io);
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (DBException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            manager.close();
        }

        return createPackData(getContext().getString(packNameId), packIconId, items);
    }

    /**
     * Reads only the history records for the current size class and builds every frame with that
     * class. The resulting frames are linked to one another in record order.
     */
    private ArrayList<PackLineWrapper> getFrameHistoryItem(int packNameId, int packIconId) {
        FrameElementView frame;
        ArrayList<ImageElement> items = new ArrayList<>();

        Context cxt = getContext();
        FrameHistoryDB manager = FrameHistoryDB.newInstance();
        try {
            manager.open(cxt);
            List<FrameHistoryDB.Record> records = manager.getData(BitmapManager.mSizeKbn);
            // History frames are chained among themselves only, not to the loader's shared chain
            FrameElementView prevFrameItem = null;
            for(FrameHistoryDB.Record rec : records){
                try {
                if(0 < rec.resurce_id){
                    String resourcename = getContext().getResources().getResourceEntryName((int)rec.resurce_id);
                    frame = new FrameElementView(getContext(), resourcename, BitmapManager.mSizeKbn, false);

                }else{
                    String thumbPath = rec.path.replace("1_item", "2_thumbnail").replace("_dl", "_thumb_dl");
                    frame = new FrameElementView(getContext(), thumbPath, BitmapManager.mSizeKbn, true);
                }
                if (frame != null) {
                    if (prevFrameItem != null) {
                        frame.setPrevItem(prevFrameItem);
                        prevFrameItem.setNextItem(frame);
                    }
                    items.add(frame);
                    prevFrameItem = frame;
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (DBException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            manager.close();
        }

        return createPackData(getContext().getString(packNameId), packIconId, items);
    }

    /**
     * Builds one WordElementView per record from its font path, language and thumbnail path. There
     * is no per-record catch here, so a failing record ends the read and only earlier records are
     * shown.
     */
    private ArrayList<PackLineWrapper> getWordHistoryItem(int packNameId, int packIconId) {
        WordElementView wordView;
        ArrayList<WordElementView> items = new ArrayList<>();

        Context cxt = getContext();
        WordHistoryDB manager = WordHistoryDB.newInstance();
        try {
            manager.open(cxt);
            List<WordHistoryDB.Record> records = manager.getData();
            for(WordHistoryDB.Record rec : records){
                wordView = new WordElementView(getContext(), rec.fontpath, rec.lang, rec.thumbpath);
                items.add(wordView);
            }
        } catch (DBException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            manager.close();
        }

        // Word rows use the fixed half-width layout rather than each element's scaled width.
        return createPackDataForWord(getContext().getString(packNameId), packIconId, items);
    }

    /**
     * After a reset the result is only released. Otherwise it becomes the cached mPackList and
     * reaches the callbacks only while the loader is started, so a result finished while stopped
     * is kept for the next onStartLoading.
     */
    @Override public void deliverResult(ArrayList<PackLineWrapper> packs) {
        if (isReset()) {
            if (packs != null) {
                onReleaseResources(packs);
            }
        } else {
            ArrayList<PackLineWrapper> oldPacks = packs;
            mPackList = packs;

            if (isStarted()) {
                super.deliverResult(packs);
            }

            if (oldPacks != null && oldPacks != packs) {
                onReleaseResources(oldPacks);
            }
        }
    }

    /**
     * Hands any cached result back at once, then starts a fresh load if content was marked changed
     * or nothing is cached yet. takeContentChanged also clears that flag.
     */
    @Override protected void onStartLoading() {
        if (mPackList != null) {
            deliverResult(mPackList);
        }

        if (takeContentChanged() || mPackList == null) {
            forceLoad();
        }
    }

    /**
     * Stopping cancels a running load; the cached list stays for the next start.
     */
    @Override protected void onStopLoading() {
        cancelLoad();
    }

    /**
     * A result from a canceled load is passed to onReleaseResources after the base class has
     * handled it.
     */
    @Override public void onCanceled(ArrayList<PackLineWrapper> apps) {
        super.onCanceled(apps);

        if (apps != null) {
            onReleaseResources(apps);
        }
    }

    /**
     * Reset stops loading and drops the cache, so the next start runs loadInBackground again.
     */
    @Override protected void onReset() {
        super.onReset();

        onStopLoading();

        if (mPackList != null) {
            onReleaseResources(mPackList);
            mPackList = null;
        }
    }

    /**
     * Has no body, so every release call in this class does nothing; a subclass can override it to
     * free row resources.
     */
    protected void onReleaseResources(ArrayList<PackLineWrapper> apps) {
    }
}
