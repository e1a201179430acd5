/*
 * Unpacks the archive at Var.FileFullPath and caches one string per day of Const.THIS_ES_YEAR in
 * ESCache. Split entries go into cacheDayText and extracted entries into cacheDayTextExtracted.
 * The month comes from the entry's name prefix, looked up in the saesfilenames resource, and the
 * day comes from a number after that prefix. Var.AsynctaskESCacheIsRunning is true while the work
 * runs.
 */
package com.selbenix.thedailytext.asynctasks;

import android.os.AsyncTask;
import android.os.Build;

import com.selbenix.thedailytext.Const;
import com.selbenix.thedailytext.ESCache;
import com.selbenix.thedailytext.R;
import com.selbenix.thedailytext.ThisApp;
import com.selbenix.thedailytext.Util;
import com.selbenix.thedailytext.Var;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads the downloaded archive and fills the ESCache day arrays, day d in slot d-1, from its
 * xhtml entries.
 */
public class AsyncTaskESCache extends AsyncTask<Void, Void, Void> {
	
	@Override
	protected Void doInBackground(Void... arg0) {
		Util.initLangAndPathVars();
		Var.getInstance().AsynctaskESCacheIsRunning = true;

		final List<String> lm = Arrays.asList(ThisApp.getInstance().getContext().getResources().getStringArray(R.array.saesfilenames));
		try (InputStream is = new FileInputStream(Var.getInstance().FileFullPath);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is))) {
			ZipEntry ze;
			byte[] buffer = new byte[1024];
			int count;

			while ((ze = zis.getNextEntry()) != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				String sFileName = ze.getName();

				// Keeps only the month files' xhtml entries (1102023201 .. 1102023212). Other entries
				// are skipped unread.
				if(! sFileName.contains("xhtml") || ! sFileName.contains("11020232"))
					continue;

				// The name sits in the second path segment. Its prefix before '-' or '.' serves
				// both as the month key and as a number checked against Const.LAST_FILE_NUMBER.
				String s = sFileName.split("/")[1];
				if(s.contains("-"))
					s = s.split("-")[0];
				else if(s.contains("."))
					s = s.split("\\.")[0];

				if(Integer.parseInt(s) > Const.LAST_FILE_NUMBER)
					continue;


				// read returns -1 at the end of the current entry, not at the end of the archive,
				// so each pass gathers exactly one entry into its own fresh buffer.
				while ((count = zis.read(buffer)) != -1) {
					baos.write(buffer, 0, count);
				}

				byte[] bytes = baos.toByteArray();

				String scontent = new String(bytes, "UTF-8");

				// month index is the position of the file name prefix in the list
				int imonth = lm.indexOf(s);
				
				// Examples: 'dir/1102023203-split5.xhtml' gives day 5; 'dir/1102023203.xhtml' has
				// no '-' and counts as day 1; 'dir/1102023203-extracted4.xhtml' gives day 4; an
				// '-extracted.xhtml' ending gives day 1.
				int iday = 1;
				if(sFileName.contains("extracted"))
				{
					String sa = sFileName.split("extracted")[1];
					if(sa.equals(".xhtml"))
						iday = 1;
					else
						iday = Integer.parseInt(sa.split("\\.")[0]);
				}
				else if(! sFileName.contains("-"))
					iday = 1;
				else // day number follows "-split"
					iday = Integer.parseInt(sFileName.split("-split")[1].split("\\.")[0]);

				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, Const.THIS_ES_YEAR);
				// Calendar months are zero-based, so list index 0 is January. DAY_OF_YEAR absorbs
				// month lengths, so index 1 with day 5 yields 36.
				c.set(Calendar.MONTH, imonth);
				c.set(Calendar.DAY_OF_MONTH, iday);

		        int yday = c.get(Calendar.DAY_OF_YEAR);
				
				if(sFileName.contains("extracted"))
					ESCache.getInstance().cacheDayTextExtracted[yday-1]   = scontent;
				else
				{
					// Only split entries get the KitKat link rewrite; extracted texts are stored
					// exactly as read.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
						scontent = Util.fixKitKatLinks(scontent);
					ESCache.getInstance().cacheDayText[yday-1]  = scontent;
				}
			}
		}
		catch (IOException e) {
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void data) {
		// This runs on the main thread after doInBackground returns, including when an IOException
		// ended the scan early, so the flag is cleared either way.
		Var.getInstance().AsynctaskESCacheIsRunning = false;
	}

}
