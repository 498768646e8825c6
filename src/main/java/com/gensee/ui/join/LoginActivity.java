/*
 * Login screen that takes an account and password. The fields can be prefilled from the "username"
 * and "password" intent extras, and the login button is enabled only while both are non-empty.
 * Login sends both values through NetManager.login, and a response accepted by checkResp opens
 * PagesActivity. On creation, a saved school info that has expired is fetched again using the
 * saved school code. Every network callback moves to the UI thread before touching views. An error
 * stops the loading indicator and shows the message with a confirm button.
 */
package com.gensee.ui.join;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.gensee.dezhou.R;
import com.gensee.entity.BaseEntity;
import com.gensee.entity.SchoolInfoEntity;
import com.gensee.net.NetManager;
import com.gensee.ui.BaseActivity;
import com.gensee.ui.PagesActivity;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.PreferUtil;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText etAccount;
    private EditText etPsw;
    private View btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        // The saved object is cast to SchoolInfoEntity. The school code falls back to "" when none
        // was saved.
        Object object = PreferUtil.getIns().getObject("KEY_SCHOOL_INFO");
        String schoolCode = PreferUtil.getIns().getString("KEY_SCHOOL_CODE","");
        if (object != null) {
            SchoolInfoEntity schoolInfo = (SchoolInfoEntity) object;
            GenseeLog.i(TAG, "saved schoolInfo:" + schoolInfo);

            // An expired saved school info is fetched again under the loading indicator, which the
            // answer stops.
            if (schoolInfo.isExpire()) {
                startLoading();
                NetManager.getIns().getServerSchoolInfo(schoolCode, new NetManager.IHttpCallback() {
                    @Override
                    public void onHttpCallback(final BaseEntity baseEntity) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the refresh response is handed to checkResp; its result is
                                // not used, so the screen stays as it is afterwards.
                                checkResp(baseEntity);
                            }
                        });
                    }

                    @Override
                    public void onConnectErr(final int errResId) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopLoading();
                                showCancelErrMsg(getString(errResId), getString(R.string.gs_sure_1));
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Listeners are attached before the extras are written into the fields. setText fires
     * onTextChanged, so checkCommitStatus runs on the prefilled values: with both extras present,
     * the button ends up enabled. With no extras, the button keeps its layout state until the
     * first edit.
     */
    private void initViews() {
        btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        findViewById(R.id.tv_forget_psw).setOnClickListener(this);
        findViewById(R.id.tv_change_school_code).setOnClickListener(this);

        etAccount = findViewById(R.id.et_login_account);
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkCommitStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etPsw = findViewById(R.id.et_login_psw);
        etPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkCommitStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        String username = getIntent().getStringExtra("username");
        if (!TextUtils.isEmpty(username)) {
            etAccount.setText(username);
            // Puts the cursor at the end of the prefilled text.
            etAccount.setSelection(username.length());
        }

        String password = getIntent().getStringExtra("password");
        if (!TextUtils.isEmpty(password)) {
            etPsw.setText(password);
            etPsw.setSelection(password.length());
        }
    }


    /**
     * Empty means zero length, so whitespace counts as input. For example, account "a" with an
     * empty password leaves the button disabled at alpha 0.5, and typing one password character
     * enables it at alpha 1.
     */
    private void checkCommitStatus() {
        boolean canCommit = true;
        if (TextUtils.isEmpty(etAccount.getText().toString())
                || TextUtils.isEmpty(etPsw.getText().toString())) {
            canCommit = false;
        }

        if (canCommit) {
            btnLogin.setEnabled(true);
            btnLogin.setAlpha(1f);
        } else {
            btnLogin.setEnabled(false);
            btnLogin.setAlpha(0.5f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login: {
                // Field text is sent as typed, with no trimming, under the keys "username" and
                // "password".
                HashMap<String, String> loginParam = new HashMap<>();
                loginParam.put("username", etAccount.getText().toString());
                loginParam.put("password", etPsw.getText().toString());
                startLoading();
                // Both paths switch to the UI thread before touching views and dialogs.
                NetManager.getIns().login(loginParam, new NetManager.IHttpCallback() {
                    @Override
                    public void onHttpCallback(final BaseEntity baseEntity) {
                        // Called on the HTTP thread: dialogs and the next screen on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            if(checkResp(baseEntity)){
                                // LoginActivity is not finished, so back from PagesActivity
                                // returns to this screen.
                                Intent intent = new Intent(LoginActivity.this, PagesActivity.class);
                                startActivity(intent);
                            }
                            }
                        });
                    }

                    @Override
                    public void onConnectErr(int errResId) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopLoading();
                                showCancelErrMsg(getString(errResId),getString(R.string.gs_sure_1));
                            }
                        });
                    }
                });
            }
            break;
            case R.id.tv_change_school_code: {
                // Finishing here means returning from the selection screen does not land back on
                // this login.
                startActivity(new Intent(this, JoinSelectActivity.class));
                finish();
            }
            break;
        }
    }

}
