/*
 * Runs the guide page shown before detection. It reads the authToken extra into the base class
 * field, binds the title, back and start views, and wires their clicks. While the token is empty,
 * start only shows a toast. Otherwise the base class permission check either requests camera or
 * storage access or moves on to AliveDetectedActivity. Leaving through the title back button or
 * the system back key reports a cancel to the engine's result listener, each with its own message.
 */
package com.obvavo.sdk.android.alive.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavo.sdk.android.alive.ui.R;
import com.obvavo.sdk.android.alive.ui.api.AliveUiEngine;
import com.obvavo.sdk.android.alive.ui.listener.OnSingleClickListener;

/**
 * 活体检测前的引导页面，点击开始后申请权限并跳转到 AliveDetectedActivity
 */
public class AliveDetectedPreActivity extends BaseAliveActivity {
    private static final String TAG = "AliveDetectedPreActivity";

    private TextView tvTitle;
    private ImageView ivBtnBack;

    private Button btnStartDetected;

    @Override
    protected int getLayoutId() {
        return AliveUiEngine.getInstance().getLayoutAliveDetectedPreId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Kept in the inherited field because checkPermissions passes it on as the authToken extra
        // to AliveDetectedActivity.
        authToken = intent.getStringExtra("authToken");

        initView();
        // initView must run first, since the listeners are set on the views it assigns.
        initListener();
    }

    private void initListener() {
        ivBtnBack.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The cancel is reported before finishing and is tagged so the listener can tell
                // this button apart from the back key.
                cancel("detected_pr_btn_back");
                //返回
                finish();
            }
        });

        btnStartDetected.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // This covers both a missing extra, which is null, and a zero-length token.
                if (TextUtils.isEmpty(authToken)) {
                    AliveUiEngine.getInstance().showToast(getApplicationContext(), "token 为空,请检查token是否已经获取了");
                    return;
                }
                // The returned boolean is ignored here. While a permission is still missing, the
                // flow carries on in onRequestPermissionsResult.
                checkPermissions();
            }
        });
    }

    private void cancel(String message) {
        AliveUiEngine.getInstance().getAliveDetectedResultListener().cancel(message);
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the page, and cancel is reported after it.
        super.onBackPressed();
        cancel("detected_pr_key_back");
    }

    private void initView() {
        tvTitle = findViewById(R.id.jm_alive_ui_id_title_tv_title);
        ivBtnBack = findViewById(R.id.jm_alive_ui_id_title_btn_back);
        btnStartDetected = findViewById(R.id.jm_alive_ui_id_alive_result_pre_btn_start_detected);

        if (tvTitle == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_title_tv_title");
        }

        if (ivBtnBack == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_title_btn_back");
        }

        if (btnStartDetected == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_result_pre_btn_start_detected");
        }

        tvTitle.setText("活体检测");
    }
}
