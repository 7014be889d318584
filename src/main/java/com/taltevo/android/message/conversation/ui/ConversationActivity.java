/*
 * Starts the conversation screen with the type and id as extras under KEY_TYPE and KEY_ID, and
 * adds the caller's flags. A caller holding a non-Activity context must pass
 * FLAG_ACTIVITY_NEW_TASK, as Android requires.
 */
package com.taltevo.android.message.conversation.ui;

import android.content.Context;
import android.content.Intent;

import com.taltevo.android.base.BaseFragmentActivity;

/**
 * A conversation, by its type (2 is a group) and the id of what it is with.
 */
public class ConversationActivity extends BaseFragmentActivity {
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_ID = "key_id";

    public static void actionConversation(Context context, int type, long id, int flags) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_ID, id);
        intent.addFlags(flags);
        context.startActivity(intent);
    }
}
