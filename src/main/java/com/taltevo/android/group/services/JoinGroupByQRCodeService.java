/*
 * Handles a request to join a group from a scanned QR code. startService packs the group id,
 * inviter id and progress flag into an implicit action intent and makes it explicit before
 * starting the service. onHandleIntent copies those extras into fields, and
 * joinPrivateGroupByQRCode and getGroupInfo read those fields, so the fields must be set before
 * either helper runs. If the cached group already shows the user as ACTIVE, the conversation opens
 * at once. Otherwise the service sends a join request and blocks on its Volley future; on success
 * it opens the conversation and refreshes the cached group, and on any failure it shows a toast.
 */
package com.taltevo.android.group.services;

import android.content.Context;
import android.content.Intent;

import com.taltevo.android.R;
import com.taltevo.android.app.actions.EHAction;
import com.taltevo.android.cache.GroupCacheSupport;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.ServiceConnectionManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.rest.group.GetRequest;
import com.taltevo.android.rest.group.RequestToJoinGroupByQRCodeRequest;
import com.taltevo.android.services.IntentServiceBase;
import com.android.volley.toolbox.RequestFuture;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.group.GetGroupCommand;
import com.taltevo.rest.group.GetRestResponse;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupMemberStatus;
import com.taltevo.rest.group.RequestToJoinGroupCommand;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class JoinGroupByQRCodeService extends IntentServiceBase {
    /**
     * 参数，群ID
     */
    public static final String KEY_GROUP_ID = "key_group_id";
    /**
     * 参数，邀请人ID
     */
    public static final String KEY_INVITER_ID = "key_inviter_id";
    /**
     * 参数，是否显示进度条
     */
    public static final String KEY_SHOW_PROGRESS = "key_show_progress";

    /**
     * Group read from the cache in onHandleIntent; it is null when the cache has no entry for the
     * id, and that case leads to the join request.
     */
    private GroupDTO mGroup;
    /**
     * Overwritten from each handled intent; the helpers below read it rather than taking
     * parameters.
     */
    private long mGroupId;
    private long mInviterId;
    private boolean mShowProgress;

    /**
     * 启动服务
     * @param context 上下文
     * @param groupId 群ID
     * @param inviterId 邀请人ID
     */
    public static void startService(Context context, long groupId, long inviterId) {
        // Same as the four-argument form with showProgress set to false.
        startService(context, groupId, inviterId, false);
    }

    /**
     * 启动服务
     * @param context 上下文
     * @param groupId 群ID
     * @param inviterId 邀请人ID
     * @param showProgress 是否显示进度条
     */
    public static void startService(Context context, long groupId, long inviterId, boolean showProgress) {
        if(null == context){
            ELog.e("!!!", "null == context");
        }
        Intent intent = new Intent(EHAction.EH_LOCAL_ACTION_JOIN_GROUP_BY_QRCODE);
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_INVITER_ID, inviterId);
        intent.putExtra(KEY_SHOW_PROGRESS, showProgress);
        //隐式启动强制转换为显式启动
        context.startService(ServiceConnectionManager.createExplicitFromImplicitIntent(context, intent));
    }

    public JoinGroupByQRCodeService() {
        // Uses the fully qualified class name as the name passed to the base service.
        super(JoinGroupByQRCodeService.class.getName());
    }

    public JoinGroupByQRCodeService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Missing extras default to 0, and a group id of 0 is rejected below with an invalid-group
        // toast.
        mGroupId = intent.getLongExtra(KEY_GROUP_ID, 0);
        mInviterId = intent.getLongExtra(KEY_INVITER_ID, 0);
        mShowProgress = intent.getBooleanExtra(KEY_SHOW_PROGRESS, false);
        if (0 == mGroupId) {
            // id不存在,直接提示
            ToastManager.showToastShort(getBaseContext(), R.string.toast_invalid_group);

        } else {
            // A null group, a null member status or any status other than ACTIVE all fall through
            // to the join request.
            mGroup = GroupCacheSupport.getByGroupId(getBaseContext(), mGroupId);
            if (mGroup != null && mGroup.getMemberStatus() != null
                    && mGroup.getMemberStatus().byteValue() == GroupMemberStatus.ACTIVE.getCode()) {
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
                // context, not from an activity.
                ConversationActivity.actionConversation(getBaseContext(), 2, mGroupId, Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                // 调用通用接口处理
                joinPrivateGroupByQRCode();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void joinPrivateGroupByQRCode() {
        RequestToJoinGroupCommand cmd = new RequestToJoinGroupCommand();
        cmd.setGroupId(mGroupId);
        cmd.setInviterId(mInviterId);

        // The future is both the success listener and the error listener, so get() returns the
        // parsed response or throws ExecutionException for a request error.
        RequestFuture<StringRestResponse> future = RequestFuture.newFuture();
        RequestToJoinGroupByQRCodeRequest joinRequest = new RequestToJoinGroupByQRCodeRequest(this, cmd);
        GsonRequest request = new GsonRequest(joinRequest, future, future);
        executeRequest(request);

        try {
            // Blocks for up to 30 minutes. A timeout, an interrupt or a request error is only
            // printed, and control falls through to the failure toast.
            StringRestResponse response = future.get(30, TimeUnit.MINUTES);

            // Only a non-null response with error code 200 counts as joined; any other code also
            // ends at the failure toast.
            if (null != response && response.getErrorCode() == 200) {

                ConversationActivity.actionConversation(getBaseContext(), 2, mGroupId, Intent.FLAG_ACTIVITY_NEW_TASK);
                // Runs after the conversation has started. A failed fetch is only printed and does
                // not change the outcome of the join.
                getGroupInfo();
                // Returning here skips the failure toast below.
                return;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        ToastManager.showToastShort(getBaseContext(), R.string.ng_join_fail);
    }

    private void getGroupInfo() {
        GetGroupCommand cmd = new GetGroupCommand();
        cmd.setGroupId(mGroupId);
        RequestFuture<GetRestResponse> future = RequestFuture.newFuture();
        GetRequest groupRequest = new GetRequest(this, cmd);
        GsonRequest request = new GsonRequest(groupRequest, future, future);
        executeRequest(request);

        try {
            // Uses the same blocking pattern as the join. The cache is updated only on a 200
            // response; otherwise this method leaves it untouched.
            GetRestResponse response = future.get(30, TimeUnit.MINUTES);
            if (null != response && response.getErrorCode() == 200) {
                GroupCacheSupport.update(getBaseContext(), response.getResponse());
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

}
