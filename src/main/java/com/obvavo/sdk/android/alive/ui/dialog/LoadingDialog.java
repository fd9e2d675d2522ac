/*
 * Shows a bare spinning progress bar as the whole content of a dialog fragment, built in code with
 * no layout, so callers only show and dismiss it.
 */
package com.obvavo.sdk.android.alive.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

/**
 * 加载中的转圈提示
 */
public class LoadingDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built from the inflater's context so the spinner follows the dialog's theme; no layout
        // file is inflated and the container is not used.
        return new ProgressBar(inflater.getContext());
    }
}
