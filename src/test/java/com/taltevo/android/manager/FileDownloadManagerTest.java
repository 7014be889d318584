/*
 * Tests FileDownloadManager against Robolectric's DownloadManager with external storage mounted.
 * It checks where each download is saved, and that the completion broadcast becomes one toast and
 * one media scan per finished download. It also covers the failure toast and the check for a
 * present, enabled downloads provider. Download ids are handed out from 0 in the order of download
 * calls, and the tests use them to reach each request.
 */
package com.taltevo.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.taltevo.android.user.account.LogonActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadManagerTest {
    /**
     * Package of the platform's downloads provider, which Robolectric does not have installed
     * until a test adds it.
     */
    private static final String DOWNLOADS = "com.android.providers.downloads";

    private Application app;
    private FileDownloadManager manager;
    private ShadowDownloadManager downloads;

    @Before
    public void mountStorage() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        manager = new FileDownloadManager(app);
        // The shadow gives the tests each enqueued request by id, so its status can be set and its
        // destination read.
        downloads = shadowOf((DownloadManager) app.getSystemService(app.DOWNLOAD_SERVICE));
    }

    @After
    public void unregister() {
        // Each manager is shut down with onDestroy after its test, before the next test builds a
        // new one.
        manager.onDestroy();
    }

    private String destination(long id) {
        return shadowOf(downloads.getRequest(id)).getDestination().getPath();
    }

    /** Sets the download's status and sends the completion broadcast; returns the media scans so far. */
    private long complete(long id, int status) {
        shadowOf(downloads.getRequest(id)).setStatus(status);
        // The broadcast names no download, so only the status set just above tells the manager
        // which one has finished.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Idling delivers the broadcast to the manager's receiver and runs whatever it posts.
        shadowOf(Looper.getMainLooper()).idle();
        // The count covers every scan broadcast since the test began, not just those from this
        // call.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(i.getAction())).count();
    }

    @Test
    public void photosGoToDcimAndOtherFilesToTheAppFolder() {
        manager.download("http://localhost/a/photo.jpg?x=1");
        // The query string is dropped from the name, and photos land in the DCIM folder.
        assertTrue(destination(0), destination(0).endsWith("/" + Environment.DIRECTORY_DCIM + "/photo.jpg"));
        // From SDK 29 on, Robolectric's DownloadManager takes only the standard public folders, as
        // the platform does for apps without legacy storage (this app's target keeps it), so the
        // folder that a document asks for shows in the refusal.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> manager.download("http://localhost/a/report.pdf"));
        assertTrue(e.getMessage(), e.getMessage().endsWith(": " + FileManager.PATH_FILES));
    }

    @Test
    public void eachFinishedDownloadIsToastedAndScannedOnce() {
        manager.download("http://localhost/photo.jpg");
        manager.download("http://localhost/clip.mp4");
        // Download 1 is marked running before the first completion so it is not taken as done. The
        // toasts shown so far become the baseline.
        shadowOf(downloads.getRequest(1)).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(Looper.getMainLooper()).idle();
        int started = ShadowToast.shownToastCount();

        assertEquals(1, complete(0, DownloadManager.STATUS_SUCCESSFUL));
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        // Completing the video adds a second scan and a toast that names where the file was saved.
        assertEquals(2, complete(1, DownloadManager.STATUS_SUCCESSFUL));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("视频下载完成，已保存至"));
        // A repeated broadcast for a download already handled adds neither a scan nor a toast, so
        // the total stays at two toasts over the baseline.
        assertEquals(2, complete(1, DownloadManager.STATUS_SUCCESSFUL));
        assertEquals(started + 2, ShadowToast.shownToastCount());
    }

    @Test
    public void failedDownloadIsToasted() {
        manager.download("http://localhost/photo.jpg");
        // A failed download is not scanned.
        assertEquals(0, complete(0, DownloadManager.STATUS_FAILED));
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disabledDownloadsProviderIsReportedWithADialog() {
        // The check looks for the provider's package, which is present only after it is installed
        // here.
        assertFalse(FileDownloadManager.hasDownloadManager(app));
        PackageInfo info = new PackageInfo();
        info.packageName = DOWNLOADS;
        shadowOf(app.getPackageManager()).installPackage(info);
        assertTrue(FileDownloadManager.hasDownloadManager(app));

        LogonActivity activity = Robolectric.setupActivity(LogonActivity.class);
        assertTrue(FileDownloadManager.isDownloadManagerAvailable(activity));
        app.getPackageManager().setApplicationEnabledSetting(DOWNLOADS, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        // Once the user has disabled the provider, the check fails and shows an AlertDialog on the
        // given activity.
        assertFalse(FileDownloadManager.isDownloadManagerAvailable(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // The extension checks ignore case.
        assertTrue(FileDownloadManager.isVideoFile("CLIP.3GP"));
        assertFalse(FileDownloadManager.isPhotoFile("clip.mp4"));
    }
}
