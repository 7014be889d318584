/*
 * Checks where FileManager places the app's files under PATH_ROOT on mounted external storage, and
 * that its getters create the folders they return. It also covers the fallback to internal storage
 * when storage is removed, and confirms that ClearCache empties the avatar and files folders and
 * resets two stored flags.
 */
package com.taltevo.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.taltevo.android.browser.BrowserPerferences;
import com.taltevo.android.preferences.LocalPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    private Context context;
    private File root;

    @Before
    public void mountStorage() {
        context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Expected paths are built from this root, apart from FileManager's own path code.
        root = new File(Environment.getExternalStorageDirectory(), FileManager.PATH_ROOT);
    }

    @Test
    public void locationsLieUnderTheAppRootAndTheirFoldersAreMade() {
        File avatar = FileManager.getAvatarFile(context, "u1");
        assertEquals(new File(root, "avatar/u1"), avatar);
        // Asking for an avatar file creates its folder but not the file itself.
        assertTrue(avatar.getParentFile().isDirectory());
        assertEquals(new File(root, "log").getAbsolutePath(), FileManager.getLogFolder(context));
        assertTrue(FileManager.getFilesDir(context).isDirectory());

        String image = FileManager.createImagePath(context);
        // Image paths get the picture_ prefix followed by a generated part that is not checked
        // here.
        assertTrue(image, image.startsWith(new File(root, "cache_pictures/picture_").getAbsolutePath()));
        assertTrue(new File(image).getParentFile().isDirectory());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, the temp folder moves under the internal files dir, with PATH_ROOT
        // and temp joined into one name string.
        assertEquals(new File(context.getFilesDir(), FileManager.PATH_ROOT + "temp"), FileManager.getTempFileDir(context));
    }

    @Test
    public void clearCacheEmptiesTheFoldersAndResetsTheFlags() throws IOException {
        File avatar = FileManager.getAvatarFile(context, "u1");
        assertTrue(avatar.createNewFile());
        File nested = new File(FileManager.getFilesDir(context), "a/b.txt");
        // The nested folder checks that ClearCache deletes below the first level.
        assertTrue(nested.getParentFile().mkdirs() && nested.createNewFile());
        SharedPreferenceManager.saveJsCacheVersion(context, "3");
        LocalPreferences.saveString(context, BrowserPerferences.KEY_DISCLAIMER_ACCEPTED, "true");

        // It reports success, leaves both folders present but empty, and stores empty strings for
        // both flags.
        assertTrue(FileManager.ClearCache(context));
        assertEquals(0, avatar.getParentFile().list().length);
        assertEquals(0, FileManager.getFilesDir(context).list().length);
        assertEquals("", LocalPreferences.getString(context, SharedPreferenceManager.KEY_JS_CACHE_VERSION));
        assertEquals("", LocalPreferences.getString(context, BrowserPerferences.KEY_DISCLAIMER_ACCEPTED));
    }
}
