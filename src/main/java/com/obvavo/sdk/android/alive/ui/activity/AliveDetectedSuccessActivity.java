/*
 * Shows the page for a successful detection. It binds the title, back and return views from the
 * engine-supplied layout, throwing if any is missing, and wires both buttons to close the page.
 * The score extra is read from the launching intent and passed to the engine's result listener.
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
 * 活体检测成功的结果页面，把得分回调给结果监听器
 */
public class AliveDetectedSuccessActivity extends BaseAliveActivity {
    private TextView tvTitle;
    private ImageView ivBtnBack;

    private Button btnBackToDemo;

    @Override
    protected int getLayoutId() {
        return AliveUiEngine.getInstance().getLayoutAliveDetectedSuccessId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle = findViewById(R.id.jm_alive_ui_id_title_tv_title);
        ivBtnBack = findViewById(R.id.jm_alive_ui_id_title_btn_back);

        btnBackToDemo = findViewById(R.id.jm_alive_ui_id_alive_result_success_btn_back_to_demo);

        // Failing here names the absent id when a custom layout from
        // getLayoutAliveDetectedSuccessId lacks it.
        if (tvTitle == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_title_tv_title");
        }

        if (ivBtnBack == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_title_btn_back");
        }

        if (btnBackToDemo == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_result_success_btn_back_to_demo");
        }

        // Neither button reports anything, because the result was already delivered during
        // creation.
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
        // When the extra is absent, the score falls back to 0.
        double score = intent.getDoubleExtra("score", 0d);
        // Success is reported only when a listener is registered, and not again when the page is
        // recreated, for example after a rotation.
        if (savedInstanceState == null && AliveUiEngine.getInstance().getAliveDetectedResultListener() != null) {
            AliveUiEngine.getInstance().getAliveDetectedResultListener().success(score);
        }
    }
}
