/*
 * Builds a full-screen, bottom-anchored dialog for the diagnose layout. Builder.create inflates
 * the layout from R resources and adds it at full size. It sets pan mode so the soft keyboard
 * shifts the window, and wraps layout and dialog in a DiagnoseHolder.
 */
package com.gensee.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.gensee.dezhou.R;
import com.gensee.ui.holder.diagnose.DiagnoseHolder;

public class DiagnoseDialog extends Dialog {

    public DiagnoseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        protected Context context;

        private RelativeLayout layout;

        /**
         * Public and set only by create(), so it is null until create() has been called.
         */
        public DiagnoseHolder diagnoseHolder;

        public Builder(Context activity) {
            this.context = activity;
        }

        public DiagnoseDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (RelativeLayout) inflater.inflate(R.layout.gs_diagnose_layout, null);

            final DiagnoseDialog dialog = new DiagnoseDialog(context, R.style.gs_Dialog_Fullscreen);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            diagnoseHolder = new DiagnoseHolder(layout, dialog);
            return dialog;
        }
    }
}
