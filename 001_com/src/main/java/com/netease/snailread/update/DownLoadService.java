/*
 * Downloads an update package on the IntentService worker thread while showing its progress in a
 * notification. onHandleIntent streams the body at download_url into an apk under the cache update
 * path. It refreshes the notification through updateProgress each time the whole percentage
 * changes, then posts message 500 and opens the system installer on the file. Any exception
 * replaces the progress with the failure text.
 */
package com.netease.snailread.update;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.netease.common.BuildInfo;
import com.netease.http.cache.CacheManager;
import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadService extends IntentService {

    private static int BUFFER_SIZE = 10 * 1024;
    private static int NOTIFICATION_ID = 17;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    public DownLoadService() {
        super("DownLoadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        String applicationName = getString(getApplicationInfo().labelRes);
        int iconId = getApplicationInfo().icon;
        notificationBuilder.setContentTitle(applicationName)
                .setSmallIcon(iconId);

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try{
            URL url = new URL(intent.getStringExtra("download_url"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Connection", "keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            // Asks for an uncompressed body so that the content length matches the bytes actually
            // read, which the percentage depends on.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.connect();
            // getContentLength returns -1 when the server sends no length; progress then stays 0
            // and no progress notification is shown.
            long fileLength = connection.getContentLength();
            inputStream = connection.getInputStream();

            String updatePath = CacheManager.getUpdatePath();
            if (updatePath == null){
                notificationBuilder.setContentInfo("下载失败");
                return;
            }
            // The name depends only on the version, so a later download of the same version
            // overwrites the earlier file.
            final String fileName = "SnailReader_" + BuildInfo.getVersionName(getApplicationContext()) + ".apk";
            File file = new File(updatePath, fileName);
            outputStream = new FileOutputStream(file);

            byte[] data = new byte[BUFFER_SIZE];
            long total = 0 ;
            int count;
            int progress = 0, lastProgress = 0;
            while ((count = inputStream.read(data)) != -1 ){
                total += count;
                outputStream.write(data, 0, count); //写到本地
                // Example: 500000 of 2000000 bytes gives 25. Notifying only when the whole
                // percentage changes limits updates to about one per percent.
                progress = fileLength > 0 ? (int)(total * 100 / fileLength) : 0;
                if (lastProgress != progress ){
                    lastProgress = progress;
                    updateProgress(lastProgress);
                }
            }
            onDownloadFinished();
            installApk(file);
            notificationManager.cancel(NOTIFICATION_ID);
        }catch (Exception e){
            // Covers a missing or malformed URL, connection errors and write failures alike. The
            // same notification id replaces the progress entry.
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.setContentInfo("下载失败").build());
        }finally {
            // Closed in finally so the streams are released on success, on failure and on the
            // early return.
            if (outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onDownloadFinished() {
        DataRepository.getInstance().postMessage(500, null);
    }

    private void installApk(File file) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Needed because the activity is started from a service context rather than from an
        // activity.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(install);
    }

    private void updateProgress(int progress) {
        // Shows a determinate bar out of 100 next to the formatted percentage.
        notificationBuilder.setContentInfo(getString(R.string.update_download_process, progress))
                .setProgress(100, progress, false);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

}
