/*
 * Downloads a file from the intent's data URL through the system DownloadManager and reports
 * progress over LocalBroadcastManager under BROADCAST_ACTION. onHandleIntent runs on the
 * IntentService worker thread: it deletes any file already at the path built with FileUtil,
 * enqueues the request, then polls that download by id in a loop. On each pass it broadcasts the
 * status, total and downloaded byte counts together with the caller's paper_id, version and
 * try_date, and it stops once the status is successful or failed.
 */
package com.alvara.habitapp.service;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alvara.habitapp.util.FileUtil;

import java.io.File;

public class DownloadService extends IntentService {
    private String TAG = "DownloadService";
    public static final String BROADCAST_ACTION = "com.alvara.habitapp.BROADCAST";
    public static final String EXTENDED_DATA_STATUS = "com.alvara.habitapp.STATUS";
    private LocalBroadcastManager mLocalBroadcastManager;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String try_date = intent.getStringExtra("try_date");
        // Missing extras fall back to paper_id -1 and version 1, and both are passed back
        // unchanged in every broadcast.
        int paper_id = intent.getIntExtra("paper_id", -1);
        int version = intent.getIntExtra("version", 1);
        String urlPath = intent.getDataString();
        Log.i(TAG, urlPath);

        String fileName = FileUtil.fileName(urlPath);
        File file = new File(FileUtil.appFilePath(this), fileName);
        // This path is what broadcasts report under "path"; DownloadManager itself writes the same
        // file name into the app's external files directory of type FileUtil.DOWNLOAD_DIR_TYPE.
        if (file.exists()) {
            file.delete();
        }
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlPath));
        request.setDestinationInExternalFilesDir(this, FileUtil.DOWNLOAD_DIR_TYPE, fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("下载");
        request.setDescription("应用正在下载");
        request.setAllowedOverRoaming(false);
        long downloadId = downloadManager.enqueue(request);

        // Every progress broadcast sends a copy of this intent. Receivers tell downloads apart
        // by the id stored under EXTENDED_DATA_STATUS.
        Intent localIntent = new Intent(BROADCAST_ACTION);
        localIntent.putExtra(EXTENDED_DATA_STATUS, downloadId);
        localIntent.putExtra("paper_id", paper_id);
        localIntent.putExtra("url", urlPath);
        localIntent.putExtra("path", file.getAbsolutePath());
        localIntent.putExtra("version", version);
        localIntent.putExtra("try_date", try_date);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        boolean isDownloading = true;
        // Each pass queries and broadcasts right away with no delay between passes; the loop ends
        // on STATUS_SUCCESSFUL, on STATUS_FAILED, or when any exception breaks out of it.
        while (isDownloading) {
            try {
                Cursor cursor = downloadManager.query(query);
                // A null or empty cursor sends no broadcast for that pass and leaves isDownloading
                // true, so the loop queries again.
                if (cursor != null && cursor.moveToFirst()) {
                    int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    int downloaded = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    // DownloadManager reports the total size as -1 until it is known, so a
                    // receiver computing a percentage from "total" and "process" has to allow for
                    // that value.
                    int total = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    switch (downloadStatus) {
                        case DownloadManager.STATUS_PAUSED:
                        case DownloadManager.STATUS_PENDING:
                        case DownloadManager.STATUS_RUNNING:
                            isDownloading = true;
                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            isDownloading = false;
                            Log.i(TAG, "下载完毕");
                            break;
                        case DownloadManager.STATUS_FAILED:
                            isDownloading = false;
                            Log.i(TAG, "下载失败");
                            break;
                    }
                    mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
                    localIntent.putExtra("status", downloadStatus);
                    localIntent.putExtra("total", total);
                    localIntent.putExtra("process", downloaded);
                    localIntent.putExtra("try_date", try_date);
                    // The last broadcast carries STATUS_SUCCESSFUL or STATUS_FAILED, which is how
                    // receivers learn that polling has stopped; if an exception ends the loop, no
                    // such final broadcast is sent.
                    mLocalBroadcastManager.sendBroadcast(new Intent(localIntent));
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }
}
