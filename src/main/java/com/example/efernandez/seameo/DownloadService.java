/*
 * Downloads the file at an intent's URL into the book directory under the given file name, one
 * intent at a time on the IntentService worker thread. Each chunk read sends a progress broadcast,
 * is written to the file, and posts or refreshes a foreground notification. When the copy ends or
 * an exception is caught, one final broadcast reports RESULT_OK or RESULT_CANCELED. Both broadcast
 * kinds use the NOTIFICATION action, so receivers tell them apart by the RESULT extra.
 */
package com.example.efernandez.seameo;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends IntentService {

    /**
     * Extra keys shared by whoever starts the service, the service itself and broadcast receivers;
     * NOTIFICATION doubles as the broadcast action.
     */
    public static final String URL = "url";
    public static final String FILENAME = "name";
    public static final String FILE_PATH = "file_path";
    public static final String RESULT = "result";
    public static final String NOTIFICATION = "notification";

    public static final String BOOK_ROW_ID = "book_row_id";
    public static final String POSITION = "position";

    public static final String RESULT_DOWNLOADING = "downloading";
    /**
     * Put in RESULT to mark a progress broadcast, apart from Activity.RESULT_OK (-1) and
     * RESULT_CANCELED (0).
     */
    public static final int PROGRESS = 8899;

    private static final int NOTIFICATION_ID = 1098;

    /**
     * Directory path reported in the final broadcast for the intent being handled.
     */
    private String filePATH;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String urlToDownload = intent.getStringExtra(URL);
        String fileName = intent.getStringExtra(FILENAME);
        intent.getStringExtra(FILE_PATH);
        int position = intent.getIntExtra(POSITION,0);
        // -1 when the caller sent no row id; it is echoed back in every broadcast.
        int book_row_id = intent.getIntExtra(BOOK_ROW_ID,-1);
        filePATH = null;
        // Becomes RESULT_OK only if the read loop finishes without an exception.
        int result = Activity.RESULT_CANCELED;
        try {
            URL url = new URL(urlToDownload);
            URLConnection connection = url.openConnection();
            // Read before connect(); -1 (length not sent) or 0 is not used as a divisor below.
            int lengthOfFile = connection.getContentLength();
            connection.connect();

            connection.getContentLength();

            // download the file
            InputStream input = connection.getInputStream();
            File directory = new File(FileManager.BOOK_READER_DIRECTORY + "/");
            File file = new File(FileManager.BOOK_READER_DIRECTORY + "/" + fileName);
            // Canonical paths reject names such as "../x" that resolve outside the books
            // directory; the IOException reaches the outer catch, so the result stays cancelled
            // and the path null.
            if (!isInsideDirectory(directory, file)) {
                input.close();
                throw new IOException("File name is outside the book directory: " + fileName);
            }


            OutputStream output = new FileOutputStream(file);

            // Reset for each intent and set only after the path check passes, so a rejected
            // download, or one that fails before this point, broadcasts a null path.
            filePATH = directory.getPath();
            Log.d("DownloadService" ,"Path: " + filePATH);

            try {
                byte data[] = new byte[1024];

                long total = 0;
                int count;
                while ((count = input.read(data, 0, 1024)) != -1) {
                    total += count;
                    // publishing the progress....
                    int updateProgress = lengthOfFile > 0 ? (int) (total * 100 / lengthOfFile) : 1;
                    // Small fractions truncate to 0, e.g. 1024 of 500000 bytes gives 20, but 1024
                    // of 200000 gives 0, which is raised to 1.
                    if(updateProgress == 0)
                    {
                        updateProgress = 1;
                    }

                    publishProgress(updateProgress,position, book_row_id);
                    output.write(data, 0, count);
                    Log.d("----------------------", "onHandleIntent: Downloading");

                    String channelId = "";
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {

                        channelId = createNotificationChannel("my_service", "My Background Service");
                    }



                    Intent mainIntent = new Intent(this, MainActivity.class);

                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent,0);

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
                    final Notification notification = notificationBuilder.setSmallIcon(R.drawable.ic_download).setContentTitle("----------------------").setContentText(fileName + " is downloading").setContentIntent(pendingIntent).build();
                    // Reuses NOTIFICATION_ID on each chunk, so the same foreground notification is
                    // replaced rather than stacked.
                    startForeground(NOTIFICATION_ID,notification);


                }

                result = Activity.RESULT_OK;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not the loop failed; an exception while closing goes to the
                // outer catch, keeping whatever result was already set.
                output.flush();
                output.close();
                input.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sent after success and after any caught exception alike.
        publishResults(result, book_row_id, filePATH, fileName);
    }

    /**
     * The separator is appended so a sibling such as ".../books2/a" does not pass as inside
     * ".../books".
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String basePath = directory.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Importance NONE keeps the channel silent; the returned id is what the notification builder
     * uses.
     */
    private String createNotificationChannel(String channelId, String channelName)
    {
        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
        return channelId;
    }

    private void publishResults(int result,int book_row_id, String path, String filename) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(RESULT, result);
        intent.putExtra(BOOK_ROW_ID, book_row_id);
        intent.putExtra(FILE_PATH, path);
        intent.putExtra(FILENAME, filename);
        sendBroadcast(intent);
    }

    /**
     * Progress is 1 to 100 when the length is known and 1 otherwise; pos is echoed for the
     * receiver.
     */
    private void publishProgress(int progress,int pos, int book_row_id) {

        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(RESULT, PROGRESS);
        intent.putExtra(RESULT_DOWNLOADING, progress);
        intent.putExtra(POSITION, pos);
        intent.putExtra(BOOK_ROW_ID, book_row_id);
        sendBroadcast(intent);
    }

}
