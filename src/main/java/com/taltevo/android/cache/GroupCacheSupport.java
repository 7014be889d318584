/*
 * Reads and writes one cached GroupDTO per group through the ContentResolver. getByGroupId queries
 * the JSON column by key and Gson-decodes the first row. update Gson-encodes the group and hands a
 * keyed delete-then-insert to the provider's cache call. The group id as text is the key both
 * ways.
 */
package com.taltevo.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.google.gson.Gson;
import com.taltevo.android.cache.provider.CacheDBHelper;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.cache.provider.CacheProvider.CacheUri;
import com.taltevo.rest.group.GroupDTO;

/**
 * The logged-in user's cached groups, keyed by group id, in CacheProvider's CONTENT_NGROUP table.
 */
public class GroupCacheSupport {
    private static final Gson GSON = new Gson();
    /**
     * The group id is passed as its string form, so 42 matches the key "42".
     */
    private static final String SELECTION = CacheDBHelper.KEY + "=?";

    /**
     * @return the cached group, null when it is not cached
     */
    public static GroupDTO getByGroupId(Context context, long groupId) {
        Cursor cursor = context.getContentResolver().query(CacheUri.CONTENT_NGROUP,
                new String[]{CacheDBHelper.JSON}, SELECTION, new String[]{String.valueOf(groupId)}, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first matching row is decoded, and the finally block closes the cursor on
            // every path.
            return cursor.moveToFirst() ? GSON.fromJson(cursor.getString(0), GroupDTO.class) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces the group's row: the provider deletes and inserts in one transaction.
     */
    public static void update(Context context, GroupDTO group) {
        ContentValues values = new ContentValues();
        values.put(CacheDBHelper.KEY, group.getId());
        values.put(CacheDBHelper.JSON, GSON.toJson(group));

        // ContentResolver.call carries only a method name, a string and a Bundle, so the uri, the
        // selection for the old row and the new row travel as extras.
        Bundle extras = new Bundle();
        extras.putParcelable("uri", CacheUri.CONTENT_NGROUP);
        extras.putString("selection", SELECTION);
        extras.putStringArray("selectionArgs", new String[]{String.valueOf(group.getId())});
        extras.putParcelableArray("contentValues", new ContentValues[]{values});
        context.getContentResolver().call(CacheUri.CONTENT_NGROUP, CacheProvider.FUNCTION_CACHE, null, extras);
    }
}
