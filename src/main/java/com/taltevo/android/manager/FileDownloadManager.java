/*
 * Wraps the system DownloadManager to save a URL to public external storage and report the outcome
 * with toasts. The constructor registers a receiver for download-complete broadcasts, so each
 * instance needs a matching onDestroy call to unregister it. download enqueues a request and
 * records its id. The receiver re-polls each recorded id through checkStatus, which shows a toast,
 * triggers a media scan on success, and returns the id of any finished or failed download so it
 * can be dropped. Static helpers check that the system download provider is installed and enabled,
 * and classify names as photo or video by their ending.
 */
package com.taltevo.android.manager;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.taltevo.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class FileDownloadManager {

    /**
     * Assigned on the first download call. The receiver only polls ids that download added, so the
     * manager is set whenever checkStatus runs.
     */
    private DownloadManager downloadManager;
    private Context context;
    /**
     * Ids of enqueued downloads that have not yet succeeded or failed; only the receiver removes
     * entries.
     */
    private List<Long> downloadIds = new ArrayList<>();

    public FileDownloadManager(Context context){
        this.context = context;
        context.registerReceiver(receiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void download(String url){
        Uri uri = Uri.parse(url);

        String name = null;
        List<String> paths = uri.getPathSegments();
        if (!CollectionUtils.isEmpty(paths)){
            // The file name is the last path segment, so a path of /a/b/report.pdf gives
            // report.pdf. A URL with no path segments is named after the current time in
            // milliseconds.
            name = paths.get(paths.size() - 1);
        }else {
            name = System.currentTimeMillis()+"";
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(false);//漫游网络是否可以下载

        // Shows the notification while the download runs and keeps it after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(context.getString(R.string.flavor_vi));
        request.setDescription("正在下载"+name);
        request.setVisibleInDownloadsUi(true);
        request.allowScanningByMediaScanner();


        // A destination is set only when external storage is mounted; otherwise DownloadManager
        // uses its default location.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Photos and videos go to DCIM and everything else goes to the app's files folder. For
            // example, clip.MP4 goes to DCIM and doc.pdf goes under PATH_FILES.
            if (isPhotoFile(name) || isVideoFile(name)) {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, name);//保存地址
            }else {
                request.setDestinationInExternalPublicDir(FileManager.PATH_FILES,name);
            }
        }
        downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns the id that the receiver later passes to checkStatus.
        downloadIds.add(downloadManager.enqueue(request));
        ToastManager.show(context, "开始下载");
    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The completed id in the broadcast is not read. Every tracked id is queried again.
            // Successful and failed downloads return their id and are no longer tracked; paused,
            // pending and running ones return null and stay.
            for(Iterator<Long> it = downloadIds.iterator(); it.hasNext();){
                Long id = it.next();
                if(id != null && checkStatus(id) != null){
                    it.remove();
                }
            }
        }
    };
    private Long checkStatus(long id){
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        // If no row matches the id, the method falls through to return null, and the id stays
        // tracked.
        Cursor c = downloadManager.query(query);
        if(c.moveToFirst()){
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch(status){
                // Paused, pending and running states break out of the switch to the shared close
                // and the null return.
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                {
                    String path = null;
                    if (Build.VERSION.SDK_INT > 23) {
                        String downloadFileLocalUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if(downloadFileLocalUri != null) {
                            path = new File(Uri.parse(downloadFileLocalUri).getPath()).getAbsolutePath();
                        }
                    }else {
                        path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    }
                    // The cursor is closed here because the early return skips the close at the
                    // end of the method.
                    c.close();
                    // A null path makes downloadComplete do nothing, but the id is still returned
                    // and dropped.
                    downloadComplete(path);
                    return id;
                }
                case DownloadManager.STATUS_FAILED:
                    c.close();
                    ToastManager.show(context, "下载失败");
                    return id;
            }
        }
        c.close();
        return null;
    }


    /**
     * An empty or null path produces no toast and no media scan.
     */
    private void downloadComplete(String path){
        if(!TextUtils.isEmpty(path)) {
            if(isVideoFile(path)){
                try {
                    // Shows the parent folder, so /storage/emulated/0/DCIM/a.mp4 gives
                    // /storage/emulated/0/DCIM. A path with no separator makes lastIndexOf return
                    // -1, substring throws, and the plain completion toast is shown instead.
                    String parentPath = path.substring(0,path.lastIndexOf(File.separator));
                    ToastManager.showToastLong(context,  "视频下载完成，已保存至"+parentPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.show(context, "下载完成");
                }
            }else{
                ToastManager.show(context, "下载完成");
            }
            Uri localUri = Uri.parse("file://" + path);
            // Asks the media scanner to index the new file so that gallery apps can list it.
            Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            localIntent.setData(localUri);
            context.sendBroadcast(localIntent);
        }
    }

    public void onDestroy(){
        // Android throws IllegalArgumentException when a receiver that is not registered is
        // unregistered, so call this once per instance.
        context.unregisterReceiver(receiver);
    }


    public static boolean isDownloadManagerAvailable(final Context context) {
        boolean isAvailable = true;
        // Looks up the system download provider package. Any of the three disabled states makes
        // the method return false and show a dialog that leads to the settings screen.
        int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            isAvailable = false;
            final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle("温馨提示")
                    .setMessage("系统下载管理器被禁止，需手动打开")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Opens the provider's app details page. If no activity handles that
                            // intent, it falls back to the general application list.
                            try {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:com.android.providers.downloads"));
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                context.startActivity(intent);
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
        return isAvailable;
    }

    public static boolean hasDownloadManager(Context context){
        boolean hasDownloadManager = false;
        // DownloadManager exists from API 9 (GINGERBREAD), so lower levels report false without
        // any lookup.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            PackageManager pm = context.getPackageManager();
            //查询系统下载管理器的包信息
            PackageInfo packageInfo = null;
            try {
                // NameNotFoundException means the provider package is not installed, which leaves
                // the result false.
                packageInfo = pm.getPackageInfo("com.android.providers.downloads", 0);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = null;
                e.printStackTrace();
            }
            if (packageInfo != null) {
                hasDownloadManager = true;
            }
        }
        return hasDownloadManager;
    }

    public static boolean isVideoFile(String videoFilePath){
        // Lowercases the whole string before matching, so clip.MP4 matches. The suffix is checked
        // without a dot, and a null argument throws.
        videoFilePath = videoFilePath.toLowerCase();
        return videoFilePath.endsWith("mp4") || videoFilePath.endsWith("mpeg4") || videoFilePath.endsWith("3gp");
    }

    public static boolean isPhotoFile(String photoFilePath){
        // Uses the same lowercase suffix test as isVideoFile, so photo.JPEG matches.
        photoFilePath = photoFilePath.toLowerCase();
        return photoFilePath.endsWith("jpg") || photoFilePath.endsWith("jpeg") || photoFilePath.endsWith("png") || photoFilePath.endsWith("gif");
    }
}
