/*
 * Gives every detection page a shared setup and the permission flow. onCreate tints the status
 * bar, inflates the layout the subclass returns from getLayoutId, and creates a loading dialog.
 * checkPermissions asks for camera access, then for storage access, one request at a time. Only
 * when both are granted does it start AliveDetectedActivity with authToken and finish the current
 * page. Each answer comes back through onRequestPermissionsResult, which calls checkPermissions
 * again to take the next step.
 */
package com.obvavo.sdk.android.alive.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obvavo.sdk.android.alive.ui.api.AliveUiEngine;
import com.obvavo.sdk.android.alive.ui.dialog.LoadingDialog;
import com.obvavo.sdk.android.alive.ui.utils.StatusBarUtils;

/**
 * 活体检测页面的基类：状态栏、布局、加载框和权限申请
 */
public abstract class BaseAliveActivity extends AppCompatActivity {
    private static final String TAG = "BaseAliveActivity";
    /**
     * Separate request codes let onRequestPermissionsResult tell which single-permission request
     * is being answered.
     */
    private static final int REQUEST_CODE_CAMERA = 10000;
    private static final int REQUEST_CODE_STORAGE = 20000;

    /**
     * Subclasses set this before calling checkPermissions, which copies it into the launch intent.
     */
    protected String authToken;


    protected abstract int getLayoutId();
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.tint(this, true);
        // getLayoutId is called here, before any subclass onCreate code runs, and subclass
        // findViewById calls only work after super.onCreate returns.
        setContentView(getLayoutId());
        mLoadingDialog = new LoadingDialog();
    }

    /**
     * 动态申请摄像头权限和文件存储权限，都已授予时跳转到 AliveDetectedActivity
     */
    protected boolean checkPermissions() {
        // 1 判断是否需要申请摄像头权限
        if (checkCameraPermission()) {
            // The request is asynchronous, so this returns false and waits for
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
            return false;
        }

        // 2 判断是否需要申请读写文件的权限
        if (checkStoragePermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
            return false;
        }
        // 跳转到 AliveDetectedActivity
        Intent intent = new Intent(this, AliveDetectedActivity.class);
        intent.putExtra("authToken", authToken);
        startActivity(intent);
        // Finishing takes this page off the back stack, so pressing back in detection does not
        // return to it.
        finish();
        return true;
    }

    /**
     * 检测文件存储权限
     * @return 是否需要申请校验文件存储权限
     */
    protected boolean checkStoragePermission() {
        // True means the permission is not yet granted, so a request is still needed.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检测摄像头权限
     * @return 是否需要申请校验摄像头权限
     */
    protected boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                // An empty result array is treated the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Calling checkPermissions again rechecks both permissions, so after a camera
                    // grant it goes on to storage or straight to the launch.
                    checkPermissions();
                } else {
                    AliveUiEngine.getInstance().showToast(getApplicationContext(), "您未授予相机权限，请到设置中开启权限");
                }
                break;
            case REQUEST_CODE_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissions();
                } else {
                    AliveUiEngine.getInstance().showToast(getApplicationContext(), "您未授予文件存储权限，请到设置中开启权限");
                }
            default:
                break;
        }
    }

    protected void showDialog() {
        // Once the page is finishing, no dialog transaction is started on it.
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog != null) {
            mLoadingDialog = new LoadingDialog();
            // commitAllowingStateLoss lets the dialog be added even after the activity state has
            // been saved.
            getSupportFragmentManager().beginTransaction().add(mLoadingDialog, "loading_dialog")
                    .commitAllowingStateLoss();
        }
    }

    protected void dismissLoading() {
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog != null) {
            // dismissAllowingStateLoss is the matching way to dismiss after the state has been
            // saved.
            mLoadingDialog.dismissAllowingStateLoss();
        }
    }
}
