/*
 * Builds the wait dialog from its own style and layout. Use createDialog, because setMessage looks
 * for its text view in the layout that createDialog sets.
 */
package com.dalvovik.eradmicroimage.help;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.R;

/**
 * The waiting dialog: a spinner with an optional line of text under it.
 */
public class CustomWaitDialog extends Dialog {

    public CustomWaitDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomWaitDialog createDialog(Context context) {
        CustomWaitDialog dialog = new CustomWaitDialog(context, R.style.CustomWaitDialog);
        dialog.setContentView(R.layout.customwaitdialog);
        // Back can dismiss it, but a touch outside does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    // 设置提示文字，空文字时只显示转圈
    public CustomWaitDialog setMessage(String strMessage) {
        TextView txt_message = (TextView) findViewById(R.id.txt_waitmessage);
        // If no content view has been set, the lookup finds nothing and the text is skipped
        // without error.
        if (txt_message != null) {
            txt_message.setText(strMessage);
            txt_message.setVisibility(strMessage == null || strMessage.length() == 0 ? View.GONE : View.VISIBLE);
        }
        return this;
    }
}
