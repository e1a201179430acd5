/*
 * Process-wide singleton holding mutable public fields that screens and helpers share, such as the
 * drawer state, task flags and the language and archive path that Util fills in. Only the creation
 * of the instance is synchronized.
 */
package com.selbenix.thedailytext;

public class Var {

	private static Var mInstance = null;
	
	public long DownloadID;
	public int DrawerDay;
	public int DrawerMonth;
	public String DrawerTitle = null;
	public String DrawerSubTitle = null;
	public boolean AsynctaskESCacheIsRunning = false;
	public boolean AsynctaskUpdateAllWidgetsIsRunning = false;
	public int CurrentLanguage = -1;
	// Имя EPUB файла с ES
	public String EPUBFileName = null;
	public String FileFullPath = null;
	public int CurrentFragment = -1;
	// Хранит время последнего открытого диалогового окна
	public long LastDialogMillis = 0;

	protected Var() { }
	
	public static synchronized Var getInstance() {		 
        if(null == mInstance){ 
            mInstance = new Var();
        }
        return mInstance;
    }

}
