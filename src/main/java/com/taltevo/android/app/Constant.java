package com.taltevo.android.app;

/**
 * The app's shared constants. BaseFragmentActivity implements it.
 */
public interface Constant {
}
