/*
 * Shows a screen that downloads the epub and, once the file is in place, restarts the app's
 * content. onCreate registers with AsyncTaskBus and, on Android 6 and up, asks for write-storage
 * permission. The button re-checks that permission and connectivity before starting
 * AsyncTaskESDownload. onStart registers a download-complete receiver that looks up
 * Var.DownloadID. When that download succeeded and the file exists, the receiver runs the ACA_main
 * refresh sequence. onDestroy undoes both registrations.
 */
package com.selbenix.thedailytext;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selbenix.thedailytext.asynctasks.AsyncTaskBus;
import com.selbenix.thedailytext.asynctasks.AsyncTaskESDownload;
import com.squareup.otto.Subscribe;

public class F_es_download extends Fragment {
    
    private static final String tag = "F_es_download";
    private TextView tv1, tv2;
    private ProgressBar pb;
    private Button btnDownloadES;
    private BroadcastReceiver receiver;
    
    public static F_es_download newInstance() {
        F_es_download f = new F_es_download();
        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so a view recreated from the back stack
        // does not register twice.
        AsyncTaskBus.getInstance().register(F_es_download.this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                // The answer goes to the hosting activity's permission callback, not to this
                // fragment. This is why the button checks the permission again on each click.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Const.PERMISSION_REQUEST_ACCESS_EXTERNAL_STORAGE);
            }
        }
    }
    
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_es_download, container, false);
        tv1 = (TextView)view.findViewById(R.id.tvtext1);
        tv2 = (TextView)view.findViewById(R.id.tvtext2);
        pb = (ProgressBar)view.findViewById(R.id.progressbar);
        btnDownloadES = (Button)view.findViewById(R.id.btndownload);
        btnDownloadES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // When permission is denied, the button is hidden for the rest of this view's
                    // life, so retrying needs a new view.
                    if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                        tv2.setText(getResources().getString(R.string.NoPermission));
                        btnDownloadES.setVisibility(Button.GONE);
                        return;
                    }
                }
                if(ThisApp.getInstance().isOnline()) {
                    // Switches the screen into its waiting state. It stays there until the
                    // receiver's success path replaces the content.
                    tv1.setVisibility(TextView.GONE);
                    tv2.setText(getResources().getString(R.string.WaitDownloadES));
                    btnDownloadES.setVisibility(Button.GONE);
                    pb.setVisibility(ProgressBar.VISIBLE);
                    new AsyncTaskESDownload().execute(); // after that, we receive the download complete broadcast
                }
                else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        // Only one receiver waits: the one from an earlier onStart goes first. It may have
        // unregistered itself after a success, so the call is wrapped as in onDestroy.
        if (receiver != null) {
            try { getActivity().unregisterReceiver(receiver); }
            catch (Exception e) { log(e); }
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // Other actions are ignored, although only this action is registered for below.
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    //set the query filter to our previously Enqueued download
                    query.setFilterById(Var.getInstance().DownloadID);
                    //Query the download manager about downloads that have been requested.
                    Cursor c = dm.query(query);
                    // Download finished
                    log("=========== Download finish!!!!");
                    // When no row matches the stored id, nothing runs except closing the cursor.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        // A failed or unfinished status leaves the receiver registered and the
                        // progress bar showing.
                        if (c.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                            // Success by status alone is not enough: the file must also be where
                            // Util.ESFileExists looks.
                            if(Util.ESFileExists()) {
                                // Order matters: update the widgets, empty the back stack, reset
                                // the data, then run the app. An exception here, such as a null
                                // activity after detach or a host other than ACA_main, is only
                                // logged, and the receiver stays registered.
                                try {
                                    ((ACA_main)getActivity()).updateWidgets();
                                    ((ACA_main)getActivity()).clearFragmentBackStack();
                                    ((ACA_main)getActivity()).resetAppData();
                                    ((ACA_main)getActivity()).runApp();
                                    context.unregisterReceiver(this);
                                } catch (Exception e) { log(e); }
                            }
                        }
                    }
                    // Closed on every path through this branch, including when the rows do not
                    // match.
                    c.close();
                }
            }
        };
        // Registered on the activity, so it has to be unregistered there. onDestroy does this with
        // getActivity().
        getActivity().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        AsyncTaskBus.getInstance().unregister(F_es_download.this);
        // Called after super.onDestroy and the bus unregister. A failure here, such as a receiver
        // that already removed itself on success, is only logged.
        try { getActivity().unregisterReceiver(receiver); }
        catch (Exception e) { log(e); }
    }
    
    /**
     * Subscribes to Integer events on the bus, but the body is empty. Completion is handled
     * entirely by the broadcast receiver.
     */
    @Subscribe
    public void onAsyncTaskResult(Integer downloadid) {
    }
        
    /**
     * Logs any object at warning level through its toString().
     */
    public void log(Object m) { Log.w(tag, m.toString()); }
    
}
