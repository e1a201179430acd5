/*
 * Queues the current language's file with the system DownloadManager, saving it in the app's
 * external files folder under Const.APP_FOLDERNAME as Var.EPUBFileName. The task then posts an
 * Integer on AsyncTaskBus: 0 if building or queuing the request threw, and 1 otherwise.
 */
package com.selbenix.thedailytext.asynctasks;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.selbenix.thedailytext.Const;
import com.selbenix.thedailytext.R;
import com.selbenix.thedailytext.ThisApp;
import com.selbenix.thedailytext.Util;
import com.selbenix.thedailytext.Var;

public class AsyncTaskESDownload extends AsyncTask<Void, Void, Integer>{
	private DownloadManager dm;
	private String tag = "AsyncTaskESDownload";
	
	@Override
	protected Integer doInBackground(Void... arg0) {
		// The link is chosen by indexing DOWNLOAD_LINKS with the current language number.
		String link = Const.DOWNLOAD_LINKS[Var.getInstance().CurrentLanguage];
		return DownloadES(link);
	}
	
	
     private int DownloadES(String epublink){

    	 int result=0;
    	 Context mContext = ThisApp.getInstance().getContext();
    	 Util.initLangAndPathVars();

 		if(epublink != null)
 		{
 		    try
 		    {
 		    	Log.d(tag, epublink);
 				dm = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
 				
 				DownloadManager.Request mRequest = new DownloadManager.Request(Uri.parse(epublink));
 				mRequest.setTitle(mContext.getResources().getString(R.string.ES));
 				Log.d(tag, Var.getInstance().EPUBFileName);
 				mRequest.setDescription(Var.getInstance().EPUBFileName);
 				mRequest.setDestinationInExternalFilesDir(mContext, Const.APP_FOLDERNAME, Var.getInstance().EPUBFileName);
 				
 				Log.d(tag, Const.APP_FOLDERNAME);
 				
 				// enqueue only schedules the transfer and returns its id at once. The transfer
 				// finishes later, and the stored id is how that completion can be matched to this
 				// request.
 				Var.getInstance().DownloadID = dm.enqueue(mRequest);
 				
 		    }
 		    catch(Exception ex)
 		    {
 		    	Log.e(tag, ex.toString());
 		    	return result;
 		    }
 		}
 		
 		return 1;
     }
     
     
     @Override
 	protected void onPostExecute(Integer result) {
 		super.onPostExecute(result);

 		// Posts a bare Integer, so subscribers must take an Integer parameter to receive it.
 		AsyncTaskBus.getInstance().post(result);
 	}
}
