/*
 * Bridges the alive-check API to a face liveness SDK. init configures the SDK and stores the app
 * key and security. check and checkWithVideo launch the detection activity, fetching a token first
 * when the caller gave none. Both check paths reset a shared app-wide view model, post which mode
 * runs through action, and read the model's fields back when a CheckResultListener receives the
 * SDK outcome. init must succeed before a token can be fetched, because fetchToken rejects an
 * empty key or security. Outcomes, errors included, are delivered through result.success with a
 * CheckResult built by genError or genSuccess.
 */
package com.lanritec.shanyan.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obvavo.sdk.android.alive.api.AliveDetectedListener;
import com.obvavo.sdk.android.alive.api.AliveManager;
import com.obvavo.sdk.android.alive.ui.api.AliveDetectedResultListener;
import com.obvavo.sdk.android.alive.ui.api.AliveUiEngine;
import com.obvavo.sdk.android.alive.ui.api.AliveUiManager;
import com.obvavo.sdk.android.alive.utils.NetworkUtils;
import com.obvavo.sdk.android.base.CLBaseManager;
import com.lanritec.shanyan.AliveCheckApiPkg;
import com.lanritec.shanyan.AppStoreOwner;
import com.lanritec.shanyan.ShanyanViewModel;
import com.lanritec.shanyan.ui.AliveCheckActivity;

import java.lang.ref.WeakReference;

public class AliveChecker implements AliveCheckApiPkg.AliveCheckApi {
    /**
     * Held weakly so the checker does not keep the context alive; each call reads it again with
     * app.get().
     */
    WeakReference<Context> app;
    /**
     * Empty until init succeeds; while this or security is empty, fetchToken returns an error
     * result instead of requesting a token.
     */
    String key = "";
    String security = "";
    public AliveChecker(Context app) {
        this.app = new WeakReference<>(app);
    }
    @Override
    public void check(AliveCheckApiPkg.AliveCheckInfo info, AliveCheckApiPkg.Result<AliveCheckApiPkg.CheckResult> result) {
        // No token supplied: fetch one first, then retry the check
        if (TextUtils.isEmpty(info.getToken())) {
            // The callback stores the fetched token in info and re-enters check, which then skips
            // this branch and starts the activity; on failure fetchToken reports the error itself
            // and check is not re-entered.
            fetchToken(result, new TokenCall() {
                @Override
                public void call(String token) {
                    info.setToken(token);
                    check(info, result);
                }
            });
            return;
        }
        ShanyanViewModel model = AppStoreOwner.get(app.get()).fetchAppViewModel(ShanyanViewModel.class);
        // clean runs before the new action and info are posted, so values left from an earlier
        // check do not leak into this result; action 0 marks the plain check.
        model.clean();
        model.action.postValue(0);
        model.info.postValue(info);
        AliveCheckActivity.startCheck(app.get(), info.getToken(), info.getIdcard(), info.getName(), 4f, false,
                new CheckResultListener(result, (r, score) -> {
                    // The score is not used. The plain check reports an empty videoIma and takes
                    // errMsg from the shared model.
                    r.success(genSuccess("", model.errMsg.getValue()));
                }));
    }

    @Override
    public void checkWithVideo(AliveCheckApiPkg.AliveCheckInfo info, AliveCheckApiPkg.Result<AliveCheckApiPkg.CheckResult> result) {
        if (TextUtils.isEmpty(info.getToken())) {
            fetchToken(result, new TokenCall() {
                @Override
                public void call(String token) {
                    info.setToken(token);
                    checkWithVideo(info, result);
                }
            });
            return;
        }
        ShanyanViewModel model = AppStoreOwner.get(app.get()).fetchAppViewModel(ShanyanViewModel.class);
        model.clean();
        // Action 1 marks the video variant, whose success result also carries motion, videoPath
        // and videoIma read back from the shared model.
        model.action.postValue(1);
        model.info.postValue(info);
        AliveCheckActivity.startCheck(app.get(), info.getToken(), info.getIdcard(), info.getName(), 4f, false,
                new CheckResultListener(result, (r, score) -> {
                    Log.d("videoPath", "已获取 videoPath = " + model.videoPath.getValue());
                    Log.d("videoima", "已获取 videoima = " + model.videoIma.getValue());
                    Log.d("errMsg", "已获取 errMsg = " + model.errMsg.getValue());
                    r.success(genSuccess(model.motion.getValue(), model.videoPath.getValue(), model.videoIma.getValue(), model.errMsg.getValue()));
                }));
    }
    /**
     * Calls onSuccess only for a successful SDK reply; an unset key or security, no network, or an
     * SDK failure each produce an error result with code 1 instead.
     */
    void fetchToken(AliveCheckApiPkg.Result<AliveCheckApiPkg.CheckResult> result, TokenCall onSuccess) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(security)) {
            result.success(genError(1, "无效的key/security", "无效的key/security"));
            return;
        }
        if (NetworkUtils.isNetWorkAvailable(app.get())) {
            AliveManager.getInstance().getToken(key, security, new AliveDetectedListener() {
                @Override
                public void success(String token) {
                    Log.d("Haolin", "已获取 token");
                    onSuccess.call(token);
                }

                @Override
                public void fail(String code, String msg) {
                    Log.d("Haolin", "获取token失败: code = " + code + " msg = " + msg);
                    result.success(genError(1, "无效的token", "无效的token"));
                }
            });
        } else {
            result.success(genError(1, "暂无网络", "暂无网络"));
        }
    }
    /**
     * The int code is widened to long by adding 0L, so cancel's 2 becomes 2L; cancel uses code 2
     * and the other failures use code 1.
     */
    static AliveCheckApiPkg.CheckResult genError(int code, String msg, String errMsg) {
        AliveCheckApiPkg.CheckResult.Builder builder = new AliveCheckApiPkg.CheckResult.Builder();
        builder.setSucess(false);
        builder.setCode(code + 0L);
        builder.setMsg(msg);
        builder.setErrMsg(errMsg);
        return builder.build();
    }
    /**
     * Success results carry code 0; this variant fills only videoIma and errMsg and leaves motion
     * and videoPath unset.
     */
    static AliveCheckApiPkg.CheckResult genSuccess(String videoIma, String errMsg) {
        AliveCheckApiPkg.CheckResult.Builder builder = new AliveCheckApiPkg.CheckResult.Builder();
        builder.setSucess(true);
        builder.setCode(0L);
        builder.setMsg("认证成功");
        builder.setVideoIma(videoIma);
        builder.setErrMsg(errMsg);
        return builder.build();
    }
    /**
     * Full variant used by checkWithVideo, with motion, videoPath and videoIma copied from the
     * shared model.
     */
    static AliveCheckApiPkg.CheckResult genSuccess(String motion, String videoPath, String videoIma, String errMsg) {
        AliveCheckApiPkg.CheckResult.Builder builder = new AliveCheckApiPkg.CheckResult.Builder();
        builder.setSucess(true);
        builder.setCode(0L);
        builder.setMsg("认证成功");
        builder.setMotion(motion);
        builder.setVideoPath(videoPath);
        builder.setVideoIma(videoIma);
        builder.setErrMsg(errMsg);
        return builder.build();
    }
    @Override
    public void init(AliveCheckApiPkg.Config config, AliveCheckApiPkg.Result<Boolean> result) {
        try {
            AliveUiManager.getInstance().init(app.get());
            CLBaseManager.setDebuggable(config.getDebug());
            CLBaseManager.setWarnDeprecated(true);
            CLBaseManager.init(app.get(), config.getAppKey());
            // The Long config values are narrowed with intValue; a null value throws here, is
            // caught below, and the result reports false.
            AliveUiEngine.getInstance().setActionSize(config.getActionCount().intValue());
            AliveUiEngine.getInstance().setSecurityLevel(config.getSecurityLevel().intValue());
            AliveUiEngine.getInstance().setActionSecond(config.getActionDurationInSecond().intValue());
            AliveUiEngine.getInstance().setHasResultPage(false);
            AliveUiEngine.getInstance().setTimeout(config.getTimeoutDurationInSecond().intValue());
        } catch (Exception e) {
            e.printStackTrace();
            result.success(false);
            return;
        }
        // key and security are stored only after every SDK setup call returns, so a failed init
        // keeps the earlier values and reports false.
        key = config.getAppKey();
        security = config.getAppSecurity();
        result.success(true);
    }
    /**
     * Receives the result sink and the score on success; check and checkWithVideo each pass a
     * lambda that builds its own success result.
     */
    public interface CheckCall {
        void call(AliveCheckApiPkg.Result<AliveCheckApiPkg.CheckResult> r, double score);
    }
    public interface TokenCall {
        void call(String token);
    }
    /**
     * Inner class so its field initializers can reach the outer app reference; the shared view
     * model is looked up when the listener is constructed.
     */
    public class CheckResultListener implements AliveDetectedResultListener {
        AliveCheckApiPkg.Result<AliveCheckApiPkg.CheckResult> result;
        CheckCall onSuccess;
        AppStoreOwner owner = AppStoreOwner.get(app.get());
        ShanyanViewModel shanyan = owner.fetchAppViewModel(ShanyanViewModel.class);

        CheckResultListener(AliveCheckApiPkg.Result<AliveCheckApiPkg.CheckResult> result, CheckCall onSuccess) {
            this.onSuccess = onSuccess;
            this.result = result;
        }

        @Override
        public void success(double score) {
            Log.d("Haolin","check = " + score);
            onSuccess.call(result, score);
        }

        @Override
        public void cancel(String msg) {
            Log.d("Haolin","check = " + msg);
            // Cancellation is reported as a failed result with code 2, with its own fixed messages
            // in place of the SDK text.
            result.success(genError(2, "已取消", "人脸识别失败：用户已取消"));
        }

        @Override
        public void fail(String msg) {
            Log.d("人脸识别失败", "check = " + msg);
            // The SDK's msg becomes the result's msg, while errMsg is read from the shared model.
            result.success(genError(1, msg, shanyan.errMsg.getValue()));
        }
    }
}
