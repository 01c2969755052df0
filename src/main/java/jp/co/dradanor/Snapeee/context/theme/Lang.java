/*
 * Holds per-language display strings in public static fields that other code reads directly. There
 * is one lookup map per string family, keyed by the integer language codes. init(code) copies that
 * code's entry from every map into the public fields and records the code in CODE. The static
 * block fills the maps and then selects English, so after class load the fields hold English
 * values. getLanguageId maps the JVM default locale to a code, and the two string getters turn
 * CODE into a language tag or a Japanese label.
 */
package jp.co.dradanor.Snapeee.context.theme;

import java.util.HashMap;
import java.util.Locale;

/**
 * ロケールごと文字列設定
 */
public class Lang {
	
	/**
	 * Language codes used as keys in every map and as switch labels. 0 is not one of them, and
	 * both string getters treat CODE == 0 as not yet set.
	 */
	public static final int EN = 1;
    public static final int JA = 2;
    public static final int ZH = 3;
    public static final int ZH_TW = 4;
    public static final int KO = 5;
    public static final int TH = 6;
    /**
     * Currently selected language code. Its initializer runs before the static block, which then
     * sets it to EN through init(EN). It is a boxed Integer, so the == 0 checks and the switches
     * unbox it.
     */
    public static Integer CODE = 0;

    /**
     * Date pattern for the selected language, holding {{day}}, {{month}} and {{year}} tokens that
     * this class never substitutes. For example, JA puts the year first and EN puts the day first.
     */
    public static String TIME_FORMAT = null;

    // 時刻表記系
    public static String ELAPSED_SECOND = null;
    public static String ELAPSED_MINUTE = null;
    public static String ELAPSED_HOUR   = null;
    public static String ELAPSED_DAY    = null;
    public static String ELAPSED_WEEK   = null;
    public static String ELAPSED_MONTH  = null;
    public static String ELAPSED_YEAR   = null;

    // 言語別のページ名/パス
    public static String INDEX_NAME    = null;           // 言語別のページ名
    public static String LANGUAGE_PATH = null;           // 言語別のパス
    
	/**
	 * These maps are declared above the static block because static initializers run in textual
	 * order. They must already exist when the block fills them.
	 */
	private static HashMap<Integer, String> time_format = new HashMap<Integer, String>();
    private static HashMap<Integer, String> elapsed_second = new HashMap<Integer, String>();
    private static HashMap<Integer, String> elapsed_minute = new HashMap<Integer, String>();
    private static HashMap<Integer, String> elapsed_hour   = new HashMap<Integer, String>();
    private static HashMap<Integer, String> elapsed_day    = new HashMap<Integer, String>();
    private static HashMap<Integer, String> elapsed_week   = new HashMap<Integer, String>();
    private static HashMap<Integer, String> elapsed_month  = new HashMap<Integer, String>();
    private static HashMap<Integer, String> elapsed_year   = new HashMap<Integer, String>();

    private static HashMap<Integer, String> index_name = new HashMap<Integer, String>();  // 言語別のページ名対応表
    private static HashMap<Integer, String> language_path = new HashMap<Integer, String>(); // 言語別のフォルダ名対応表

    static{
    	// Each language must be put into every map, because init reads each map with get and a
    	// missing key leaves the matching public field null.
    	time_format.put(EN, (String) "{{day}}/{{month}}/{{year}}");                        // 英語
        time_format.put(JA, (String) "{{year}}年{{month}}月{{day}}日");                    // 日本語
        time_format.put(ZH, (String) "在{{year}}年{{month}}月{{day}}日");                  // 简中
        time_format.put(ZH_TW, (String) "在{{year}}年{{month}}月{{day}}日");               // 繁中
        time_format.put(KO, (String) "{{day}}/{{month}}/{{year}}");                        // 韓国語
        time_format.put(TH, (String) "{{day}}/{{month}}/{{year}}");                        // タイ語：DD/MM/YYYY
    	
        elapsed_second.put(EN, (String) "sec");                    // English
        elapsed_second.put(JA, (String) "秒前");                   // 日本語
        elapsed_second.put(ZH, (String) "秒之前");                 // 简中
        elapsed_second.put(ZH_TW, (String) "秒之前");              // 繁中
        elapsed_second.put(KO, (String) "초 전");                  // 韓国語　
        elapsed_second.put(TH, (String) "วินาที");                 // タイ語

        elapsed_minute.put(EN, (String) "min");                    // English
        elapsed_minute.put(JA, (String) "分前");                   // 日本語
        elapsed_minute.put(ZH, (String) "分钟前");                 // 简中
        elapsed_minute.put(ZH_TW, (String) "分鐘前");              // 繁中
        elapsed_minute.put(KO, (String) "분 전");                  // 韓国語　
        elapsed_minute.put(TH, (String) "นาที");                   // タイ語　

        elapsed_hour.put(EN, (String) "h");                        // English
        elapsed_hour.put(JA, (String) "時間前");                   // 日本語
        elapsed_hour.put(ZH, (String) "小时前");                   // 简中
        elapsed_hour.put(ZH_TW, (String) "小時前");                // 繁中
        elapsed_hour.put(KO, (String) "시간 전");                  // 韓国語　
        elapsed_hour.put(TH, (String) "ชั่วโมง");                  // タイ語　

        elapsed_day.put(EN, (String) "d");                         // English
        elapsed_day.put(JA, (String) "日前");                      // 日本語
        elapsed_day.put(ZH, (String) "天前");                      // 简中
        elapsed_day.put(ZH_TW, (String) "天前");                   // 繁中
        elapsed_day.put(KO, (String) "일 전");                     // 韓国語　
        elapsed_day.put(TH, (String) "วัน");                       // タイ語　

        elapsed_week.put(EN, (String) "w");                        // English
        elapsed_week.put(JA, (String) "週間前");                   // 日本語
        elapsed_week.put(ZH, (String) "周前");                     // 简中
        elapsed_week.put(ZH_TW, (String) "周前");                  // 繁中
        elapsed_week.put(KO, (String) "주일 전");                  // 韓国語　
        elapsed_week.put(TH, (String) "สัปดาห์");                  // タイ語　

        elapsed_month.put(EN, (String) "mo");                      // English
        elapsed_month.put(JA, (String) "ヶ月前");                  // 日本語
        elapsed_month.put(ZH, (String) "个月前");                  // 简中
        elapsed_month.put(ZH_TW, (String) "個月前");               // 繁中
        elapsed_month.put(KO, (String) "개월 전");                 // 韓国語　
        elapsed_month.put(TH, (String) "เดือน");                   // タイ語　

        elapsed_year.put(EN, (String) "y");                        // English（ｙだけで年）
        elapsed_year.put(JA, (String) "年前");                     // 日本語
        elapsed_year.put(ZH, (String) "年前");                     // 简中
        elapsed_year.put(ZH_TW, (String) "年前");                  // 繁中
        elapsed_year.put(KO, (String) "년 전");                    // 韓国語　
        elapsed_year.put(TH, (String) "ปี");                       // タイ語　

        // TH reuses the English page name, while its language_path entry below is still its own
        // folder.
        index_name.put(Lang.EN,    (String) "index.html");
        index_name.put(Lang.JA,    (String) "index_ja.html");
        index_name.put(Lang.ZH,    (String) "index_kt.html");
        index_name.put(Lang.ZH_TW, (String) "index_ht.html");
        index_name.put(Lang.KO,    (String) "index_ko.html");
        index_name.put(Lang.TH,    (String) "index.html");      // タイ語は英語のページを使う

        // EN's path is empty; every other entry ends with a slash.
        language_path.put(Lang.EN,    (String) "");
        language_path.put(Lang.JA,    (String) "ja/");
        language_path.put(Lang.ZH,    (String) "kt/");
        language_path.put(Lang.ZH_TW, (String) "ht/");
        language_path.put(Lang.KO,    (String) "ko/");
        language_path.put(Lang.TH,    (String) "th/");
        
        // 通常の言語設定（デフォルト値）
        init(EN);
    }    
    
    /**
     * 言語設定
     */
    public static void init() {
    	// Derives the code from the current default locale, so calling this after the locale
    	// changes re-selects all strings.
    	CODE = getLanguageId();    	
        init(CODE);
    }

    /**
     * 言語設定
     */
    public static void init(final Integer code) {
    	
    	// An unmapped code such as 0 or 7 is still stored in CODE, and every field becomes null
    	// because HashMap.get returns null for a missing key.
    	CODE = code;
        Lang.TIME_FORMAT    = time_format.get(code);
        Lang.ELAPSED_SECOND = elapsed_second.get(code);
        Lang.ELAPSED_MINUTE = elapsed_minute.get(code);
        Lang.ELAPSED_HOUR   = elapsed_hour.get(code);
        Lang.ELAPSED_DAY    = elapsed_day.get(code);
        Lang.ELAPSED_WEEK   = elapsed_week.get(code);
        Lang.ELAPSED_MONTH  = elapsed_month.get(code);
        Lang.ELAPSED_YEAR   = elapsed_year.get(code);
    	Lang.INDEX_NAME     = index_name.get(code);
    	Lang.LANGUAGE_PATH  = language_path.get(code);
    }

    /**
     * 言語IDの取得（Lang.java定義）
     */
    public static Integer getLanguageId() {
        // Only the language part of the locale decides the result, except for Chinese. ja gives
        // JA, ko gives KO, th gives TH, and any other language, e.g. fr, falls through to EN.
        String langCode = Locale.getDefault().getLanguage();
        //言語を調べる
        if (langCode.equals("ja")){
        	return Lang.JA;		// 日本語
        }
        if (langCode.equals("zh")){
        	//地域も調べる
        	if("TW".equals(Locale.getDefault().getCountry())){
        		return Lang.ZH_TW;		// 繁体字中国語
        	}else{
        		return Lang.ZH;		// 簡体字中国語
        	}
        }
        if (langCode.equals("ko")){
        	return Lang.KO;		// 韓国語
        }
        if (langCode.equals("th")){
        	return Lang.TH;		// タイ語
        }
        return Lang.EN;		// その他は英語
    }    

    /**
     * 言語コードの取得
     */
    public static String getLanguageCodeString() {
    	
        // Falls back to the locale when CODE is 0, which after class load happens only if CODE was
        // set to 0 later. This updates CODE alone; the string fields are not reloaded.
        if(CODE == 0)
        {
        	CODE = getLanguageId();
        }
        //デバイスのシステム言語情報を表す、地域・言語コードの取得
        String lang = "";
        // There is no default branch, so a code outside 1 to 6 returns an empty string. ZH and
        // ZH_TW map to script subtags rather than region codes.
        switch (CODE) {
        case EN:
        	lang = "en";			// 英語
        	break;
        case JA:
        	lang = "ja";			// 日本語
        	break;
        case ZH:
        	lang = "zh-Hans";		// 簡体字中国語
        	break;
        case ZH_TW:
        	lang = "zh-Hant";		// 繁体字中国語
        	break;
        case KO:
        	lang = "ko";			// 韓国語
        	break;
        case TH:
        	lang = "th";			// タイ語
        	break;
        }
        return lang;
    }    
    
	/**
     * アクセス解析用：言語コードの取得（日本語文字に変換して返す）
     */
	public static String getAnalyticsLanguages(){
    	        
        // Same lazy fallback as getLanguageCodeString: it writes CODE without calling init.
        if(CODE == 0)
        {
        	CODE = getLanguageId();
        }
        
    	// デバイスのシステム言語情報を表す、地域・言語コードの取得
        String lang = "";
        // Unlike getLanguageCodeString, an unknown code returns the default-branch label instead
        // of an empty string.
        switch (CODE) {
        case EN:
        	lang = "英語";
        	break;
        case JA:
        	lang = "日本語";
        	break;
        case ZH:
        	lang = "中国語（簡体)";
        	break;
        case ZH_TW:
        	lang = "中国語（繁体)";
        	break;
        case KO:
        	lang = "韓国語";
        	break;
        case TH:
        	lang = "タイ語";
        	break;
        default:
        	lang = "未取得";
        	break;
        }
        return lang; 
    }
}
