/*
 * Access levels that AccessController.verify checks; AUTH is the only one.
 */
package com.taltevo.android.access;

public enum Access {
    /** A logged-in user. */
    AUTH
}
