/*
 * Base activity that sets up the action bar and registers with EventBus on create, connects the
 * message client on resume and disconnects it on pause, and cleans up on destroy. It also offers a
 * reusable, back-proof progress dialog, a 200 ms per-item guard against repeated menu clicks, and
 * routing of activity results to the fragment that started them. Authorization events arrive in
 * onAuthStatusChangedEvent, are debounced through mMainHandler, and then reach authStatusChanged,
 * which re-logs in by token, shows a kick-off prompt or sends the user to the logon screen.
 */
package com.taltevo.android.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.app.Constant;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.events.user.AuthChangedEvent;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.RestConfigs;
import com.taltevo.android.rest.user.LogonByTokenRequest;
import com.taltevo.android.tools.NotificationUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.user.account.LogonActivity;
import com.taltevo.android.volley.AuthorizationState;
import com.android.volley.Request;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.user.LogonByTokenCommand;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("deprecation")
public class BaseFragmentActivity extends AppCompatActivity implements Constant {
    private static final String TAG = BaseFragmentActivity.class.getSimpleName();

    protected String mActionBarTitle;
    protected ProgressDialog mProgressDialog;

    /**
     * Bundle keys and message code that carry an auth event from onAuthStatusChangedEvent to
     * mMainHandler.
     */
    private static final String KEY_AUTH_STATE = "state";
    private static final String KEY_AUTH_DESC = "desc";
    private static final int MSG_CODE_AUTH_STATUS_CHANGED = 1;

    /**点击home菜单时是否关闭当前页面*/
    protected boolean mSupportHomeMenuFinish = true;

    /** The Fragment that started an activity for result. */
    private Fragment mFragmentCaller;

    /**
     * Both flags start true; the logout paths set the pause flag to false so onPause does not
     * follow an explicit disconnect(true) with disconnect(false).
     */
    private boolean mConnectMessageClientOnResume = true;
    private boolean mDisconnectMessageClientOnPause = true;

    /**
     * Delivered on the main thread, and acted on only while this activity's window has focus, so
     * activities in the background ignore the event. Any exception is printed and swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthStatusChangedEvent(AuthChangedEvent event) {
        try {
            if(event != null) {
                AuthorizationState state =  AuthorizationState.fromCode(event.status);
                String desc = event.desc;

                if(mMainHandler != null) {
                    if(this.hasWindowFocus()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(KEY_AUTH_STATE, state.code);
                        bundle.putString(KEY_AUTH_DESC, desc);
                        Message message = new Message();
                        message.what = MSG_CODE_AUTH_STATUS_CHANGED;
                        message.setData(bundle);

                        if(mMainHandler != null) {
                            // Dropping the pending message before the 200 ms delayed send
                            // collapses bursts: events at 0 ms and 100 ms leave only the second,
                            // which is handled near 300 ms.
                            mMainHandler.removeMessages(MSG_CODE_AUTH_STATUS_CHANGED);
                            mMainHandler.sendMessageDelayed(message, 200);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the activity,
     * which is the main thread.
     */
    private Handler mMainHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_AUTH_STATUS_CHANGED: {
                    Bundle bundle = msg.getData();
                    if(bundle != null) {
                        authStatusChanged(AuthorizationState.fromCode(bundle.getInt(KEY_AUTH_STATE)), bundle.getString(KEY_AUTH_DESC));
                    }
                    // Clears any other auth message still queued, so one handled event is not
                    // followed by a stale one.
                    mMainHandler.removeMessages(MSG_CODE_AUTH_STATUS_CHANGED);

                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * 防止点击穿透，在{@link #onOptionsItemSelected}方法中起作用<br>
     * */
    private Map<Integer, Long> mClickTimeMap = new HashMap<Integer, Long>();

    /**
     * parseArguments runs right after super.onCreate, so mActionBarTitle is set before subclass
     * code that follows its own super call. The isRegistered check keeps EventBus from throwing on
     * a second registration.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArguments();

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the network state each time the screen returns to the foreground, before the
        // client reconnects.
        TaltevoApp.getNetHelper().updateState();
        if (mConnectMessageClientOnResume) {
            TaltevoApp.getClientController().connect();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closes any open progress dialog so it is not left showing when the activity leaves the
        // foreground.
        hideProgressDialog();
        if (mDisconnectMessageClientOnPause) {
            TaltevoApp.getClientController().disconnect(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending auth messages are removed so handleMessage cannot run authStatusChanged on a
        // destroyed activity. Requests queued under this activity's tag are cancelled before
        // super.onDestroy.
        mProgressDialog = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mMainHandler != null) {
            mMainHandler.removeMessages(MSG_CODE_AUTH_STATUS_CHANGED);
        }

        RequestManager.cancelAll(this);// 取消requestmanager的网络请求
        RestRequestManager.cancelAll(this);// 取消rest的网络请求
        super.onDestroy();
    }

    /**
     * 由{@link #onOptionsItemSelected(MenuItem)}调用，为子类提供响应机会<br>
     * 1.已处理返回true<br>
     * 2.未处理返回false<br>
     * */
    public boolean onOptionsItemMildSelected(MenuItem menuItem) {
        // 由子类实现相应代码
        return false;
    }

    protected void setSupportHomeButtonFinish(boolean mSupportHomeMenuFinish) {
        this.mSupportHomeMenuFinish = mSupportHomeMenuFinish;
    }

    /**
     * Skips the support library's fragment request-code encoding, so the remembered fragment gets
     * the plain requestCode. Only one caller is kept; a second call before the result arrives
     * replaces the first.
     */
    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        mFragmentCaller = fragment;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The caller is forwarded the result once and then cleared; results with no stored caller
        // take the normal path.
        if (mFragmentCaller != null) {
            mFragmentCaller.onActivityResult(requestCode, resultCode, data);
            mFragmentCaller = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 恢复Resources的默认配置
     */
    @Override
    public Resources getResources() {
        // Every call resets the configuration to defaults, including fontScale 1, so the user's
        // system font size setting never scales this app's resources.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * 激活进度者或者文字
     */
    public void showProgress() {
        showProgress(getString(R.string.waiting));
    }

    /**
     * 激活进度者或者文字<br>
     * @param msg 自定义的提示文字
     */
    public void showProgress(String msg) {
        // A null message or a finishing activity makes this a no-op. The single dialog instance is
        // reused and its message replaced on each call.
        if (msg == null || isFinishing()) return;

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnKeyListener(mProgressDialogListener);
        mProgressDialog.show();
    }

    public void showWaitingDialog() {
        showProgressDialog(Utils.PROGRESS_WAITING);
    }

    public void showProgressDialog(int progressDialogCode) {
        if (isFinishing()) return;

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        // The dialog text comes from a code mapped by Utils; showWaitingDialog passes
        // PROGRESS_WAITING.
        mProgressDialog.setMessage(Utils.getProgressDialogMsg(progressDialogCode));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnKeyListener(mProgressDialogListener);
        mProgressDialog.show();
    }

    /**
     * 隐藏进度
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            // Only dismisses; the instance is kept for the next show until onDestroy drops the
            // reference.
            mProgressDialog.dismiss();
        }
    }

    /**
     * 隐藏进度
     */
    public void hideProgress() {
        hideProgressDialog();
    }

    /**
     * 监听手机返回键
     */
    private DialogInterface.OnKeyListener mProgressDialogListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Consuming the back key stops the user from dismissing the dialog; other keys get
            // default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        }
    };

    public void executeRequest(Request request) {
        // The activity is the tag, so onDestroy's RestRequestManager.cancelAll cancels this
        // request.
        RestRequestManager.addRequest(request,this);
    }

    public void executeRequest(Object cmd, RestCallback callback, int id) {
        // The activity is passed both as the first argument and again as the last.
        RestConfigs.executeCommand(this, cmd, callback, id, this);
    }


    /**
     * 获取Intent传过来的参数
     */
    private void parseArguments() {
        // Reads the "displayName" extra, which is null when absent. The value is only stored here;
        // setTitle is not called.
        mActionBarTitle = getIntent().getStringExtra("displayName");
    }

    /**
     * 设置title（防止@null）
     */
    public void setTitle(String title) {
        // Null or empty titles are ignored, so the action bar keeps its current title.
        if(getSupportActionBar() != null && !Utils.isNullString(title)) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * 隐藏输入法
     */
    public void hideSoftInputFromWindow(){
        // Does nothing when no view has focus or the focused view has no window token.
        InputMethodManager imm = (InputMethodManager) TaltevoApp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if(imm != null) {
            View view = getCurrentFocus();
            if (view != null) {
                IBinder binder = view.getWindowToken();
                if (binder != null) {
                    imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    public void setConnectMessageClientOnResume(boolean connectMessageClientOnResume) {
        mConnectMessageClientOnResume = connectMessageClientOnResume;
    }

    public void setDisconnectMessageClientOnPause(boolean disconnectMessageClientOnPause) {
        mDisconnectMessageClientOnPause = disconnectMessageClientOnPause;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;
        // The home item finishes the activity only while mSupportHomeMenuFinish is true; otherwise
        // it goes through the click guard like any other item.
        if(mSupportHomeMenuFinish && menuItem.getItemId() == android.R.id.home) {
            // 返回键
            finish();
            handled = true;
        } else {
            // 子类菜单
            long currentTime = System.currentTimeMillis();
            long lastClickTime = 0;
            if(mClickTimeMap.containsKey(menuItem.getItemId())) {
                if(mClickTimeMap.get(menuItem.getItemId()) != null) {
                    lastClickTime = mClickTimeMap.get(menuItem.getItemId());
                }
            }
            // A first click compares against 0, so it always passes. The time is saved only for
            // accepted clicks: clicks at 1000 and 1150 ms send the second to super, and a third at
            // 1250 ms (250 ms after the first) reaches onOptionsItemMildSelected.
            if (currentTime - lastClickTime > 200) {
                mClickTimeMap.put(menuItem.getItemId(), currentTime);
                handled = onOptionsItemMildSelected(menuItem);
            } else {
                handled = super.onOptionsItemSelected(menuItem);
            }
        }
        return handled;
    }

    private void authStatusChanged(AuthorizationState state, String desc) {
        // A null state or a finishing activity skips all handling.
        if (state == null || isFinishing()) {
            return;
        }

        switch (state) {
            case IDLE:
                // An idle state hands control to AccessController for the auth access check.
                AccessController.verify(this, Access.AUTH);

                break;
            case INVALID:
                //token失效时，用原token重新登录获取新的token
                LogonByTokenCommand cmd = new LogonByTokenCommand();
                cmd.setLoginToken(LocalPreferences.getToken(this));
                cmd.setNamespaceId(999962);
                LogonByTokenRequest logonRequest = new LogonByTokenRequest(this, cmd);
                logonRequest.setRestCallback(new RestCallback() {

                    @Override
                    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                        //获取新的token成功
                        EventBus.getDefault().post(new AuthChangedEvent(AuthorizationState.SUCCESS.code));
                        return true;
                    }

                    @Override
                    public boolean onRestError(RestRequestBase request,
                                               int errorCode, String errorDescription) {
                        // 取消推送
                        NotificationUtils.cancelNotification(BaseFragmentActivity.this, 1);
                        // [end]取消推送

                        StaticUtils.setSessionId("");

                        // offline on server
                        LocalPreferences.offLine(BaseFragmentActivity.this);
                        // The flag is cleared first, so the onPause caused by finish() does not
                        // call disconnect(false) after disconnect(true).
                        setDisconnectMessageClientOnPause(false);
                        TaltevoApp.getClientController().disconnect(true);

                        // go to logon page
                        LogonActivity.actionActivity(BaseFragmentActivity.this);
                        finish();
                        return true;
                    }

                    @Override
                    public void onRestStateChanged(RestRequestBase request,
                                                   RestRequestBase.RestState state) {

                    }
                });
                // The request built by call() is marked to ignore history and queued under this
                // activity's tag, so onDestroy cancels it if still pending.
                executeRequest(logonRequest.call() == null ? null : logonRequest.call().setIgnoreHistory(true));

                break;
            case KICK_OFF:
                // The prompt appears only when the user is logged in or a token is still stored.
                // It shows the server's desc, and the user cannot dismiss it except through the
                // confirm button.
                if (LocalPreferences.isLoggedIn(this) || !Utils.isNullString(LocalPreferences.getToken(this))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    AlertDialog alertDialog = builder.setTitle(R.string.prompt_dialog_title).setMessage(desc)
                            .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                                // Unlike the INVALID and EXIT paths, confirming here does not
                                // clear the session id or finish this activity; it only goes
                                // offline, disconnects and opens the logon screen.
                                public void onClick(DialogInterface dialog, int which) {
                                    // 取消推送
                                    NotificationUtils.cancelNotification(BaseFragmentActivity.this, 1);
                                    // [end]取消推送

                                    // offline on server
                                    LocalPreferences.offLine(BaseFragmentActivity.this);
                                    setDisconnectMessageClientOnPause(false);
                                    TaltevoApp.getClientController().disconnect(true);

                                    //turn to logon page
                                    LogonActivity.actionActivity(BaseFragmentActivity.this);
                                }
                            }).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }

                break;
            case EXIT:
                // Skipped on LogonActivity itself, so the logon screen is not relaunched over
                // itself and finished.
                if (!(this instanceof LogonActivity)) {
                    // 取消推送
                    NotificationUtils.cancelNotification(BaseFragmentActivity.this, 1);
                    // [end]取消推送

                    StaticUtils.setSessionId("");

                    LocalPreferences.offLine(BaseFragmentActivity.this);
                    setDisconnectMessageClientOnPause(false);
                    TaltevoApp.getClientController().disconnect(true);

                    //turn to logon page
                    LogonActivity.actionActivity(BaseFragmentActivity.this);
                    finish();
                }

                break;
            // Any other state, such as the SUCCESS posted after a token re-login, needs no action
            // here.
            default:
                break;
        }
    }
}
