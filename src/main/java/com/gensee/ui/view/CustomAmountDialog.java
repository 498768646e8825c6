/*
 * Builds a full-screen dialog, anchored to the bottom of the window, that hosts an amount input
 * layout. Builder.create inflates the layout that ResManager finds by name. It adds the layout at
 * full width and height to a dialog with the named style, then hands layout and dialog to an
 * AmountInputHolder, which the builder keeps.
 */
package com.gensee.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.gensee.ui.holder.AmountInputHolder;
import com.gensee.utils.ResManager;

public class CustomAmountDialog extends Dialog {

    public CustomAmountDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private AmountInputHolder amountInputHolder;
        private ResizeLayout layout;
        protected Context context;

        public Builder(Context activity) {
            this.context = activity;
        }

        public CustomAmountDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root gets its layout params when it is added to
            // the dialog below.
            layout = (ResizeLayout) inflater.inflate(
                    ResManager.getLayoutId("gs_amount_dialog"), null);

            final CustomAmountDialog dialog = new CustomAmountDialog(context, ResManager.getStyleId("gs_Dialog_Fullscreen"));
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            amountInputHolder = new AmountInputHolder(layout, dialog);
            return dialog;
        }
    }
}
