/*
 * All three methods are synchronized on the controller, so a flag set by connect or disconnect on
 * one thread is seen by isConnected on any other. The shared instance comes from
 * TaltevoApp.getClientController.
 */
package com.taltevo.android.message;

/**
 * Keeps the state of the link to the message server. That server is not part of this app and
 * nothing here talks to one: connect and disconnect only record whether the link is wanted open.
 */
public class ClientController {
    private boolean mConnected;

    public synchronized void connect() {
        mConnected = true;
    }

    /**
     * @param logout true when the user goes offline, false when a screen only pauses; the link
     *               closes either way.
     */
    public synchronized void disconnect(boolean logout) {
        mConnected = false;
    }

    public synchronized boolean isConnected() {
        return mConnected;
    }
}
