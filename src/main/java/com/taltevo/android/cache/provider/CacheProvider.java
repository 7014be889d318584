/*
 * Exposes per-user cache tables in the app's SQLite database through a ContentProvider, mapping
 * each content URI to one table. A static list pairs each URI with its table name, and a
 * UriMatcher built from that list gives each entry two codes: an even one for the whole table and
 * an odd one for a single row by numeric _id, so dividing a code by two recovers the list index.
 * Every query, delete and update has a login_account filter for the current user id put in front
 * of its selection, and every insert stamps login_account and table_version onto the row. Writes
 * run inside a database transaction and notify the content resolver when rows change. call()
 * exposes a combined delete-then-insert that runs in one transaction.
 */
package com.taltevo.android.cache.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.taltevo.android.preferences.LocalPreferences;

import java.util.ArrayList;

public class CacheProvider extends ContentProvider {

    // 数据库
    private CacheDBHelper cacheDBHelper;

    // 定义 Uri 对应表
    static class ProviderItem {
        String tableName;
        Uri uri;

        public ProviderItem(Uri uri, String tableName) {
            this.tableName = tableName;
            this.uri = uri;
        }

        /**
         * Uses the single path segment of each registered URI as the MIME subtype, so the
         * collection URI and its "/#" row form give the same type.
         */
        public String getMimeType() {
            return "vnd.android.cursor.dir/vnd.taltevo.phenix." + uri.getLastPathSegment();
        }
    }

    // 把 Uri 和对应表关联起来
    static final ArrayList<ProviderItem> sItems = new ArrayList<ProviderItem>();
    static {
        // Each entry's position fixes its matcher codes (index i gives 2i and 2i+1), and every
        // lookup goes back through this list by code / 2. This block must stay textually before
        // the matcher's static block, because Java runs static initializers in order and that loop
        // reads sItems.size().
        sItems.add(new ProviderItem(CacheUri.CONTENT_NGROUP, "table_neighbor_group"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_DRAFT, "table_draft"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_GROUP_MANAGER_APPLY, "table_group_manager_apply"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_GROUP_MEMBER_APPLY, "table_group_member_apply"));
        sItems.add(new ProviderItem(CacheUri.BASE_MESSAGE, "table_base_message"));
        sItems.add(new ProviderItem(CacheUri.CONVERSATION_MESSAGE, "table_conversation_message"));
        sItems.add(new ProviderItem(CacheUri.SESSION_STORE, "table_session_store"));
        sItems.add(new ProviderItem(CacheUri.MESSAGE_SNAPSHOT, "table_message_snapshot"));
        sItems.add(new ProviderItem(CacheUri.ASSIST_INFO, "table_assist_info"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_POST, "table_post_cache"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_LAUNCHPAD_LAYOUT, "table_launchpad_layout"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_LAUNCHPAD_ITEMS, "table_launchpad_items"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_BANNER, "table_banners"));
        sItems.add(new ProviderItem(CacheUri.PATH_REFERENCE, "table_path_config"));
        sItems.add(new ProviderItem(CacheUri.QRCODE, "table_qrcode"));
        sItems.add(new ProviderItem(CacheUri.ENTITY, "table_entity"));
        sItems.add(new ProviderItem(CacheUri.SCENE, "table_scene"));
        sItems.add(new ProviderItem(CacheUri.CONTACT, "table_contact"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_TOPIC_QUERY_FILTER, "table_topic_query_filter"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_TOPIC_SEND_SCOPE, "table_topic_send_scope"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_BULLETIN_FILTER_CACHE, "table_bulletin_filter_cache"));


        sItems.add(new ProviderItem(CacheUri.ACTIVITY, "table_activity"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_WIFI_SETTING_LIST_CACHE, "table_wifi_setting_list_cache"));
        sItems.add(new ProviderItem(CacheUri.CONTENT_NEWS_CACHE, "table_news_cache"));
        sItems.add(new ProviderItem(CacheUri.ACLINK_LOG_CACHE, "table_aclink_log"));
        sItems.add(new ProviderItem(CacheUri.ACTIVITY_CATEGORY_CACHE, "table_activity_category"));
        sItems.add(new ProviderItem(CacheUri.SERVICE_ALLIANCE_CACHE, "table_service_alliance"));
        sItems.add(new ProviderItem(CacheUri.APARTMENT_CACHE, "table_apartment"));
        sItems.add(new ProviderItem(CacheUri.APPROVAL_CACHE, "table_approval"));
        sItems.add(new ProviderItem(CacheUri.GROUP_MEMBERS_CACHE, "table_group_members"));
        sItems.add(new ProviderItem(CacheUri.PROMOTION_ENTITIES_CACHE, "table_promotion_entities"));
        sItems.add(new ProviderItem(CacheUri.COMMUNITY_MAP_CACHE, "table_map"));
        sItems.add(new ProviderItem(CacheUri.PUNCH_MONTH_STATUS_CACHE, "table_punch_month_status"));
        sItems.add(new ProviderItem(CacheUri.PUNCH_DAY_STATUS_CACHE, "table_punch_day_status"));
        sItems.add(new ProviderItem(CacheUri.COMMUNITY_SCENE, "table_community_scene"));
        sItems.add(new ProviderItem(CacheUri.ORGANIZATION_CACHE, "table_organization"));
        sItems.add(new ProviderItem(CacheUri.SCENCE_CONTACT_V2_CACHE, "table_scene_contact_v2"));
        sItems.add(new ProviderItem(CacheUri.WORKFLOW_SEAERCH, "table_workflow_search"));
        sItems.add(new ProviderItem(CacheUri.ENTERPRISE_DETAIL_CACHE, "table_enterprise"));

    }

    /**
     * The authority parsed from this prefix is the one the matcher registers, so content URIs
     * built on any other authority never match.
     */
    private static final String URI_HEAD = "content://com.taltevo.android.tefa.infobay.phoenix.cacheprovider/";
    public interface CacheUri {
        public static final Uri CONTENT_USER_URI = Uri.parse(URI_HEAD + "user");
        public static final Uri CONTENT_NGROUP = Uri.parse(URI_HEAD + "neighbor_group");
        public static final Uri CONTENT_DRAFT = Uri.parse(URI_HEAD + "draft");
        public static final Uri BASE_MESSAGE = Uri.parse(URI_HEAD + "base_message");
        public static final Uri CONVERSATION_MESSAGE = Uri.parse(URI_HEAD + "conversation_message");
        public static final Uri SESSION_STORE = Uri.parse(URI_HEAD + "session_store");
        public static final Uri MESSAGE_SNAPSHOT = Uri.parse(URI_HEAD + "message_snapshot");
        public static final Uri ASSIST_INFO = Uri.parse(URI_HEAD + "assist_info");
        public static final Uri CONTENT_POST = Uri.parse(URI_HEAD + "post");
        public static final Uri CONTENT_GROUP_MANAGER_APPLY = Uri.parse(URI_HEAD + "group_manager_apply");
        public static final Uri CONTENT_GROUP_MEMBER_APPLY = Uri.parse(URI_HEAD + "group_member_apply");
        public static final Uri CONTENT_LAUNCHPAD_LAYOUT = Uri.parse(URI_HEAD + "launchpad_layout");
        public static final Uri CONTENT_LAUNCHPAD_ITEMS = Uri.parse(URI_HEAD + "launchpad_items");
        public static final Uri CONTENT_BANNER = Uri.parse(URI_HEAD + "banner");
        public static final Uri PATH_REFERENCE = Uri.parse(URI_HEAD + "path_reference");
        public static final Uri QRCODE = Uri.parse(URI_HEAD + "qrcode");
        public static final Uri ENTITY = Uri.parse(URI_HEAD + "entity");
        public static final Uri SCENE = Uri.parse(URI_HEAD + "scene");
        public static final Uri CONTACT = Uri.parse(URI_HEAD + "contact");
        public static final Uri CONTENT_TOPIC_QUERY_FILTER = Uri.parse(URI_HEAD + "topic_query_filter");
        public static final Uri CONTENT_TOPIC_SEND_SCOPE = Uri.parse(URI_HEAD + "topic_send_scope");
        public static final Uri CONTENT_BULLETIN_FILTER_CACHE = Uri.parse(URI_HEAD+"bulletin_filter_cache");
        public static final Uri ACTIVITY = Uri.parse(URI_HEAD + "activity");
        public static final Uri CONTENT_WIFI_SETTING_LIST_CACHE = Uri.parse(URI_HEAD+"wifi_setting_list_cache");
        public static final Uri CONTENT_NEWS_CACHE = Uri.parse(URI_HEAD+"news_cache");
        public static final Uri ACLINK_LOG_CACHE = Uri.parse(URI_HEAD+"aclink_log_cache");
        public static final Uri ACTIVITY_CATEGORY_CACHE = Uri.parse(URI_HEAD+"activity_category_cache");
        public static final Uri SERVICE_ALLIANCE_CACHE = Uri.parse(URI_HEAD+"service_alliance_cache");
        public static final Uri APARTMENT_CACHE = Uri.parse(URI_HEAD+"apartment_cache");
        public static final Uri APPROVAL_CACHE = Uri.parse(URI_HEAD+"approval_cache");
        public static final Uri GROUP_MEMBERS_CACHE = Uri.parse(URI_HEAD+"group_members");
        public static final Uri PROMOTION_ENTITIES_CACHE = Uri.parse(URI_HEAD+"promotion_entities_cache");
        public static final Uri COMMUNITY_MAP_CACHE = Uri.parse(URI_HEAD+"community_map_cache");
        public static final Uri PUNCH_MONTH_STATUS_CACHE = Uri.parse(URI_HEAD+"punch_month_status_cache");
        public static final Uri PUNCH_DAY_STATUS_CACHE = Uri.parse(URI_HEAD+"punch_day_status_cache");
        public static final Uri COMMUNITY_SCENE = Uri.parse(URI_HEAD+"community_scene");
        public static final Uri WORKFLOW_SEAERCH = Uri.parse(URI_HEAD+"workflow_search");
        public static final Uri ORGANIZATION_CACHE = Uri.parse(URI_HEAD + "organization");
        public static final Uri SCENCE_CONTACT_V2_CACHE = Uri.parse(URI_HEAD + "scene_contact_v2");
        public static final Uri ENTERPRISE_DETAIL_CACHE = Uri.parse(URI_HEAD + "enterprise_detail_cache");

    }

    // 用于判断 Uri
    private static final UriMatcher sUriMatcher;
    static {
        // Unknown URIs fall to the root code NO_MATCH, which is -1, so match() returns a negative
        // value for them and the callers' match < 0 checks reject them.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        int len = sItems.size();
        for (int i = 0; i < len; i++) {
            final ProviderItem item = sItems.get(i);
            // For example, "draft" is at index 1, so "draft" gets code 2 and "draft/7" gets code
            // 3, and both map back to index 1 through code / 2.
            sUriMatcher.addURI(item.uri.getAuthority(), item.uri.getLastPathSegment(), 0 + i * 2);
            // The "#" wildcard matches only a numeric segment, so "draft/abc" matches nothing and
            // is rejected as unsupported.
            sUriMatcher.addURI(item.uri.getAuthority(), item.uri.getLastPathSegment() + "/#", 1 + i * 2);
        }
    }

    @Override
    public boolean onCreate() {
        // Returns true without opening the database; the helper opens it lazily when an operation
        // calls getWritableDatabase().
        cacheDBHelper = CacheDBHelper.getInstance(getContext());
        return true;
    }

    private void notifyUriChange(Uri uri) {
        // Passing null as the observer excludes no registered observer from the notification.
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public String getType(Uri uri) {
        // A URI that is not registered yields -1 here, so getType rejects it instead of indexing
        // sItems.
        final int match = sUriMatcher.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        // Collection and single-row URIs return the same "dir" MIME type, for example
        // "vnd.android.cursor.dir/vnd.taltevo.phenix.draft".
        final ProviderItem item = sItems.get(match / 2);
        return item.getMimeType();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Log.d("cmf","uri = "+uri);

        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

        // Checked first, so an unregistered URI fails with "Unsupported URI" before any path
        // segment is read.
        String tableName = getTableName(uri);
        // An odd code means the URI was the "table/#" form, so segment 1 is the row id, which the
        // "#" wildcard limits to digits.
        int match = sUriMatcher.match(uri);
        if(match % 2 != 0){
            String id = uri.getPathSegments().get(1);
            // SQLiteQueryBuilder ANDs this where clause with the selection passed to query(), so
            // the row id, the user filter and the caller's selection all apply.
            sqLiteQueryBuilder.appendWhere("_id=" + id);
        }

        sqLiteQueryBuilder.setTables(tableName);

        // With uid 42 and selection "type=?", the selection becomes "login_account=42 AND
        // (type=?)". The parentheses keep an OR in the caller's clause from bypassing the user
        // filter.
        selection = appendUser(selection);

        // 设置查询数量， 如果uri 有约束长度的话(约束条件添加在 url上 cmd = selection&limt=0,5)
        String rowLimit = uri.getQueryParameter("limit");
        // When the URI has no limit parameter, rowLimit is null and no LIMIT is applied;
        // "limit=0,5" skips 0 rows and returns at most 5.
        return sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, rowLimit);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        int count = 0;
        try {
            db.beginTransaction();
            String tableName = getTableName(uri);

            // For "draft/7" with selection "a=1", this gives "_id=7 AND (a=1)", and appendUser
            // then wraps it as "login_account=42 AND (_id=7 AND (a=1))".
            if (sUriMatcher.match(uri) % 2 != 0) {
                String id = uri.getPathSegments().get(1);
                selection = "_id=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
            }

            // A null selection becomes "1", so the final clause is "login_account=42 AND (1)",
            // which deletes all of the current user's rows in the table and none of other users'.
            if(selection == null)
                selection = "1";

            selection = appendUser(selection);
            count = db.delete(tableName, selection, selectionArgs);
            db.setTransactionSuccessful();
            // Observers are told only when at least one row was removed; the notification goes out
            // on the URI as given, row form included.
            if(count > 0){
                notifyUriChange(uri);
            }
        }finally {
            db.endTransaction();
        }

        return count;
    }

    // 重写批量导入
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        int count = 0;

        // The check runs before beginTransaction, so this failure leaves no transaction open.
        if (db == null) {
            throw new IllegalStateException("Couldn't open database for " + uri);
        }

        String tableName = getTableName(uri);
        db.beginTransaction();
        // The uid is read once, so all rows in this batch are stamped with the same account.
        long account = LocalPreferences.getUid(getContext());

        try {
            // The returned count is values.length, which includes null slots that the loop skips
            // and rows whose insert returned -1.
            count = values.length;
            for (int i = 0; i < count; i++) {
                if (values[i] == null)
                    continue;

                // The caller's ContentValues objects are changed in place, and any login_account
                // or table_version they carried is overwritten.
                values[i].put("login_account", account);
                // Every row written by this provider gets this same constant table_version.
                values[i].put("table_version", 88);
                db.insert(tableName, null, values[i]);
            }

            db.setTransactionSuccessful();
            // A non-empty array triggers one notification for the whole batch, after the
            // transaction is marked successful.
            if(count > 0){
                notifyUriChange(uri);
            }
        } finally {
            db.endTransaction();
        }

        return count;
    }

    //使其delete bulkInsert 同处与一个事务中
    public static final String FUNCTION_CACHE = "function_cache";
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle end = null;
        // Expects the Bundle keys "uri", "selection", "selectionArgs" and "contentValues". It
        // returns a null Bundle for this method, so callers get no counts back.
        if(FUNCTION_CACHE.equals(method)){
            Uri uri = extras.getParcelable("uri");
            String selection = extras.getString("selection");
            String[] selectionArgs = extras.getStringArray("selectionArgs");
            ContentValues[] values = (ContentValues[]) extras.getParcelableArray("contentValues");

            deleteTHENbulkInsert(uri, selection, selectionArgs, values);

        }else{
            // Any other method name falls through to ContentProvider's default handling.
            end = super.call(method, arg, extras);
        }
        return end;
    }

    /*
    * 先删除，然后插入数据
    * */
    public synchronized void deleteTHENbulkInsert(Uri uri, String selection, String[] selectionArgs, ContentValues[] values) {
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        int delCount = 0;
        int insCount = 0;
        int count = 0;

        if (db == null) {
            throw new IllegalStateException("Couldn't open db for " + uri);
        }

        String tableName = getTableName(uri);
        long account = LocalPreferences.getUid(getContext());


        try {
            // Delete and inserts share one transaction: if an insert throws, the finally block
            // ends the transaction without marking it successful, so the delete is rolled back
            // too.
            db.beginTransaction();
            // The row id, the null-to-"1" rule and the user filter are applied exactly as in
            // delete(), so the same rows are cleared before the new ones go in.
            if (sUriMatcher.match(uri) % 2 != 0) {
                String id = uri.getPathSegments().get(1);
                selection = "_id=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
            }

            if(selection == null)
                selection = "1";

            selection = appendUser(selection);
            delCount = db.delete(tableName, selection, selectionArgs);

            insCount = values.length;
            for (int i = 0; i < insCount; i++) {
                if (values[i] == null)
                    continue;

                values[i].put("login_account", account);
                values[i].put("table_version", 88);
                db.insert(tableName, null, values[i]);
            }

            db.setTransactionSuccessful();
            // insCount is the array length, so a non-empty values array alone is enough to send
            // the single notification.
            count = delCount + insCount;
            if(count > 0){
                notifyUriChange(uri);
            }
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();

        try {
            db.beginTransaction();
            String tableName = getTableName(uri);

            //登录用户ID, 记录数据所属用户
            values.put("login_account", LocalPreferences.getUid(getContext()));
            // insert() stamps the same constant table_version as the batch paths, after
            // login_account.
            values.put("table_version", 88);

            long rowID = db.insert(tableName, null, values);
            db.setTransactionSuccessful();

            // SQLiteDatabase.insert returns -1 on failure; the early return still runs the finally
            // block, so the transaction is ended, and no notification is sent.
            if (rowID <= -1)
                return null;

            // getUri maps either URI form back to the collection URI, so inserting via "draft" or
            // "draft/3" both yield "draft/<rowID>", and observers are notified on that new row
            // URI.
            uri = ContentUris.withAppendedId(getUri(uri), rowID);
            notifyUriChange(uri);

        }finally {
            db.endTransaction();
        }

        return uri;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = cacheDBHelper.getWritableDatabase();
        int count = 0;

        try {
            db.beginTransaction();
            String tableName = getTableName(uri);

            // Same row-id narrowing as delete(), but a null selection is left null, so appendUser
            // reduces it to just the user filter and the update covers all of the user's rows.
            if (sUriMatcher.match(uri) % 2 != 0) {
                String id = uri.getPathSegments().get(1);
                selection = "_id=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
            }

            selection = appendUser(selection);

            //登录用户ID, 记录数据所属用户
            values.put("login_account", LocalPreferences.getUid(getContext()));
            values.put("table_version", 88);

            // Only rows whose login_account equals the current uid can match, because appendUser
            // put that condition in front of the selection.
            count = db.update(tableName, values, selection, selectionArgs);

            // This notification is sent before setTransactionSuccessful, while the transaction is
            // still open.
            if(count > 0){
                notifyUriChange(uri);
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }

        return count;
    }

    // 在条件上添加当前用户ID
    private String appendUser(String selection) {
        // Builds "login_account=<uid>" and, for a non-empty selection, appends " AND
        // (<selection>)"; for example, uid 42 with "x=1" gives "login_account=42 AND (x=1)".
        StringBuilder where = new StringBuilder();
        where.append("login_account");
        where.append('=');
        where.append(LocalPreferences.getUid(getContext()));
        // A null or empty selection adds nothing, so the result is just the user filter.
        if (selection != null && selection.length() > 0) {
            where.append(" AND ");
            where.append('(');
            where.append(selection);
            where.append(')');
        }
        return where.toString();
    }

    // 通过查询uri, 找出对应的表
    private String getTableName(Uri uri) {
        // Both URI forms reach the table through this lookup, and an unregistered URI throws
        // IllegalArgumentException before any SQL runs.
        int match = sUriMatcher.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }

        // match / 2 , 因为加uri时，添加两个， uri和 uri/#
        // 把 uri 为 "uri" 和 "uri/#" 的对应到同一个表
        return sItems.get(match / 2).tableName;
    }

    /**
     * Returns the registered collection URI for either form, for example "draft" for "draft/9", so
     * callers can append a fresh id.
     */
    private Uri getUri(Uri uri) {
        int match = sUriMatcher.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }

        return sItems.get(match / 2).uri;
    }

}
