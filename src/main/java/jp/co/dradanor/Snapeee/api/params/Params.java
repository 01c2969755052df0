/*
 * A String-to-String HashMap carrying API values; subclasses add key names, and error_code names
 * the error entry.
 */
package jp.co.dradanor.Snapeee.api.params;

import java.util.HashMap;

/**
 * APIのリクエストパラメータ
 * 
 */
public class Params extends HashMap<String, String>{
    /** ERROR MESSAGE HASH KEY */
    public final static String ERROR_CODE = "error_code";
    private static final long serialVersionUID = 1L;
}
