/*
 * Starts an APK download through the system DownloadManager and shows its progress in a dialog
 * owned by the given Activity. download() enqueues the request, keeps its id in reference, shows
 * the dialog and starts a Timer that posts progressRunnable to the UI thread. progressRunnable
 * reads bytes and status through getBytesAndStatus and stops the timer and closes the dialog at
 * the end. dm and reference are set only by download(), so getBytesAndStatus and progressRunnable
 * depend on it having run first. clearCurrentTask gets its own DownloadManager and removes a
 * download by id.
 */
package com.alvara.habitapp.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Enqueues a download and polls its progress into a non-cancellable dialog. Each download schedules
 * a timerTask of its own, as a TimerTask can be scheduled only once.
 */
public class DownloadManagerUtil {

    private static final String TAG = "DownloadManagerUtil";
    private DownloadManager dm;
    /**
     * Id returned by enqueue; the timer's runnable reads it on every poll.
     */
    private long reference;
    private Activity mContext;
    private ProgressDialog progressDialog;
    /**
     * Holds the current download's timer; download() replaces it and progressRunnable cancels it.
     */
    private Timer timer;

    public DownloadManagerUtil(Activity mContext) {
        this.mContext = mContext;
    }

    /**
     * Runs on the UI thread. It reads the progress of reference and closes the dialog and timer
     * when the download is nearly done or has failed.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {

            // Until the download has started, or when no row is found, the sizes come back as -1.
            int[] bytesAndStatus = getBytesAndStatus(reference);
            int currentSize = bytesAndStatus[0];
            int totalSize = bytesAndStatus[1];
            int status = bytesAndStatus[2];


            Log.e(TAG, "run: totalSize.." + totalSize + "," + "currentSize..." + currentSize);

            progressDialog.setMax(totalSize);
            progressDialog.setProgress(currentSize);

            // Counts the download as finished once it succeeded or failed, or once its total is
            // known and it is within 2 bytes of it: a total of 1000 stops at 998 or more.
            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED
                    || totalSize > 0 && currentSize > totalSize - 3) {
                // Cancelling stops any further polls; this runs on the UI thread, so dismissing
                // the dialog here is allowed.
                timer.cancel();
                progressDialog.dismiss();
            }
            Log.e(TAG, "run: " + status);
        }
    };

    TimerTask timerTask;


    public long download(String uri, String fileName, String title) {

        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
        // The download runs only over Wi-Fi; on other networks the system keeps it waiting, and
        // the non-cancellable dialog stays open.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        //通知栏中可见
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 外部目录
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, fileName);
        //指定标题
        request.setTitle(fileName);
        //指定描述
        request.setDescription(title);
        request.setMimeType("application/vnd.android.package-archive");
        //获取DownloadManager
        dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        //加入下载的队列
        reference = dm.enqueue(request);

        // Reads once right after enqueue so the dialog opens with a value; at this point the sizes
        // can still be -1.
        int[] bytesAndStatus = getBytesAndStatus(reference);
        int currentSize = bytesAndStatus[0];
        int totalSize = bytesAndStatus[1];
        int status = bytesAndStatus[2];

        progressDialog.setMax(totalSize);
        progressDialog.setProgress(currentSize);
        progressDialog.setTitle("版本更新");
        progressDialog.show();


        // Stops any timer left from an earlier download, so only one timer polls the shared
        // fields.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                mContext.runOnUiThread(progressRunnable);
            }
        };
        // The first poll comes after 1 second, then every 2 seconds.
        timer.schedule(timerTask, 1000, 2000);

        return reference;
    }

    /**
     * 通过query查询下载状态，包括已下载数据大小，总大小，下载状态
     */
    public int[] getBytesAndStatus(long downloadId) {

        // Defaults are returned when the query finds no row. Status 0 matches no DownloadManager
        // status and a total of -1 is not positive, so progressRunnable keeps polling.
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = dm.query(query);

            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(
                        DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }

    /**
     * Looks up DownloadManager itself, so it works even if download() never ran. An
     * IllegalArgumentException from remove is caught and printed.
     */
    public void clearCurrentTask(long downloadId) {
        DownloadManager dManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            dManager.remove(downloadId);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

}
