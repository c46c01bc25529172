/*
 * Runs an APK download in the background, shows its progress in a custom notification, then
 * launches the installer. onStartCommand reads url, filePath and the iscover flag from the intent,
 * posts the notification and starts a worker thread; the download callbacks keep updating that
 * same notification by its id. Reaching 100 installs, clears notifications and stops the service,
 * while a failure shows a message and stops it. onDestroy sets destroyed, which the downloader
 * sees through isCancelled.
 */
package com.ralsanex.app.upgrade;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.ralsanex.app.R;

import java.io.File;

public class UpgradeService extends Service {
    private String url;
    private String filePath;
    private NotificationManager manager;
    private NotificationCompat.Builder builder;
    private RemoteViews contentView;
    private Notification notification;
    /**
     * Set on the main thread in onDestroy and read on the download thread, hence volatile.
     */
    volatile boolean destroyed;
    private boolean cover;

    public UpgradeService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        url = intent.getStringExtra("url");
        filePath = intent.getStringExtra("filePath");
        // Missing extras give null strings and cover false; each start call overwrites these
        // fields and starts another download thread.
        cover = intent.getBooleanExtra("iscover",false);

        showNotification();
        startDownload();
        // A restart after the process is killed gets this intent again, never a null one.
        return START_REDELIVER_INTENT;
    }

    private void showNotification() {
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android 8.0, and IMPORTANCE_LOW keeps repeated progress
            // updates silent; PRIORITY_MAX below only takes effect on earlier versions.
            manager.createNotificationChannel(new NotificationChannel("upgrade", "版本更新", NotificationManager.IMPORTANCE_LOW));
        }
        builder = new NotificationCompat.Builder(this, "upgrade");
        contentView = new RemoteViews(getPackageName(), R.layout.service_upadate);
        contentView.setProgressBar(R.id.update_progress, 100, 1, false);
        builder.setContent(contentView).setSmallIcon(R.mipmap.ic_launcher);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        notification = builder.build();
        // The layout resource id doubles as the notification id, so every later notify with it
        // replaces this notification instead of adding one.
        manager.notify(R.layout.service_upadate, notification);
    }

    private void startDownload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new ApkDownloader().download(url, filePath, cover,new DownloadCallback() {
                    @Override
                    public void onFail(String message) {
                        contentView.setTextViewText(R.id.update_content, "下载失败");
                        // Reassigning contentView and notifying again pushes the changed
                        // RemoteViews to the notification already shown.
                        notification.contentView = contentView;
                        manager.notify(R.layout.service_upadate, notification);
                        // stopSelf leads to onDestroy, which sets destroyed.
                        stopSelf();
                    }

                    @Override
                    public void onProgress(int progress) {
                        contentView.setTextViewText(R.id.update_content, progress + "%");
                        contentView.setProgressBar(R.id.update_progress, 100, progress, false);
                        notification.contentView = contentView;
                        manager.notify(R.layout.service_upadate, notification);
                        // Only exactly 100 finishes; cancelAll removes every notification this app
                        // has posted, not just the progress one.
                        if (progress == 100) {
                            installApk();
                            manager.cancelAll();
                            stopSelf();
                        }
                    }

                    @Override
                    public boolean isCancelled() {
                        return destroyed;
                    }
                });
            }
        }).start();
    }

    private void installApk() {
        Uri uri = Uri.fromFile(new File(filePath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Required because the activity is started from a Service context rather than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //判读版本是否在7.0以上
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(filePath));//在AndroidManifest中的android:authorities值
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }
}
