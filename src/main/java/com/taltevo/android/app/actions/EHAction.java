/*
 * Holds the string identifiers for local actions as public constants, with no logic of its own.
 * All eighteen values share the prefix com.taltevo.android.tefa.infobay.localaction. followed by a
 * lowercase suffix, so two actions differ only in that trailing part.
 */
package com.taltevo.android.app.actions;

public class EHAction {

    public static final String EH_LOCAL_ACTION_WEBVIEW_BACK_PRESSED = "com.taltevo.android.tefa.infobay.localaction.webview_back_pressed";

    public static final String EH_LOCAL_ACTION_WEBVIEW_MENU_CLICK = "com.taltevo.android.tefa.infobay.localaction.webview_menu_click";

    public static final String EH_LOCAL_ACTION_DATA_SYNC = "com.taltevo.android.tefa.infobay.localaction.data_sync";

    public static final String EH_LOCAL_ACTION_OFFLINE_APPS_UPGRADE = "com.taltevo.android.tefa.infobay.localaction.offline_apps_upgrade";

    public static final String EH_LOCAL_ACTION_VERSION_CHECKER = "com.taltevo.android.tefa.infobay.localaction.version_checker";

    public static final String EH_LOCAL_ACTION_QRCODE_SERVICE = "com.taltevo.android.tefa.infobay.localaction.qrcode_service";

    public static final String EH_LOCAL_ACTION_CHECK_BARCODE_SERVICE = "com.taltevo.android.tefa.infobay.localaction.check_barcode_service";

    /**
     * The value ends in biz_preprocess, with no underscore between pre and process, unlike the
     * constant name, so code that matches this action should use the constant rather than retyping
     * the string.
     */
    public static final String EH_LOCAL_ACTION_BIZ_PRE_PROCESS = "com.taltevo.android.tefa.infobay.localaction.biz_preprocess";

    public static final String EH_LOCAL_ACTION_CHECK_IN_ACTIVITY = "com.taltevo.android.tefa.infobay.localaction.check_in_activity";

    public static final String EH_LOCAL_ACTION_CANCEL_SIGN_UP_ACTIVITY = "com.taltevo.android.tefa.infobay.localaction.cancel_sign_up_activity";

    public static final String EH_LOCAL_ACTION_SYNC_ACTIVITY = "com.taltevo.android.tefa.infobay.localaction.sync_activity";

    public static final String EH_LOCAL_ACTION_JOIN_GROUP_BY_QRCODE = "com.taltevo.android.tefa.infobay.localaction.join_group_by_qrcode";

    public static final String EH_LOCAL_ACTION_GET_USER_SYSTEM_INFO = "com.taltevo.android.tefa.infobay.localaction.get_user_system_info";

    public static final String EH_LOCAL_ACTION_STATISTICS = "com.taltevo.android.tefa.infobay.localaction.statistics";

    public static final String EH_LOCAL_ACTION_SHARE_NOTIFY = "com.taltevo.android.tefa.infobay.localaction.share_notify";

    /**
     * Sharing and its callback are separate actions whose values differ only by the _callback
     * suffix, so a match by prefix alone would treat the callback as the share request itself.
     */
    public static final String EH_LOCAL_ACTION_WX_SHARE = "com.taltevo.android.tefa.infobay.localaction.wx_share";

    public static final String EH_LOCAL_ACTION_WX_SHARE_CALLBACK = "com.taltevo.android.tefa.infobay.localaction.wx_share_callback";

    public static final String EH_LOCAL_ACTION_SYNC_GROUP_MEMBERS = "com.taltevo.android.tefa.infobay.localaction.sync_group_members";
}
