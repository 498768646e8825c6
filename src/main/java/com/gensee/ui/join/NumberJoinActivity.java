/*
 * Join screen that takes a school code, prefilled from the saved KEY_SCHOOL_CODE, and enables the
 * join button only while the field is non-empty. Join hides the keyboard, shows loading and asks
 * NetManager.getServerSchoolInfo about the typed code. A 404 answer gets its message replaced with
 * the invalid-school text before checkResp judges it on the UI thread. Connection errors stop
 * loading and show a dialog, and back hides the keyboard and closes the screen.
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
import com.gensee.net.NetManager;
import com.gensee.ui.BaseActivity;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.PreferUtil;

/**
 * Join by school code. On success it opens the school's login (LoginActivity) with the typed code
 * passed as "school_domain".
 */
public class NumberJoinActivity extends BaseActivity implements View.OnClickListener {
    private View btnJoin;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_join);
        String schoolCode = PreferUtil.getIns().getString("KEY_SCHOOL_CODE", "");
        findViewById(R.id.tv_num_join).setOnClickListener(this);

        btnJoin = findViewById(R.id.tv_num_join);
        btnJoin.setOnClickListener(this);
        // The button starts disabled. Prefilling a saved code below fires the watcher, so a saved
        // "abc" enables it at alpha 1 before the user types anything.
        btnJoin.setEnabled(false);

        findViewById(R.id.iv_back).setOnClickListener(this);
        editText = findViewById(R.id.et_school_code);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a zero-length field counts as empty here, so a code of spaces still enables
                // the button.
                if (TextUtils.isEmpty(s)) {
                    btnJoin.setAlpha(0.5f);
                    btnJoin.setEnabled(false);
                } else {
                    btnJoin.setAlpha(1f);
                    btnJoin.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        if (!TextUtils.isEmpty(schoolCode)) {
            editText.setText(schoolCode);
            editText.setSelection(schoolCode.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                GenseeUtils.hideSoftInputmethodFinal(editText);
                finish();
                break;
            case R.id.tv_num_join:
                GenseeUtils.hideSoftInputmethodFinal(editText);
                startLoading();
                NetManager.getIns().getServerSchoolInfo(editText.getText().toString(), new NetManager.IHttpCallback() {
                    @Override
                    public void onHttpCallback(final BaseEntity baseEntity) {
                        // This runs on the callback thread before the switch to the UI thread, so
                        // checkResp already sees the replaced message.
                        if (baseEntity.getCode() == 404) {
                            baseEntity.setMessage(getString(R.string.gs_invalide_school));
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (checkResp(baseEntity)) {
                                    Intent intent = new Intent(NumberJoinActivity.this, LoginActivity.class);
                                    // The extra is read from the field when the answer arrives,
                                    // not taken from the value that was sent.
                                    intent.putExtra("school_domain", editText.getText().toString());
                                    startActivity(intent);
                                    // Finishing means back from the login screen skips this one.
                                    finish();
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
                                showCancelErrMsg(getString(errResId), getString(R.string.gs_sure_1));
                            }
                        });
                    }
                });
                break;
            default:
                break;
        }
    }
}
