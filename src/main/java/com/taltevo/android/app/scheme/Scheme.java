/*
 * Maps an incoming scheme string to the strategy class that handles it. fromScheme tests the enum
 * constants in declaration order and returns the class of the first enabled constant whose prefix
 * starts the string, falling back to UnsupportScheme.
 */
package com.taltevo.android.app.scheme;

import com.taltevo.android.app.scheme.impl.ActivityScheme;
import com.taltevo.android.app.scheme.impl.BrowserScheme;
import com.taltevo.android.app.scheme.impl.MessageScheme;
import com.taltevo.android.app.scheme.impl.UnsupportScheme;
import com.taltevo.android.tools.Utils;

public enum  Scheme {
    UNSUPPORT(1, "--", UnsupportScheme.class, true),
    ZL_BROWSER(4, "zl://browser", BrowserScheme.class, true),
    ZL_ACTIVITY(6, "zl-999962://activity/", ActivityScheme.class, true),
    ZL_MESSAGE(7, "zl-999962://message/", MessageScheme.class, true);

    private String scheme;
    private Class<? extends SchemeStrategyBase> schemeImpl;
    /**
     * Enable flag checked in fromScheme; a constant with false is skipped even when its prefix
     * matches.
     */
    private boolean switcher = false;


    Scheme(int code, String scheme, Class<? extends SchemeStrategyBase> schemeImpl, boolean switcher) {
        this.scheme = scheme;
        this.schemeImpl = schemeImpl;
        this.switcher = switcher;
    }

    public String getScheme() {
        return this.scheme;
    }

    public static Class<? extends SchemeStrategyBase> fromScheme(String schemeStr) {
        if (!Utils.isNullString(schemeStr)) {
            for (Scheme sc : Scheme.values()) {
                if (schemeStr.startsWith(sc.getScheme()) && sc.switcher)
                    return sc.schemeImpl;
            }
        }

        return UnsupportScheme.class;
    }
}
