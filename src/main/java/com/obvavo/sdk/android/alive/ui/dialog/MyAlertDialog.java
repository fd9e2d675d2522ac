/*
 * Builds a title-less alert from a layout holding a title, an optional message and two buttons.
 * The constructor fills the texts once, and the caller wires each button through its setter. No
 * button has a listener until one is set, so nothing here dismisses the dialog on a click.
 */
package com.obvavo.sdk.android.alive.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obvavo.sdk.android.alive.ui.R;

/**
 * 检测失败或超时的提示框：取消结束检测，确定重新检测
 */
public class MyAlertDialog extends Dialog {

    private final TextView btnCancel;
    private final TextView btnConfirm;

    public MyAlertDialog(Context context, String title, String message) {
        super(context);
        // Must come before setContentView, because a window feature cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.jm_alive_ui_dialog_alert);
        // 只能通过按钮关闭
        setCancelable(false);
        TextView tvTitle = findViewById(R.id.jm_alive_ui_id_dialog_tv_title);
        TextView tvMessage = findViewById(R.id.jm_alive_ui_id_dialog_tv_message);
        btnCancel = findViewById(R.id.jm_alive_ui_id_dialog_btn_cancel);
        btnConfirm = findViewById(R.id.jm_alive_ui_id_dialog_btn_confirm);
        tvTitle.setText(title);
        tvMessage.setText(message);
        // A null or empty message hides the message view completely, so a title-only alert shows
        // no blank gap.
        tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /**
     * Replaces any earlier listener; the dialog stays open after the click unless the listener
     * dismisses it.
     */
    public void setCancelClickListener(View.OnClickListener listener) {
        btnCancel.setOnClickListener(listener);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        btnConfirm.setOnClickListener(listener);
    }
}
