/*
 * Downloads an upgrade APK into the public Downloads folder, shows progress in a notification and
 * then starts the system package installer. download sets up the notification, then gives a
 * FileDownloader a progress listener and a subscriber. Progress callbacks update notification 16,
 * and onCompleted cancels it and launches the install intent. The notification fields are filled
 * by setupNotification, so updateProgress and installApk depend on download having run first. The
 * file name is fixed, so each download overwrites the previous file.
 */
package com.umeng.umzid.cache;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.solmetec.mkzhd.R;

import java.io.File;
import java.util.List;
import rx.Subscriber;

public class DownloadTask {

    private final Context context;
    private final String downloadUrl;
    private NotificationCompat.Builder notificationBuilder;
    private File apkFile;

    private NotificationManager notificationManager;

    public DownloadTask(Context context, String downloadUrl) {
        this.context = context;
        this.downloadUrl = downloadUrl;
    }

    public void download() {
        setupNotification();
        // Called by ProgressResponseBody on every read. The percent uses integer arithmetic, so
        // 512000 of 2048000 bytes gives 25.
        ProgressListener progressListener = new ProgressListener() {

            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                ProgressInfo progressInfo = new ProgressInfo();
                progressInfo.setTotalBytes(contentLength);
                progressInfo.setBytesRead(bytesRead);
                int percent = (int) (100 * bytesRead / contentLength);
                progressInfo.setPercent(percent);
                updateProgress(percent);
            }
        };

        apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mkz.apk");

        // Turns HTML-escaped ampersands back into plain query separators before the URL is
        // requested.
        String realDownloadUrl = downloadUrl.replaceAll("&amp;", "&");
        // Retrofit needs a base URL. The full URL is still passed to the @Url parameter, which
        // takes precedence over it.
        String baseUrl = baseUrl(realDownloadUrl);
        FileDownloader download = new FileDownloader(baseUrl, progressListener);
        download.download(realDownloadUrl, apkFile, new Subscriber() {
            @Override
            public void onCompleted() {
                // Runs on the main thread after the file has been written, because FileDownloader
                // observes on the main thread.
                installApk();
            }

            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    private void setupNotification() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(context, null);

        // Notification channels exist from API 26 on, so the channel with id "1" is created and
        // the builder is bound to it.
        if(Build.VERSION.SDK_INT >= 26){
            NotificationChannels.init(context);
            NotificationChannel chan = new NotificationChannel("1", "漫客栈", NotificationManager.IMPORTANCE_HIGH);
            chan.setDescription("下载");
            chan.enableLights(false);
            chan.enableVibration(false);
            chan.setVibrationPattern(new long[]{0});
            notificationManager.createNotificationChannel(chan);
            notificationBuilder.setChannelId("1");
        }

        notificationBuilder.setContentTitle((CharSequence) context.getString(R.string.mkz_download_upgrade_package))
                .setContentText(context.getString(R.string.mkz_downloading_package))
                .setSmallIcon(R.mipmap.mkz_ic_launcher);
    }

    private void updateProgress(int progress) {
        // Shows a determinate bar with a maximum of 100, reposted under id 16 so it updates in
        // place.
        notificationBuilder.setProgress(100, progress, false);
        notificationManager.notify(16, notificationBuilder.build());
    }

    private void installApk() {
        notificationManager.cancel(16);

        Intent install = new Intent(Intent.ACTION_VIEW);
        if(Build.VERSION.SDK_INT >= 24){
            Uri apkUri = FileProvider.getUriForFile(context, "com.solmetec.mkzhd.provider", apkFile);
            grantUriPermissions(apkUri);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else{
            install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }

        // Lets startActivity work when the Context is not an Activity.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(install);
    }

    private void grantUriPermissions(Uri apkUri) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // Grants read access to every app that can handle the APK view intent, so whichever app
        // handles the install can read the file.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        if (resolveInfoList != null) {
            for (ResolveInfo resolveInfo : resolveInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }

    private static String baseUrl(String downloadUrl) {
        String baseUrl;
        // Keeps everything up to and including the last slash, so "a/b/c.apk" gives "a/b/".
        // Without a slash, the whole URL is used.
        int pos = downloadUrl.lastIndexOf("/");
        if (pos != -1) {
            baseUrl = downloadUrl.substring(0, pos + 1);
        } else {
            baseUrl = downloadUrl;
        }
        return baseUrl;
    }

}
