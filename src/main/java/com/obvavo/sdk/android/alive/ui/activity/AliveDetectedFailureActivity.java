/*
 * Shows the page for a failed detection. It looks up the title, back button, error tip and return
 * button in the layout the engine supplies, and throws as soon as any one is missing. It then
 * shows the errorMsg extra from the launching intent. Both buttons only close the page. The
 * failure reason goes to the engine's result listener only when the page is first created.
 */
package com.obvavo.sdk.android.alive.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavo.sdk.android.alive.ui.R;
import com.obvavo.sdk.android.alive.ui.api.AliveUiEngine;
import com.obvavo.sdk.android.alive.ui.listener.OnSingleClickListener;

/**
 * Result page for a failed detection. It shows the reason and passes it to the result listener
 * once, not again when the page is recreated.
 */
public class AliveDetectedFailureActivity extends BaseAliveActivity {


    /**
     * These views are assigned in initView, and each must exist in the engine-supplied layout or
     * creation throws.
     */
    private TextView tvTitle;
    private ImageView ivBtnBack;

    private TextView tvErrorTips;
    private Button btnBackToDemo;

    @Override
    protected int getLayoutId() {
        // The layout resource comes from the engine, so a host can replace it, but initView still
        // requires every id it looks up.
        return AliveUiEngine.getInstance().getLayoutAliveDetectedFailId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null saved state means a fresh launch rather than a recreation, so the failure is
        // reported only on that first creation.
        initView(savedInstanceState == null);
    }

    private void initView(boolean report) {
        tvTitle = findViewById(R.id.jm_alive_ui_id_title_tv_title);
        ivBtnBack = findViewById(R.id.jm_alive_ui_id_title_btn_back);

        tvErrorTips = findViewById(R.id.jm_alive_ui_id_alive_result_fail_tv_error_tips);
        btnBackToDemo = findViewById(R.id.jm_alive_ui_id_alive_result_fail_btn_back_to_demo);

        // Each lookup is checked at once, so a custom layout without the id fails at creation with
        // the id named, rather than with a NullPointerException later.
        if (tvTitle == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_title_tv_title");
        }

        if (ivBtnBack == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_title_btn_back");
        }

        if (tvErrorTips == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_result_fail_tv_error_tips");
        }

        if (btnBackToDemo == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_result_fail_btn_back_to_demo");
        }

        btnBackToDemo.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        ivBtnBack.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        tvTitle.setText("检测结果");

        Intent intent = getIntent();
        String errorMsg = intent.getStringExtra("errorMsg");
        // A missing errorMsg extra gives null, and string concatenation shows it as the text null.
        tvErrorTips.setText("原因：" + errorMsg);
        if (report) {
            AliveUiEngine.getInstance().getAliveDetectedResultListener().fail(errorMsg);
        }
    }
}
