/*
 * Checks how Scheme.fromScheme maps a link string to a handler class: browser, activity and
 * message links match, and anything else, including null and the empty string, falls to
 * UnsupportScheme.
 */
package com.taltevo.android.app.scheme;

import static org.junit.Assert.assertEquals;

import com.taltevo.android.app.scheme.impl.ActivityScheme;
import com.taltevo.android.app.scheme.impl.BrowserScheme;
import com.taltevo.android.app.scheme.impl.MessageScheme;
import com.taltevo.android.app.scheme.impl.UnsupportScheme;

import org.junit.Test;

public class SchemeTest {

    @Test
    public void linksMatchTheirHandlersAndTheRestIsUnsupported() {
        assertEquals(BrowserScheme.class, Scheme.fromScheme("zl://browser?url=x"));
        assertEquals(ActivityScheme.class, Scheme.fromScheme("zl-999962://activity/12"));
        assertEquals(MessageScheme.class, Scheme.fromScheme("zl-999962://message/3"));
        // The scheme must begin the string and match in case, so a leading dash or upper case
        // gives UnsupportScheme.
        assertEquals(UnsupportScheme.class, Scheme.fromScheme("--zl://browser"));
        assertEquals(UnsupportScheme.class, Scheme.fromScheme("ZL://browser"));
        assertEquals(UnsupportScheme.class, Scheme.fromScheme(null));
        assertEquals(UnsupportScheme.class, Scheme.fromScheme(""));
    }
}
