/*
 * Application subclass whose onCreate fills the static context, net helper and client controller
 * that the getters return, then calls FileManager.createRootFile. The context is stored first
 * because NetHelper keeps it. Before onCreate runs every getter returns null, and
 * RestRequestManager and Utils.getProgressDialogMsg depend on getContext being set.
 */
package com.taltevo.android.app;

import android.app.Application;
import android.content.Context;

import com.taltevo.android.manager.FileManager;
import com.taltevo.android.message.ClientController;

/**
 * Keeps the application context, the net helper and the message-client controller for the whole
 * app, and makes the app's folders when it starts.
 */
public class TaltevoApp extends Application {
    private static Context sContext;
    private static NetHelper sNetHelper;
    private static ClientController sClientController;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        sNetHelper = new NetHelper(sContext);
        sClientController = new ClientController();
        FileManager.createRootFile();
    }

    public static Context getContext() {
        return sContext;
    }

    public static NetHelper getNetHelper() {
        return sNetHelper;
    }

    public static ClientController getClientController() {
        return sClientController;
    }
}
