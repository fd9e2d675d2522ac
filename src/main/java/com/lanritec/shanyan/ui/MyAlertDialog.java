package com.lanritec.shanyan.ui;

import android.content.Context;

/**
 * The SDK's failure and timeout dialog, for the check screen.
 */
public class MyAlertDialog extends com.obvavo.sdk.android.alive.ui.dialog.MyAlertDialog {

    public MyAlertDialog(Context context, String title, String message) {
        super(context, title, message);
    }
}
