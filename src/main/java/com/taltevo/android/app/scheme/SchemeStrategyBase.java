package com.taltevo.android.app.scheme;

/**
 * The base of the classes that handle a link, as Scheme.fromScheme picks them.
 */
public abstract class SchemeStrategyBase {
}
