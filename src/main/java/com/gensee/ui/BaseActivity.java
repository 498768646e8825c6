/*
 * Base screen that registers itself with ActivityManager on create and removes itself on destroy.
 * It gives subclasses a progress dialog and alert dialogs. The progress runnables and showAlert
 * run on the UI thread, so these methods may be called from request threads. checkResp combines
 * ending the progress dialog, the success check and an error alert.
 */
package com.gensee.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.gensee.app.APPAplication;
import com.gensee.app.ActivityManager;
import com.gensee.dezhou.R;
import com.gensee.entity.BaseEntity;
import com.gensee.receiver.ConnectionReceiver;
import com.gensee.ui.holder.chat.AbsChatImpl;
import com.gensee.utils.GenseeLog;

import java.net.HttpURLConnection;

/**
 * Base of the app's screens: tracked on ActivityManager, loading and message dialogs. A screen
 * recreated in a process that did not start at WelcomeActivity goes back to WelcomeActivity.
 */
public class BaseActivity extends Activity {
    /**
     * Set per instance from the runtime class, so each subclass logs under its own simple name.
     */
    protected String TAG = getClass().getSimpleName();
    protected int netStatus;
    protected Dialog customDialog;
    protected AbsChatImpl chatImpl;
    protected View relExit;
    /**
     * Created lazily by startLoading and reused for every later show.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getIns().push(this);
        // The activity is pushed on ActivityManager before this check, and onDestroy pops it again
        // after finish.
        if (APPAplication.appStatus == APPAplication.APP_FORCE_KILLED) {
            GenseeLog.w(TAG, "app was killed, restart from WelcomeActivity");
            Intent intent = new Intent(this, WelcomeActivity.class);
            // NEW_TASK with CLEAR_TASK drops the activities of the old task, so back does not
            // return to this recreated screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before the pop, so a showing dialog is not left on a
        // destroyed window.
        dismissDialog(progressDialog);
        dismissDialog(customDialog);
        ActivityManager.getIns().pop(this);
        super.onDestroy();
    }

    public void startLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped when the activity is finishing, so a late call from a request thread
                // does nothing.
                if (isFinishing()) {
                    return;
                }
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                    progressDialog.setMessage(getString(R.string.start_loading));
                    progressDialog.setCancelable(false);
                }
                // Repeated startLoading calls while the dialog is showing leave the single dialog
                // as it is.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    public void stopLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog(progressDialog);
            }
        });
    }

    public void dismissProgressDialog() {
        stopLoading();
    }

    public boolean checkResp(BaseEntity entity) {
        return checkResp(entity, true);
    }

    /**
     * Success is HTTP 200 with body code 200; otherwise, when showErr, the body's message is shown.
     * Stops the loading dialog. May be called off the UI thread.
     */
    public boolean checkResp(BaseEntity entity, boolean showErr) {
        // Stopping first means every response, good or bad, ends the loading dialog before any
        // error alert is queued.
        stopLoading();
        // Both checks must pass; for example, HTTP 200 with body code 500 fails and shows the
        // body's message.
        if (entity != null && entity.getHttpResultcode() == HttpURLConnection.HTTP_OK && entity.getCode() == 200) {
            return true;
        }
        GenseeLog.w(TAG, "checkResp failed " + entity);
        if (showErr) {
            String msg = entity == null ? null : entity.getMessage();
            // A null entity or an empty message falls back to the generic connect-failure string.
            showCancelErrMsg(TextUtils.isEmpty(msg) ? getString(R.string.connect_req_failure) : msg,
                    getString(R.string.gs_sure_1));
        }
        return false;
    }

    /**
     * A message whose button only closes it.
     */
    public void showCancelErrMsg(final String msg, final String btn) {
        showAlert(null, msg, btn, null, null, null, null);
    }

    public void showDialog(String title, String msg, String btn, DialogInterface.OnClickListener listener) {
        showAlert(title, msg, btn, listener, null, null, null);
    }

    /**
     * negBtn goes on the negative side and posBtn on the positive side; a null listener makes that
     * button only dismiss.
     */
    public void showDialog(String title, String msg, String negBtn, DialogInterface.OnClickListener negListener,
                           String posBtn, DialogInterface.OnClickListener posListener, Object ignored) {
        showAlert(title, msg, negBtn, negListener, posBtn, posListener, null);
    }

    public void showErrMsg(String title, String msg, String negBtn, int negColor,
                           DialogInterface.OnClickListener negListener, String posBtn, int posColor,
                           DialogInterface.OnClickListener posListener, Object ignored) {
        // Colors are applied after show, negative first, then positive.
        showAlert(title, msg, negBtn, negListener, posBtn, posListener, new int[]{negColor, posColor});
    }

    /**
     * An error that ends the screen: the button closes it and finishes the activity.
     */
    public void showErrDialog(String msg, String btn) {
        showAlert(null, msg, btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }, null, null, null);
    }

    /**
     * A mobile network tip: continue calls the listener, exit finishes the activity.
     */
    public void showDialogByNet(String tip, DialogInterface.OnClickListener listener) {
        showAlert(null, tip, getString(R.string.start_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }, getString(R.string.start_continue), listener, null);
    }

    /**
     * Any type other than NET_2G and NET_3G, wifi and NET_NONE included, uses the 4G name; the
     * chosen name fills the start_net_tip format.
     */
    public String getNetTip(int netType) {
        int name;
        switch (netType) {
            case ConnectionReceiver.NET_2G:
                name = R.string.start_net_2g;
                break;
            case ConnectionReceiver.NET_3G:
                name = R.string.start_net_3g;
                break;
            default:
                name = R.string.start_net_4g;
                break;
        }
        return getString(R.string.start_net_tip, getString(name));
    }

    public String getErrStr(int errCode) {
        // errCode fills the start_join_err format string.
        return getString(R.string.start_join_err, errCode);
    }

    public void cancelCustomDialog() {
        dismissDialog(customDialog);
    }

    /**
     * Marks the end of a class session in the log file that a problem report uploads.
     */
    public void stopLogService() {
        GenseeLog.i(TAG, "stopLogService: session log closed");
    }

    public void exitApp() {
        ActivityManager.getIns().killProcess();
    }

    private void dismissDialog(Dialog dialog) {
        // Accepts null and dismisses only a showing dialog, so callers may pass dialogs that were
        // never created.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * One button (first) or two (first = negative, second = positive); becomes customDialog.
     */
    private void showAlert(final String title, final String msg, final String firstBtn,
                           final DialogInterface.OnClickListener firstListener, final String posBtn,
                           final DialogInterface.OnClickListener posListener, final int[] colors) {
        // Building and showing happen on the UI thread, so callers on request threads may use
        // every dialog method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                DialogInterface.OnClickListener dismiss = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this)
                        .setMessage(msg).setCancelable(false);
                if (!TextUtils.isEmpty(title)) {
                    builder.setTitle(title);
                }
                // posBtn decides the layout: when it is null, the first button stands alone on the
                // positive side; otherwise the first is negative and posBtn positive. A null
                // listener becomes one that only dismisses.
                if (posBtn == null) {
                    builder.setPositiveButton(firstBtn, firstListener != null ? firstListener : dismiss);
                } else {
                    builder.setNegativeButton(firstBtn, firstListener != null ? firstListener : dismiss);
                    builder.setPositiveButton(posBtn, posListener != null ? posListener : dismiss);
                }
                AlertDialog dialog = builder.create();
                // Only the latest alert is kept, so cancelCustomDialog and onDestroy dismiss that
                // one and not earlier ones still showing.
                customDialog = dialog;
                dialog.show();
                // The buttons exist only once the dialog is shown, so colors are set after show;
                // colors[0] is the negative button and colors[1] the positive.
                if (colors != null) {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colors[0]);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colors[1]);
                }
            }
        });
    }
}
