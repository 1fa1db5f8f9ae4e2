/*
 * Starts and cancels downloads through the system DownloadManager, then reports each download's
 * progress as broadcasts. An Intent with action DOWNLOAD_START and a "url" extra enqueues a
 * request that saves to the public Downloads directory. A new background thread then polls that
 * request's row every 200 ms and broadcasts DOWNLOAD_UPDATE Intents. An Intent with action
 * DOWNLOAD_STOP and a "reqid" extra removes the request. The polling thread then finds no row and
 * ends. Each start creates its own thread, and the service cannot be bound.
 */
package in.ideo.reffe.util;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;

import in.ideo.reffe.helper.MyHelper;

public class DownloadService extends Service {

    /**
     * DOWNLOAD_START and DOWNLOAD_STOP are matched against incoming actions in onStartCommand, and
     * DOWNLOAD_UPDATE is the action of every progress broadcast.
     */
    public static String DOWNLOAD_START  = "DOWNLOAD_START";
    public static String DOWNLOAD_STOP   = "DOWNLOAD_STOP";
    public static String DOWNLOAD_FINISH = "DOWNLOAD_FINISH";
    public static String DOWNLOAD_UPDATE = "DOWNLOAD_UPDATE";

    /**
     * Values of the "state" extra in each DOWNLOAD_UPDATE broadcast, one for each DownloadManager
     * status that the polling switch maps.
     */
    public static String STATUS_FAILED     = "STATUS_FAILED";
    public static String STATUS_PAUSED     = "STATUS_PAUSED";
    public static String STATUS_PENDING    = "STATUS_PENDING";
    public static String STATUS_RUNNING    = "STATUS_RUNNING";
    public static String STATUS_SUCCESSFUL = "STATUS_SUCCESSFUL";

    /**
     * Both fields are set in onCreate, which runs before any onStartCommand, so the polling
     * threads can use them to query and broadcast.
     */
    private Context context;
    private DownloadManager downloadManager;

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A restarted service can receive a null Intent. With no action there is nothing to do,
        // and START_NOT_STICKY stops the system from recreating the service only to deliver
        // nothing.
        if (intent == null || intent.getAction()==null) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();

        if (action.equals(DOWNLOAD_START)) {               // start download

            // The caller never gets the enqueue id directly. It arrives as "reqid" in every update
            // broadcast, and a later DOWNLOAD_STOP needs that id.
            String url = intent.getStringExtra("url");
            Long request = request(url);
            startDownload(request);

        } else if (action.equals(DOWNLOAD_STOP)) {         // stop download

            // A missing extra yields the default 0. Removing the id cancels the download, so the
            // polling thread's next query returns no row and it stops.
            long reqid = intent.getLongExtra("reqid", 0);
            if (reqid != 0) { // слово 0 может быть только в качестве когда значения небыло. 0 быть по идей не может
                downloadManager.remove(reqid);
            }
        }

        return START_NOT_STICKY;
    }

    private void startDownload(Long request) {

        // Declared final because the anonymous Runnable below captures it. The id filter limits
        // each query to this one download.
        final DownloadManager.Query query = new DownloadManager.Query();

        // filters
        query.setFilterById(request);     // потом по этому фильтру найдем запущенную загрузку

        Thread t = new Thread(new Runnable() {
            @Override public void run() {

                // running is cleared on success, on failure, or when the row has disappeared.
                // finished keeps the last computed percent across passes, so updates sent before
                // sizes are known repeat the previous value, which starts at 0.
                boolean running = true;
                int finished = 0;

                while (running) {

                    // Checked at the top of every pass, so an interrupt set outside the sleep ends
                    // the loop before the next query.
                    if (Thread.interrupted()) {
                        break;
                    }

                    Cursor c = downloadManager.query(query);
                    if (c.moveToFirst()) {

                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = c.getInt(columnIndex);

                        int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
                        int reason = c.getInt(columnReason);

                        int uriIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                        String fileuri = c.getString(uriIndex);

                        int totalIndex = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                        long filesize = c.getLong(totalIndex);

                        int finishedIndex = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                        long downloaded = c.getLong(finishedIndex);

                        String msg = "";

                        Intent intent = new Intent(DOWNLOAD_UPDATE);
                        intent.putExtra("reqid", request);

                        boolean isvalue = false;
                        // Rounds to the nearest percent: 512 of 2048 bytes gives 25.0 + 0.5, which
                        // becomes 25, and 2 of 3 gives 66.67 + 0.5, which becomes 67. Total size
                        // is -1 until known and downloaded starts at 0. In those cases size and
                        // finished are sent as 0, and percent keeps its earlier value.
                        if (filesize > 0 && downloaded > 0) {
                            isvalue = true;
                            finished = (int)(downloaded * 100.0 / filesize + 0.5);
                        }

                        // Every branch fills the same extras on the intent built above. Only
                        // success adds "uri", and only success and failure end the loop after this
                        // broadcast.
                        switch (status) {

                            case DownloadManager.STATUS_PENDING: {
                                intent.putExtra("state",STATUS_PENDING);
                                intent.putExtra("msg",msg);
                                intent.putExtra("size",  (isvalue)? filesize:0);
                                intent.putExtra("finished",(isvalue)? downloaded:0);
                                intent.putExtra("percent", finished);
                                break;
                            }

                            case DownloadManager.STATUS_RUNNING: {
                                intent.putExtra("state",STATUS_RUNNING);
                                intent.putExtra("msg",msg);
                                intent.putExtra("size",  (isvalue)? filesize:0);
                                intent.putExtra("finished",(isvalue)? downloaded:0);
                                intent.putExtra("percent", finished);
                                break;
                            }

                            case DownloadManager.STATUS_SUCCESSFUL: {
                                intent.putExtra("state",STATUS_SUCCESSFUL);
                                intent.putExtra("msg",msg);
                                intent.putExtra("size",  (isvalue)? filesize:0);
                                intent.putExtra("finished",(isvalue)? downloaded:0);
                                intent.putExtra("percent", finished);
                                // Local file URI from COLUMN_LOCAL_URI, sent only with the success
                                // state.
                                intent.putExtra("uri", fileuri);
                                running = false;
                                break;
                            }

                            case DownloadManager.STATUS_PAUSED: {
                                // For a paused download the reason column holds a pause code. A
                                // code not listed leaves msg empty.
                                switch (reason) {
                                    case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                                        msg = "PAUSED_QUEUED_FOR_WIFI";
                                        break;
                                    case DownloadManager.PAUSED_UNKNOWN:
                                        msg = "PAUSED_UNKNOWN";
                                        break;
                                    case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                                        msg = "PAUSED_WAITING_FOR_NETWORK";
                                        break;
                                    case DownloadManager.PAUSED_WAITING_TO_RETRY:
                                        msg = "PAUSED_WAITING_TO_RETRY";
                                        break;
                                }
                                intent.putExtra("state",STATUS_PAUSED);
                                intent.putExtra("msg",msg);
                                intent.putExtra("size",  (isvalue)? filesize:0);
                                intent.putExtra("finished",(isvalue)? downloaded:0);
                                intent.putExtra("percent", finished);
                                break;
                            }

                            case DownloadManager.STATUS_FAILED: {
                                // For a failed download the reason column holds an error code, or
                                // an HTTP status code for HTTP failures. Any value not listed
                                // leaves msg empty.
                                switch (reason) {
                                    case DownloadManager.ERROR_CANNOT_RESUME:
                                        msg = "ERROR_CANNOT_RESUME";
                                        break;
                                    case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                        msg = "ERROR_DEVICE_NOT_FOUND";
                                        break;
                                    case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                                        msg = "ERROR_FILE_ALREADY_EXISTS";
                                        break;
                                    case DownloadManager.ERROR_FILE_ERROR:
                                        msg = "ERROR_FILE_ERROR";
                                        break;
                                    case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                        msg = "ERROR_HTTP_DATA_ERROR";
                                        break;
                                    case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                        msg = "ERROR_INSUFFICIENT_SPACE";
                                        break;
                                    case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                                        msg = "ERROR_TOO_MANY_REDIRECTS";
                                        break;
                                    case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                                        msg = "ERROR_UNHANDLED_HTTP_CODE";
                                        break;
                                    case DownloadManager.ERROR_UNKNOWN:
                                        msg = "ERROR_UNKNOWN";
                                        break;
                                }
                                intent.putExtra("state",STATUS_FAILED);
                                intent.putExtra("msg",msg);
                                // Failure reports zero sizes and zero percent, whatever bytes were
                                // already received.
                                intent.putExtra("size",0);
                                intent.putExtra("finished",0);
                                intent.putExtra("percent", 0);
                                running = false;
                                break;
                            }

                        }

                        // отправим все что собрали
                        context.sendBroadcast(intent);

                    } else {
                        // скорее всего когда нажали стоп
                        running = false;
                    }
                    // The cursor is closed on every pass, whether or not a row was found.
                    c.close();

                    try {
                        // Polls about five times a second. When running was cleared above, the
                        // loop exits after this pause, so the final success or failure broadcast
                        // has already gone out.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        // An interrupt during the sleep is printed, and polling goes on with the
                        // next pass.
                        e.printStackTrace();
                    }
                }
            }
        });

        t.start();

    }

    /**
     * Builds and enqueues a request for the URL. The file name comes from
     * MyHelper.getFileNameFromUrl, the system notification stays visible while downloading, and
     * the finished file is made visible to the media scanner. The returned enqueue id identifies
     * this download for later queries and removal.
     */
    private Long request(String url) {

        Uri Download_Uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, MyHelper.getFileNameFromUrl(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.allowScanningByMediaScanner();

        // запускаем загрузку
        return downloadManager.enqueue(request);

    }

    /**
     * Returning null makes this a start-only service, driven entirely through onStartCommand.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) { return null; }

}
