/*
 * Checks in Robolectric that the application object is TaltevoApp and is also what
 * TaltevoApp.getContext returns. It also checks that the launcher intent opens LogonActivity with
 * the flavor_vi string as its title, and that starting the app with external storage mounted
 * creates the files folder.
 */
package com.taltevo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.taltevo.android.R;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.user.account.LogonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TaltevoAppTest {

    @Test
    public void appStartsOnItsTitledLauncherScreenAndMakesItsFolders() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TaltevoApp);
        assertSame(app, TaltevoApp.getContext());

        // The launcher intent is resolved from the manifest's main launcher entry, so this fails
        // if LogonActivity loses that entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LogonActivity.class.getName(), launch.getComponent().getClassName());
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class, launch).setup().get();
        assertEquals(app.getString(R.string.flavor_vi), logon.getSupportActionBar().getTitle());

        // The folders are made when the app starts with external storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // onCreate is run a second time here because the run at test start came before the storage
        // state was set.
        app.onCreate();
        assertTrue(new File(Environment.getExternalStorageDirectory(), FileManager.PATH_FILES).isDirectory());
    }
}
