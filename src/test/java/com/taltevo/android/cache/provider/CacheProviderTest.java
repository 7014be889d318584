/*
 * Exercises CacheProvider through the application's ContentResolver. On the draft table it covers
 * insert, query with the limit parameter, update and delete; on the group table it covers per-user
 * separation of rows and the FUNCTION_CACHE call. It also checks MIME types and the refusal of an
 * unregistered URI. Each test starts as uid 42, and changing the stored uid changes which group
 * rows a query sees.
 */
package com.taltevo.android.cache.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.taltevo.android.cache.provider.CacheProvider.CacheUri;
import com.taltevo.android.preferences.LocalPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheProviderTest {
    private Context context;
    private ContentResolver resolver;

    @Before
    public void logOn() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // Group rows are kept per stored uid, so one is set before any access.
        logOn("42");
    }

    private void logOn(String uid) {
        LocalPreferences.saveString(context, LocalPreferences.KEY_UID, uid);
    }

    private static ContentValues row(String key) {
        ContentValues values = new ContentValues();
        values.put(CacheDBHelper.KEY, key);
        values.put(CacheDBHelper.JSON, "{}");
        return values;
    }

    private List<String> keys(Uri uri, String selection, String... selectionArgs) {
        List<String> keys = new ArrayList<>();
        // Only the key column is read, sorted by key, so lists compare in a fixed order.
        try (Cursor cursor = resolver.query(uri, new String[]{CacheDBHelper.KEY}, selection, selectionArgs, CacheDBHelper.KEY)) {
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(0));
            }
        }
        return keys;
    }

    @Test
    public void insertQueryUpdateAndDelete() {
        Uri first = resolver.insert(CacheUri.CONTENT_DRAFT, row("a"));
        resolver.insert(CacheUri.CONTENT_DRAFT, row("b"));
        resolver.insert(CacheUri.CONTENT_DRAFT, row("c"));
        // insert returns the table URI with the new row id appended.
        assertEquals(ContentUris.withAppendedId(CacheUri.CONTENT_DRAFT, ContentUris.parseId(first)), first);

        assertEquals(List.of("a"), keys(first, null));
        Uri limited = CacheUri.CONTENT_DRAFT.buildUpon().appendQueryParameter("limit", "1").build();
        // Keys above a in ascending order are b and c; limit=1 keeps only b.
        assertEquals(List.of("b"), keys(limited, CacheDBHelper.KEY + ">?", "a"));

        // Updating through the item URI changes row a to z, which counts as one row.
        assertEquals(1, resolver.update(first, row("z"), null, null));
        assertEquals(List.of("b", "c", "z"), keys(CacheUri.CONTENT_DRAFT, null));
        // Keys below d are b and c, so two rows are deleted and z is left.
        assertEquals(2, resolver.delete(CacheUri.CONTENT_DRAFT, CacheDBHelper.KEY + "<?", new String[]{"d"}));
        assertEquals(List.of("z"), keys(CacheUri.CONTENT_DRAFT, null));
    }

    @Test
    public void bulkInsertAndCacheCallKeepToTheLoggedInUser() {
        assertEquals(2, resolver.bulkInsert(CacheUri.CONTENT_NGROUP, new ContentValues[]{row("1"), row("2")}));

        // Under uid 7, the rows written for uid 42 are not visible.
        logOn("7");
        assertEquals(List.of(), keys(CacheUri.CONTENT_NGROUP, null));
        resolver.insert(CacheUri.CONTENT_NGROUP, row("1"));
        Bundle extras = new Bundle();
        extras.putParcelable("uri", CacheUri.CONTENT_NGROUP);
        extras.putParcelableArray("contentValues", new ContentValues[]{row("3")});
        // FUNCTION_CACHE takes the target URI and the rows in extras. Afterwards only 3 is there,
        // so the row 1 inserted for uid 7 just before no longer shows.
        resolver.call(CacheUri.CONTENT_NGROUP, CacheProvider.FUNCTION_CACHE, null, extras);
        assertEquals(List.of("3"), keys(CacheUri.CONTENT_NGROUP, null));

        logOn("42");
        assertEquals(List.of("1", "2"), keys(CacheUri.CONTENT_NGROUP, null));
        // Row 3 belongs to uid 7, so deleting it as uid 42 removes nothing.
        assertEquals(0, resolver.delete(CacheUri.CONTENT_NGROUP, CacheDBHelper.KEY + "=?", new String[]{"3"}));
    }

    @Test
    public void typeIsTheTablesAndUnregisteredUrisFail() {
        assertEquals("vnd.android.cursor.dir/vnd.taltevo.phenix.draft", resolver.getType(CacheUri.CONTENT_DRAFT));
        // An item URI reports the table's directory type, not an item type.
        assertEquals("vnd.android.cursor.dir/vnd.taltevo.phenix.draft",
                resolver.getType(ContentUris.withAppendedId(CacheUri.CONTENT_DRAFT, 3)));

        // CONTENT_USER_URI is not matched by the provider, so query and insert throw with the URI
        // in the message.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> resolver.query(CacheUri.CONTENT_USER_URI, null, null, null, null));
        assertEquals("Unsupported URI " + CacheUri.CONTENT_USER_URI, e.getMessage());
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(CacheUri.CONTENT_USER_URI, row("x")));
    }
}
