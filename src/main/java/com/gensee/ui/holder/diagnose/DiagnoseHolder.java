/*
 * Runs a problem-report page inside a dialog: the user ticks problem categories, can type a short
 * note, and submits a log that carries a bracketed description of the choices. Every click and
 * every edit of the note calls checkBtnStatus, which rebuilds diagnoseDesc from the current
 * selection and enables the submit button only when something is chosen. The exit-app category
 * expands into four sub-options that behave as a single choice, while the other categories toggle
 * independently. Showing the page resets all choices, and hiding it closes the keyboard and
 * dismisses the dialog.
 */
package com.gensee.ui.holder.diagnose;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gensee.dezhou.R;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeToast;
import com.gensee.utils.GenseeUtils;

public class DiagnoseHolder extends BaseHolder {
    private View iv_diagnose_exit_app;
    /**
     * Container for the four exit-app sub-options; it is made visible when iv_diagnose_exit_app
     * becomes selected and hidden when it is deselected or the page is reset.
     */
    private View ll_exit_app_extend;
    private View iv_diagnose_exit_app_class;
    private View iv_diagnose_exit_app_vod;
    private View iv_diagnose_exit_app_pay;
    private View iv_diagnose_exit_app_login;

    private View iv_diagnose_black_screen;   // 黑屏
    private View iv_diagnose_no_voice;       // 没声音
    private View iv_diagnose_class_lag;      // 课件卡顿
    private View iv_diagnose_question_lag;   // 问题卡顿
    private View iv_diagnose_out_sync;       // 不同步
    private View iv_diagnose_no_video;       // 不能视频
    private View iv_diagnose_cannot_pay;     // 支付
    private View iv_diagnose_cannot_enter;   // 进不了教室

    private View iv_diagnose_others;
    /**
     * Container for the free-text note and its counter, visible only while iv_diagnose_others is
     * selected.
     */
    private View rl_diagnose_other_extend;
    private ScrollView sv_diagnose;
    private EditText et_diagnose_other_txt;
    private TextView tv_diagnose_others_count;

    private View gs_btn_diagnose_commit;

    /**
     * Holds the last description built by checkBtnStatus and is sent on submit; it is overwritten
     * only when the selection is non-empty, and the button is disabled otherwise.
     */
    private String diagnoseDesc;

    /**
     * param must be the Dialog hosting this page, or null; any other type throws
     * ClassCastException here.
     */
    public DiagnoseHolder(View view, Object param) {
        super(view, param);
        dialog = (Dialog) param;
    }

    @Override
    protected void initData(Object param) {

    }

    @Override
    protected void initComp(Object param) {
        findViewById(R.id.iv_back).setOnClickListener(this);

        iv_diagnose_exit_app = findViewById(R.id.iv_diagnose_exit_app);
        iv_diagnose_exit_app.setOnClickListener(this);

        ll_exit_app_extend = findViewById(R.id.ll_exit_app_extend);
        iv_diagnose_exit_app_class = findViewById(R.id.iv_diagnose_exit_app_class);
        iv_diagnose_exit_app_class.setOnClickListener(this);
        iv_diagnose_exit_app_vod = findViewById(R.id.iv_diagnose_exit_app_vod);
        iv_diagnose_exit_app_vod.setOnClickListener(this);
        iv_diagnose_exit_app_pay = findViewById(R.id.iv_diagnose_exit_app_pay);
        iv_diagnose_exit_app_pay.setOnClickListener(this);
        iv_diagnose_exit_app_login = findViewById(R.id.iv_diagnose_exit_app_login);
        iv_diagnose_exit_app_login.setOnClickListener(this);

        iv_diagnose_black_screen = findViewById(R.id.iv_diagnose_black_screen);
        iv_diagnose_black_screen.setOnClickListener(this);
        iv_diagnose_no_voice = findViewById(R.id.iv_diagnose_no_voice);
        iv_diagnose_no_voice.setOnClickListener(this);
        iv_diagnose_class_lag = findViewById(R.id.iv_diagnose_class_lag);
        iv_diagnose_class_lag.setOnClickListener(this);
        iv_diagnose_question_lag = findViewById(R.id.iv_diagnose_question_lag);
        iv_diagnose_question_lag.setOnClickListener(this);
        iv_diagnose_out_sync = findViewById(R.id.iv_diagnose_out_sync);
        iv_diagnose_out_sync.setOnClickListener(this);
        iv_diagnose_no_video = findViewById(R.id.iv_diagnose_no_video);
        iv_diagnose_no_video.setOnClickListener(this);
        iv_diagnose_cannot_pay = findViewById(R.id.iv_diagnose_cannot_pay);
        iv_diagnose_cannot_pay.setOnClickListener(this);
        iv_diagnose_cannot_enter = findViewById(R.id.iv_diagnose_cannot_enter);
        iv_diagnose_cannot_enter.setOnClickListener(this);

        iv_diagnose_others = findViewById(R.id.iv_diagnose_others);
        iv_diagnose_others.setOnClickListener(this);
        rl_diagnose_other_extend = findViewById(R.id.rl_diagnose_other_extend);
        sv_diagnose = (ScrollView) findViewById(R.id.sv_diagnose);
        et_diagnose_other_txt = (EditText) findViewById(R.id.et_diagnose_other_txt);
        // This listener sends taps on the note to onClick, where its id has an empty branch, so
        // the generic toggle at the end never changes the note's selected state.
        et_diagnose_other_txt.setOnClickListener(this);
        et_diagnose_other_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps the note at 20 characters: pasting 25 characters replaces the text with its
                // first 20, moves the cursor to the end and shows 20. The setText call fires this
                // watcher again with exactly 20 characters, and that call takes the else branch.
                final int limitNum = 20;
                if (!TextUtils.isEmpty(s)) {
                    int textLength = s.toString().length();
                    if (textLength > limitNum) {
                        et_diagnose_other_txt.setText(s.toString().substring(0, limitNum));
                        et_diagnose_other_txt.setSelection(limitNum);
                        tv_diagnose_others_count.setText(String.valueOf(limitNum));
                    } else {
                        tv_diagnose_others_count.setText(textLength + "");
                    }
                } else {
                    tv_diagnose_others_count.setText("0");
                }
                checkBtnStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_diagnose_other_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // 200 ms after the note gains focus, the scroll view jumps to the measured
                    // height of its content, which scrolls it to the end.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sv_diagnose.scrollTo(0, sv_diagnose.getChildAt(0).getMeasuredHeight());
                        }
                    }, 200);
                }
            }
        });
        tv_diagnose_others_count = (TextView) findViewById(R.id.tv_diagnose_others_count);

        gs_btn_diagnose_commit = findViewById(R.id.gs_btn_diagnose_commit);
        gs_btn_diagnose_commit.setOnClickListener(this);

        // Sets the starting button state; with nothing selected, the button starts disabled.
        checkBtnStatus();

    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Captured before any toggle so that each branch can act on the state at the moment of the
        // tap.
        boolean isSelectedBefore = v.isSelected();
        if (vid == R.id.iv_back) {// 返回
            DiagnoseHolder.this.show(false);
        } else if (vid == R.id.iv_diagnose_exit_app) {  // 退出应用
            // Opening the group preselects the class option so one sub-option is set; closing it
            // clears that option and hides the sub-options.
            v.setSelected(!isSelectedBefore);
            if (v.isSelected()) {
                // 默认选中第一个
                iv_diagnose_exit_app_class.setSelected(true);
                ll_exit_app_extend.setVisibility(View.VISIBLE);
            } else {
                // 取消将第一个反选
                iv_diagnose_exit_app_class.setSelected(false);
                ll_exit_app_extend.setVisibility(View.GONE);
            }
        } else if (vid == R.id.iv_diagnose_exit_app_class
                || vid == R.id.iv_diagnose_exit_app_vod
                || vid == R.id.iv_diagnose_exit_app_pay
                || vid == R.id.iv_diagnose_exit_app_login) {
            // A tap on the sub-option that is already selected is ignored, so the group cannot be
            // emptied by tapping. A tap on another sub-option clears all four and selects only
            // that one, which works like radio buttons.
            if (!isSelectedBefore) {  // 取消的时不做处理，确保有一个是选中的
                unselectAllSingleChoice();
                v.setSelected(!isSelectedBefore);
            }
        } else if (vid == R.id.iv_diagnose_others) {
            iv_diagnose_others.setSelected(!iv_diagnose_others.isSelected());
            // The note panel follows the toggle; its text is kept while hidden, but checkBtnStatus
            // ignores it unless this option is selected.
            rl_diagnose_other_extend.setVisibility(iv_diagnose_others.isSelected() ? View.VISIBLE : View.GONE);
        } else if (vid == R.id.et_diagnose_other_txt) {   // 点击输入区域

        } else if (vid == R.id.gs_btn_diagnose_commit) {
            GenseeLog.i("diagnose commit btn onclick, diagnoseDesc:" + diagnoseDesc);
            // The send result arrives through a listener, and both outcomes are posted through the
            // holder before they touch the UI. On success the page hides, which also dismisses the
            // dialog; on failure a toast appears and the page stays open.
            GenseeUtils.directSendLog(getContext(), false,
                    diagnoseDesc, new GenseeUtils.SendLogResultListener() {
                        @Override
                        public void onSendLogResult(boolean isSuccess) {
                            if (isSuccess) {
                                post(new Runnable() {

                                    @Override
                                    public void run() {
                                        DiagnoseHolder.this.show(false);
                                    }
                                });
                            } else {
                                post(new Runnable() {

                                    @Override
                                    public void run() {
                                        GenseeToast.showToast(getContext(), getString(R.string.pages_diagnose_send_fail),
                                                true, R.drawable.exit_bg, 0);
                                    }
                                });
                            }
                        }
                    });
        } else {
            // Only the eight single problem categories reach this branch, and each tap toggles
            // them.
            v.setSelected(!isSelectedBefore);
        }
        // Runs after every branch, including back and submit, so the button state and the
        // description follow the latest selection.
        checkBtnStatus();
    }

    /**
     * Clears the exit-app sub-options but leaves their container's visibility to the caller.
     */
    private void unselectAllSingleChoice() {
        iv_diagnose_exit_app_class.setSelected(false);
        iv_diagnose_exit_app_vod.setSelected(false);
        iv_diagnose_exit_app_pay.setSelected(false);
        iv_diagnose_exit_app_login.setSelected(false);
    }

    /**
     * Builds the description in a fixed order: at most one exit-app sub-option (the else-if chain
     * takes the first selected one), then each selected category, then the trimmed note when the
     * others option is selected. For example, with the class option and the no-voice category
     * selected, the result is the prefix tag followed by the two labels, each in brackets.
     */
    private void checkBtnStatus() {
        String diagnoseDescTemp = "";
        if (iv_diagnose_exit_app_class.isSelected()) {
            diagnoseDescTemp += wrapStr(R.string.diagnose_exit_app_class);
        } else if (iv_diagnose_exit_app_vod.isSelected()) {
            diagnoseDescTemp += wrapStr(R.string.diagnose_exit_app_vod);
        } else if (iv_diagnose_exit_app_pay.isSelected()) {
            diagnoseDescTemp += wrapStr(R.string.diagnose_exit_app_pay);
        } else if (iv_diagnose_exit_app_login.isSelected()) {
            diagnoseDescTemp += wrapStr(R.string.diagnose_exit_app_login);
        }
        if (iv_diagnose_black_screen.isSelected()) {
            diagnoseDescTemp += wrapStr(R.string.diagnose_black_screen);
        }
        if (iv_diagnose_no_voice.isSelected()) {
            diagnoseDescTemp += wrapStr(R.string.diagnose_no_voice);
        }
        if (iv_diagnose_class_lag.isSelected()) {
            diagnoseDescTemp += wrapStr(R.string.diagnose_class_lag);
        }
        if (iv_diagnose_question_lag.isSelected()) {
            diagnoseDescTemp += wrapStr(R.string.diagnose_question_lag);
        }
        if (iv_diagnose_out_sync.isSelected()) {
            diagnoseDescTemp += wrapStr(R.string.diagnose_out_sync);
        }
        if (iv_diagnose_no_video.isSelected()) {
            diagnoseDescTemp += wrapStr(R.string.diagnose_no_video);
        }
        if (iv_diagnose_cannot_pay.isSelected()) {
            diagnoseDescTemp += wrapStr(R.string.diagnose_cannot_pay);
        }
        if (iv_diagnose_cannot_enter.isSelected()) {
            diagnoseDescTemp += wrapStr(R.string.diagnose_cannot_enter);
        }
        // A note made only of spaces passes the isEmpty check but trims to "", and wrapStr turns
        // that into nothing.
        if (iv_diagnose_others.isSelected() && !TextUtils.isEmpty(et_diagnose_other_txt.getText())) {
            diagnoseDescTemp += wrapStr(et_diagnose_other_txt.getText().toString().trim());
        }

        if (!TextUtils.isEmpty(diagnoseDescTemp)) {
            gs_btn_diagnose_commit.setEnabled(true);
            // The fixed prefix tag is added only here, so an empty selection never produces a
            // description that holds only the prefix.
            diagnoseDesc = wrapStr("示例课堂Android") + diagnoseDescTemp;
        } else {
            gs_btn_diagnose_commit.setEnabled(false);
        }
    }

    private String wrapStr(int resId) {
        return wrapStr(getString(resId));
    }

    /**
     * Wraps non-empty text in square brackets and returns "" for null or empty text, so a missing
     * label adds nothing.
     */
    private String wrapStr(String content) {
        return TextUtils.isEmpty(content) ? "" : "[" + content + "]";
    }


    private Dialog dialog;

    @Override
    public void show(boolean show) {
        if (show) {
            reInitPage();
        } else {
            GenseeUtils.hideSoftInputmethodFinal(et_diagnose_other_txt);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        super.show(show);
    }

    /**
     * Returns every option to unselected, collapses both expanded sections and clears the note,
     * then recomputes the state so the button ends up disabled.
     */
    private void reInitPage() {
        iv_diagnose_exit_app.setSelected(false);
        unselectAllSingleChoice();
        iv_diagnose_others.setSelected(false);
        ll_exit_app_extend.setVisibility(View.GONE);
        rl_diagnose_other_extend.setVisibility(View.GONE);

        iv_diagnose_black_screen.setSelected(false);
        iv_diagnose_no_voice.setSelected(false);
        iv_diagnose_class_lag.setSelected(false);
        iv_diagnose_question_lag.setSelected(false);
        iv_diagnose_out_sync.setSelected(false);
        iv_diagnose_no_video.setSelected(false);
        iv_diagnose_cannot_pay.setSelected(false);
        iv_diagnose_cannot_enter.setSelected(false);

        et_diagnose_other_txt.setText("");

        checkBtnStatus();
    }
}
