/*
 * Defines relative folder paths under one app root, maps them to File locations through
 * FileUtils.getDir, and clears caches. Every folder constant is built from PATH_ROOT, so changing
 * the root moves all of them. createRootFile makes the root and files folders on external storage
 * when it is mounted, and the getters build files or folders inside the named paths. ClearCache
 * empties eight of the folders (not log or web), resets two stored preference values, and deletes
 * files in the app's internal and external cache directories.
 */
package com.taltevo.android.manager;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.taltevo.android.browser.BrowserPerferences;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.tools.FileUtils;

import java.io.File;

public class FileManager {
    /**
     * 根目录
     */
    public final static String PATH_ROOT = "taltevo/Android_TeFaXinXiGang/";
    /**
     * 日志目录
     */
    private final static String PATH_LOG = PATH_ROOT + "log/";
    /**
     * log of crash
     */
    public final static String PATH_CRASH_FILE = PATH_ROOT + "crash/";
    /**
     * 开发者工具目录
     */
    private final static String PATH_DEVELOPER_FILE = PATH_ROOT + "developer/";

    private final static String PATH_RESOURCES = PATH_ROOT + "resources/";
    private final static String TAG = FileManager.class.getSimpleName();
    /**
     * 存放用户ID对应图片的目录
     */
    private final static String PATH_AVATAR = PATH_ROOT + "avatar/";

    /**
     * 临时文件
     */
    private final static String PATH_TEMP_FILE = PATH_ROOT + "temp/";

    /**
     * 缓存图片
     */
    private static final String PATH_CACHE_PICTURE = PATH_ROOT + "cache_pictures/";

    /**
     * 语音消息
     */
    private static final String PATH_VOICE_FILE = PATH_ROOT + "voice/";


    /**
     * 网页文件夹
     */
    private static final String PATH_WEB_FILE = PATH_ROOT + "web/";

    /**
     * Unlike the other folder constants it has no trailing slash. FileDownloadManager passes it as
     * the public directory for non-media downloads.
     */
    public static final String PATH_FILES = PATH_ROOT + "files";

    /**
     * 创建根目录及文件目录
     */
    public static void createRootFile() {

        // Nothing is created when external storage is not mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            File rootFile = Environment.getExternalStorageDirectory();
            // Both folders are created relative to the external storage root.
            FileUtils.mkdirs(rootFile, PATH_ROOT);
            FileUtils.mkdirs(rootFile, PATH_FILES);
        }
    }

    public static File getAvatarFile(final Context context, String token) {
        // The token is used as the file name inside the avatar folder.
        return new File(
                FileUtils.getDir(context, PATH_AVATAR), token);
    }

    public static File getCachePicFile(Context context, String url) {
        // The file name is the decimal hash code of the URL, so the same URL always maps to the
        // same file. A negative hash gives a name starting with a minus sign.
        String name = String.valueOf(url.hashCode());
        return new File(FileUtils.getDir(context, PATH_CACHE_PICTURE), name);
    }

    public static File getTempFile(Context context, String tempFilename) {
        return new File(getTempFileDir(context), tempFilename);
    }

    public static File getTempFileDir(Context context) {
        return FileUtils.getDir(context, PATH_TEMP_FILE);
    }


    /**
     * 获取存放Crash文件的文件夹
     */
    public static File getCrashFileDir(final Context context) {
        return FileUtils.getDir(context, PATH_CRASH_FILE);
    }

    public static File getVoiceFileDir(final Context context) {
        return FileUtils.getDir(context, PATH_VOICE_FILE);
    }

    public static File getFilesDir(Context context){
        return FileUtils.getDir(context,PATH_FILES);
    }

    public static File getDeveloperFileDir(final Context context){
        return FileUtils.getDir(context, PATH_DEVELOPER_FILE);
    }

    public static File getWebFileDir(final Context context){
        return FileUtils.getDir(context,PATH_WEB_FILE);
    }

    public static File getResourceFile(final Context context,String token){
        return new File(getResourceFileDir(context),token);
    }

    public static File getResourceFileDir(final Context context){
        return FileUtils.getDir(context, PATH_RESOURCES);

    }
/**
     * 获取存放日志的文件夹
     */
    public static String getLogFolder(final Context context) {
        // Returns the absolute path as a String instead of a File.
        return FileUtils.getDir(context, PATH_LOG).getAbsolutePath();
    }

    /**
     * 清理APP缓存
     */
    private static void clearAppCache(Context context) {
        // Each call takes the current time, so any file last modified before that moment is
        // deleted.
        clearCacheFolder(context.getFilesDir(), System.currentTimeMillis());
        clearCacheFolder(context.getCacheDir(), System.currentTimeMillis());

        // getExternalCacheDir exists from FROYO on. It can return null, which clearCacheFolder
        // skips.
        if (isMethodsCompat(Build.VERSION_CODES.FROYO)) {
            clearCacheFolder(context.getExternalCacheDir(), System.currentTimeMillis());
        }
    }

    /**
     * Recurses into a subdirectory before trying to delete it, because File.delete fails on a
     * non-empty directory. The count includes files and directories removed at every level. A null
     * from listFiles throws inside the try, and the count so far is returned.
     */
    private static int clearCacheFolder(final File dir, final long curTime) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, curTime);
                    }
                    if (child.lastModified() < curTime) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    private static boolean isMethodsCompat(int VersionCode) {
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        return currentVersion >= VersionCode;
    }


    public static String createImagePath(Context context) {
        // Built directly from the external storage root rather than through FileUtils.getDir,
        // giving root/PATH_CACHE_PICTURE/picture_<millis>.jpg.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PATH_CACHE_PICTURE;
        String pictureName = "picture_" + System.currentTimeMillis() + ".jpg";
        path += pictureName;
        File vFile = new File(path);
        // Only the parent folders are created; the image file itself is not.
        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        }
        ELog.i(TAG, "createImagePath() -- picture path = " + path);
        return path;
    }

    public static boolean ClearCache(Context context) {
        boolean success = true;
        // Any exception sets the result to false. Steps already done stay done, and the steps
        // after the failing one are skipped.
        try {
            FileUtils.clearChildFile(PATH_AVATAR);
            FileUtils.clearChildFile(PATH_TEMP_FILE);
            FileUtils.clearChildFile(PATH_CACHE_PICTURE);
            FileUtils.clearChildFile(PATH_CRASH_FILE);
            FileUtils.clearChildFile(PATH_VOICE_FILE);
            FileUtils.clearChildFile(PATH_DEVELOPER_FILE);
            FileUtils.clearChildFile(PATH_RESOURCES);
            FileUtils.clearChildFile(PATH_FILES);

            // The stored JS cache version and the disclaimer-accepted value are both set to empty
            // strings.
            SharedPreferenceManager.saveJsCacheVersion(context, "");
            clearAppCache(context);
            // Runs after clearAppCache, which has already removed older entries from the same
            // external cache directory.
            FileUtils.delFiles(context.getExternalCacheDir());

            LocalPreferences.saveString(context, BrowserPerferences.KEY_DISCLAIMER_ACCEPTED, "");

        } catch (Exception ex) {
            success = false;
        }
        return success;
    }
}
