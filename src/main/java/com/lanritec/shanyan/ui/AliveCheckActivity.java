/*
 * Runs one liveness check and identity match, then reports the outcome through AliveUiEngine's
 * result listener and the shared ShanyanViewModel. startCheck stores the listener and options in
 * the AliveUiEngine singleton and launches the screen. onCreate picks the layout, binds the views
 * and starts AliveManager with an SdkConfiguration built from the engine's settings. AliveManager
 * then drives the screen through IAliveDetectedListener callbacks: the countdown, action prompts
 * and step badges. A passed liveness result goes on to faceAliveMatch with the name and idCard
 * extras. Failures open a dialog whose buttons either finish with fail or reset the views and call
 * tryAgain.
 */
package com.lanritec.shanyan.ui;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavo.sdk.android.alive.api.AliveDetectedListener;
import com.obvavo.sdk.android.alive.api.AliveManager;
import com.obvavo.sdk.android.alive.camera.CameraHelper;
import com.obvavo.sdk.android.alive.entity.OnlineAliveBean;
import com.obvavo.sdk.android.alive.entity.SdkConfiguration;
import com.obvavo.sdk.android.alive.interfaces.IAliveDetectedListener;
import com.obvavo.sdk.android.alive.interfaces.ICameraConfig;
import com.obvavo.sdk.android.alive.ui.activity.BaseAliveActivity;
import com.obvavo.sdk.android.alive.ui.api.AliveDetectedResultListener;
import com.obvavo.sdk.android.alive.ui.api.AliveUiEngine;
import com.obvavo.sdk.android.alive.ui.listener.OnSingleClickListener;
import com.obvavo.sdk.android.alive.ui.utils.MediaPlayerUtils;
import com.obvavo.sdk.android.alive.ui.utils.MyHandler;
import com.obvavo.sdk.android.alive.ui.utils.WindowUtils;
import com.obvavo.sdk.android.alive.ui.widget.CircleBorderView;
import com.obvavo.sdk.android.alive.ui.widget.CircleScanView;
import com.obvavo.sdk.android.alive.ui.widget.CountTimeProgressView;
import com.obvavo.sdk.android.alive.ui.widget.GifImageView;
import com.lanritec.shanyan.AliveCheckApiPkg;
import com.lanritec.shanyan.AppStoreOwner;
import com.lanritec.shanyan.ShanyanViewModel;
import com.lanritec.shanyan.shanyan_alive_check.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the ICameraConfig that AliveManager calls to choose the preview size, since the
 * configuration is built with setICameraConfig(this).
 */
public class AliveCheckActivity extends BaseAliveActivity implements ICameraConfig {

    //活体配置----start
    private String idCard;
    private String name;
    private static final String TAG = "AliveCheck";

    /**
     * Maps an action code from OnlineAliveBean.getCode() to the word written into
     * shanyanModel.motion by recordActions; codes not in the map are left out of that text.
     */
    Map<String, String> actionMap = new HashMap<>();

    {
        // Runs in the instance initializer, so the map is filled before onCreate and any SDK
        // callback can read it; codes 4 and 5 both map to NOD.
        actionMap.put("0", "BLINK");
        actionMap.put("4", "NOD");
        actionMap.put("5", "NOD");
        actionMap.put("6", "MOUTH");
        actionMap.put("7", "YAW");
    }

    private TextView tvTitle;
    private ImageView ivBack;
    private CountTimeProgressView pvCountTime;
    private boolean isOpenSound = true;
    private ImageView ivSound;
    private TextView tvDetectTips;
    private SurfaceView surfaceViewPreview;
    private CircleBorderView circleRingBgView;
    private ImageView ivFaceOutLine;
    private CircleScanView circleScanView;
    private TextView tvStep1;
    private TextView tvStep2;
    private TextView tvStep3;
    private GifImageView gifImageView;

    /**
     * 动作倒计时（秒）
     */

    private int mActionSecond = 2;
    /**
     * 动作数量
     */
    private int mActionSize = 1;
    /**
     * 安全级别
     */

    private int mSecurityLevel = 1;

    /**
     * 超时时间
     */

    private int mTimeout = 30;

    /**
     * 最小人脸检测距离
     */
    private float mDistance = 3f;

    /**
     * Holds the action list from the latest onReceivedActions; it is cleared on each reset and
     * when detection starts, so index lookups against it must check the size first.
     */
    private List<OnlineAliveBean> mActions = new ArrayList<>();
    private static final String ACTION_BLINK_EYES = "0";
    private static final String ACTION_TURN_HEAD_TO_UP = "4";
    private static final String ACTION_TURN_HEAD_TO_DOWN = "5";
    private static final String ACTION_OPEN_MOUTH = "6";
    private static final String ACTION_SHAKE_HEAD = "7";

    /**
     * True between onResume and onStop; onOverTime shows its dialog only while this is set.
     */
    private boolean isVisible;
    /**
     * The one dialog in use; showAlertDialog will not open a second one while this is showing.
     */
    private MyAlertDialog alertDialog;
    /**
     * Kept so onDestroy can release it.
     */
    private SdkConfiguration configuration;
    private ShanyanViewModel shanyanModel;
    //活体配置----end

    @Override
    protected int getLayoutId() {
        // Returns the id that configLayout stores in the engine, so configLayout must run before
        // super.onCreate.
        return AliveUiEngine.getInstance().getLayoutAliveDetectedId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fetched first because configLayout reads shanyanModel.action.
        shanyanModel = AppStoreOwner.get(this).fetchAppViewModel(ShanyanViewModel.class);
        configLayout();
        // Requested before super.onCreate, as Android needs window features set before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        initView();
        initListener();

        initData();

    }

    /**
     * Chooses the detection and success layouts and, when shanyanModel.action is 1, registers a
     * listener that copies the saved video path into shanyanModel.videoPath.
     */
    public void configLayout() {
        AliveUiEngine.getInstance().setLayoutAliveDetectedId(R.layout.jm_alive_ui_activity_alive_detected);
        AliveUiEngine.getInstance().setLayoutAliveDetectedSuccessId(R.layout.jm_alive_ui_activity_alive_detected_success);

        Integer action = shanyanModel.action.getValue();
        // A null action counts as -1, so only an explicit 1 turns on video path capture.
        if (1 == (action == null ? -1 : action)) {
            AliveManager.getInstance().setVideoPathListener(path -> {
                Log.d(TAG, "save video : " + path);
                // Posted to the UI thread because the path listener may be called from another
                // thread.
                runOnUiThread(() -> {
                    shanyanModel.videoPath.setValue(path);
                });
            });
        }

    }

    /**
     * Stores the listener, result-page flag and distance in the AliveUiEngine singleton before
     * launching, since the activity later reads its settings and listener from there and not from
     * the intent.
     */
    public static void startCheck(Context context, String authToken, String idcard, String name, float distance, boolean hasResultPage, AliveDetectedResultListener
            listener) {
        try {
            AliveUiEngine.getInstance().setAliveDetectedResultListener(listener);
            AliveUiEngine.getInstance().setHasResultPage(hasResultPage);
            AliveUiEngine.getInstance().setDistance(distance);
            Intent intent = new Intent(context, AliveCheckActivity.class);
            // Adds FLAG_ACTIVITY_NEW_TASK only when the context is neither an Activity nor a
            // Service.
            if (!(context instanceof Activity) && !(context instanceof Service)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("authToken", authToken);
            intent.putExtra("name", name);
            intent.putExtra("distance", distance);
            intent.putExtra("idCard", idcard);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while setting up or starting the activity is reported straight to the
            // caller's fail callback.
            listener.fail("内部错误");
        }
    }

    /**
     * Each required view is looked up in the layout and an IllegalStateException is thrown if one
     * is absent, so the later null checks in callbacks only guard calls that arrive before
     * initView or after teardown.
     */
    private void initView() {
        tvTitle = findViewById(com.obvavo.sdk.android.alive.ui.R.id.jm_alive_ui_id_title_tv_title);
        ivBack = findViewById(com.obvavo.sdk.android.alive.ui.R.id.jm_alive_ui_id_title_btn_back);
        pvCountTime = findViewById(com.obvavo.sdk.android.alive.ui.R.id.jm_alive_ui_id_alive_pv_count_time);
        ivSound = findViewById(com.obvavo.sdk.android.alive.ui.R.id.jm_alive_ui_id_alive_iv_sound);
        tvDetectTips = findViewById(com.obvavo.sdk.android.alive.ui.R.id.jm_alive_ui_id_alive_tv_detect_tips);
        surfaceViewPreview = findViewById(com.obvavo.sdk.android.alive.ui.R.id.jm_alive_ui_id_alive_surface_view_preview);
        circleRingBgView = findViewById(com.obvavo.sdk.android.alive.ui.R.id.jm_alive_ui_id_alive_round_view);
        ivFaceOutLine = findViewById(com.obvavo.sdk.android.alive.ui.R.id.jm_alive_ui_id_alive_iv_face_outline);
        circleScanView = findViewById(com.obvavo.sdk.android.alive.ui.R.id.jm_alive_ui_id_alive_cs_view);
        tvStep1 = findViewById(com.obvavo.sdk.android.alive.ui.R.id.jm_alive_ui_id_alive_tv_step1);
        tvStep2 = findViewById(com.obvavo.sdk.android.alive.ui.R.id.jm_alive_ui_id_alive_tv_step2);
        tvStep3 = findViewById(com.obvavo.sdk.android.alive.ui.R.id.jm_alive_ui_id_alive_tv_step3);
        gifImageView = findViewById(com.obvavo.sdk.android.alive.ui.R.id.jm_alive_ui_id_alive_gif_image_view);
        if (tvTitle == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_title_tv_title");
        }
        if (ivBack == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_title_btn_back");
        }
        if (pvCountTime == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_pv_count_time");
        }
        if (ivSound == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_tv_detect_tips");
        }
        if (tvDetectTips == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_tv_detect_tips");
        }
        if (surfaceViewPreview == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_surface_view_preview");
        }
        if (circleRingBgView == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_round_view");
        }
        if (ivFaceOutLine == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_iv_face_outline");
        }
        if (circleScanView == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_cs_view");
        }
        if (tvStep1 == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_tv_step1");
        }
        if (tvStep2 == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_tv_step2");
        }
        if (tvStep3 == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_tv_step3");
        }
        if (gifImageView == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_gif_image_view");
        }
        tvTitle.setText("身份核准");
        // Raises the window brightness for the camera preview.
        WindowUtils.setWindowBrightness(this, true);
    }

    /**
     * Wires the back button, the sound toggle and the countdown end hook.
     */
    private void initListener() {
        ivBack.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Reports cancel before finishing; cancel needs the listener set by startCheck.
                cancel("detected_btn_back");
                AliveCheckActivity.this.finish();
            }
        });

        ivSound.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Flips the flag that updateIndicatorGifTipSound checks before playing action
                // sounds; only the icon changes at once.
                isOpenSound = !isOpenSound;
                if (isOpenSound) {
                    ivSound.setImageResource(com.obvavo.sdk.android.alive.ui.R.mipmap.jm_alive_ui_online_alive_blue);
                } else {
                    ivSound.setImageResource(com.obvavo.sdk.android.alive.ui.R.mipmap.jm_alive_ui_online_alive_gray);
                }
            }
        });

        pvCountTime.addOnEndListener(new CountTimeProgressView.OnEndListener() {
            @Override
            public void onClick(long countTime) {

            }

            @Override
            public void onAnimationEnd() {
                Log.e(TAG, "onAnimationEnd()");
            }
        });
    }


    /**
     * The hardware back key closes the screen and then reports cancel, with a message different
     * from the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancel("detected_key_back");
    }

    /**
     * Forwards the reason to the engine's result listener with no null check.
     */
    private void cancel(String msg) {
        AliveUiEngine.getInstance().getAliveDetectedResultListener().cancel(msg);
    }

    /**
     * Builds a space-separated list of action words, e.g. codes 0, 6 and an unmapped 9 give "BLINK
     * MOUTH"; an empty or fully unmapped list writes an empty string.
     */
    private void recordActions(List<OnlineAliveBean> onlineAliveBeans) {
        StringBuilder sb = new StringBuilder();
        for (OnlineAliveBean bean : onlineAliveBeans) {
            final String s = actionMap.get(bean.getCode());
            if (!TextUtils.isEmpty(s)) {
                sb.append(s);
                sb.append(' ');
            }
        }
        // Drops the trailing space added after the last word.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        shanyanModel.motion.setValue(sb.toString());
    }


    /**
     * Reads name and idCard from the intent, copies the detection settings from AliveUiEngine into
     * fields, then starts AliveManager and binds the camera surface.
     */
    private void initData() {

        Intent intent = getIntent();
        if (intent.hasExtra("name")) {
            name = intent.getStringExtra("name");
        }
        if (intent.hasExtra("idCard")) {
            idCard = intent.getStringExtra("idCard");
        }

        // The engine values replace the field defaults; distance comes from what startCheck
        // stored.
        mSecurityLevel = AliveUiEngine.getInstance().getSecurityLevel();
        authToken = getIntent().getStringExtra("authToken");
        mActionSize = AliveUiEngine.getInstance().getActionSize();
        mActionSecond = AliveUiEngine.getInstance().getActionSecond();
        mTimeout = AliveUiEngine.getInstance().getTimeout();
        mDistance = AliveUiEngine.getInstance().getDistance();
        configuration = new SdkConfiguration.Builder()
                .setAuthToken(authToken)
                .setActionSize(mActionSize)
                .setActionSecond(mActionSecond)
                .setSecurityLevel(mSecurityLevel)
                .setActivity(this)
                .setTimeout(mTimeout)
                .setDistance(mDistance)
                .setICameraConfig(this)
                .build();
        // Every callback below updates views and checks them for null, since it may arrive when
        // they are not bound.
        AliveManager.getInstance().start(configuration, new IAliveDetectedListener() {
            @Override
            public void onReady() {
                if (circleRingBgView == null) return;
                startCountDownAnimation();
                // Resets the recording ring to zero and inactive while the user positions their
                // face.
                circleRingBgView.setRecodingState(0, false);
            }

            @Override
            public void onReceivedActions(List<OnlineAliveBean> onlineAliveBeans) {
                // Replaces the list, so the index used by onActionChanged refers to this batch.
                mActions = onlineAliveBeans;
                recordActions(mActions);
                showIndicator();
            }

            @Override
            public void onActionChanged(int currentAction) {
                if (circleRingBgView == null) return;
                // On the first action the ring runs for the whole sequence: e.g. 2 seconds per
                // action times 3 actions gives 6000 milliseconds.
                if (currentAction == 0) {
                    long progress = mActionSecond * mActions.size() * 1000L;
                    circleRingBgView.setRecodingState(progress, true);
                }

                updateIndicatorGifTipSound(currentAction);
            }

            @Override
            public void onStateTipChanged(String tips) {
                if (tvDetectTips == null) return;
                tvDetectTips.setText(tips);
            }

            @Override
            public void onFaceStateChanged(boolean faceInFrame) {
                if (ivFaceOutLine == null) return;
                ivFaceOutLine.setImageResource(faceInFrame ? com.obvavo.sdk.android.alive.ui.R.mipmap.jm_alive_ui_face_border_white : com.obvavo.sdk.android.alive.ui.R.mipmap.jm_alive_ui_face_border_red);
            }

            @Override
            public void onFaceReady() {
                // Once a face is in place the timeout countdown is stopped and hidden.
                if (pvCountTime == null) return;
                if (pvCountTime.isRunning()) {
                    pvCountTime.cancelCountTimeAnimation();
                    pvCountTime.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onStartDetect() {
                // startDetectAnimation clears mActions, so later tip, gif and sound lookups by
                // index return early until the next onReceivedActions.
                startDetectAnimation();
            }

            @Override
            public void onDetectComplete() {
                stopDetectAnimation();
            }

            @Override
            public void onPassed(String data) {
                Log.d(TAG, "onPassed() -> data: " + data);

                try {
                    // If data is not valid JSON the constructor throws and the outer catch reports
                    // a parse failure.
                    JSONObject jsonObject = new JSONObject(data);
                    String action = jsonObject.optString("action_verify");
                    // optDouble returns NaN when the key is absent, and NaN fails the score > 0.75
                    // test below.
                    double score = jsonObject.optDouble("score");
                    Log.d(TAG, "活体分数----" + score);
                    // Result handling runs on the UI thread, so the final threshold check reads
                    // score from this enclosing scope.
                    runOnUiThread(() -> {
                        // On "pass" the same authToken, idCard and name go to faceAliveMatch; any
                        // other action_verify value ends as a detection failure.
                        if ("pass".equals(action)) {
                            // Face comparison needs both name and idCard. If either is missing, a
                            // passed liveness check ends as a failure.
                            if (name == null || idCard == null) {
                                setCurrentResult(false, 1, "认证失败: 缺少姓名或身份证号");
                                videoDetectFail("认证失败", "缺少姓名或身份证号");
                                return;
                            }
                            //传图片和名字，调用人脸识别接口验证人脸
                            AliveManager.getInstance().faceAliveMatch(authToken, idCard, name, new AliveDetectedListener() {
                                // Moves to the UI thread before reading the match JSON and setting
                                // view-model values.
                                @Override
                                public void success(String data) {
                                    AliveCheckActivity.this.runOnUiThread(() -> {
                                        Log.d(TAG, "人脸识别----" + data);
                                        try {
                                            JSONObject jsonObject = new JSONObject(data);
                                            String match = jsonObject.optString("match");
                                            double faceScore = jsonObject.optDouble("score");
                                            String imaLocal = jsonObject.optString("image");
                                            Log.d(TAG, "人脸识别图片----" + imaLocal);
                                            shanyanModel.score.setValue(faceScore);
                                            shanyanModel.videoIma.setValue(imaLocal);
                                            Log.d(TAG, "人脸识别分数----" + faceScore);
                                            // Written before the threshold check; the low-score
                                            // branch overwrites it.
                                            shanyanModel.errMsg.setValue("人脸对比认证成功：判定是同一个人活体分数:" + score + "人脸分数:" + faceScore);

                                            // All three must hold, each strictly: e.g. liveness
                                            // 0.8, face 80 and match "pass" succeeds, while face
                                            // 75 or a missing score (NaN) fails.
                                            if (score > 0.75 && faceScore > 75 && "pass".equals(match)) {
                                                if (AliveUiEngine.getInstance().getAliveDetectedResultListener() != null) {
                                                    // The caller receives the face score, not the
                                                    // liveness score.
                                                    AliveUiEngine.getInstance().getAliveDetectedResultListener().success(faceScore);//返回的人脸分数
                                                }
                                                setCurrentResult(true, 0, "认证成功");
                                                AliveCheckActivity.this.finish();
                                            } else {
                                                shanyanModel.errMsg.setValue("人脸对比认证失败：判定是同一个人，但分数较低，活体分数：" + score + "分数：" + faceScore);
                                                setCurrentResult(false, 1, "认证失败: 检测分数较低，请重新再试");
                                                videoDetectFail("认证失败", "检测分数较低，请重新再试");
                                            }
                                        } catch (JSONException e) {
                                            // A malformed match response ends like a low score:
                                            // result false with code 1 and the retry dialog.
                                            shanyanModel.errMsg.setValue("人脸对比认证失败：数据解析异常");
                                            e.printStackTrace();
                                            Log.d(TAG, "认证失败: 数据解析异常");
                                            setCurrentResult(false, 1, "认证失败: 数据解析异常");
                                            videoDetectFail("认证失败", "数据解析异常");

                                        }

                                    });

                                }

                                @Override
                                public void fail(String code, String msg) {
                                    Log.d(TAG, "人脸识别----" + msg);
                                    // Sets errMsg before switching threads; setCurrentResult is
                                    // not called on this path.
                                    shanyanModel.errMsg.setValue("人脸对比认证失败：code:" + code + ", msg:" + msg);

                                    AliveCheckActivity.this.runOnUiThread(() -> {
                                        System.out.println("人脸对比认证失败：code:" + code + ", msg:" + msg);
                                        videoDetectFail("认证失败", msg);
                                    });
                                }
                            });

                        } else {
                            // The same SDK string is used for errMsg, the result message and the
                            // dialog text.
                            shanyanModel.errMsg.setValue("人脸对比认证失败：" + getString(com.obvavo.sdk.android.alive.ui.R.string.jm_alive_detect_fail));
                            setCurrentResult(false, 1, getString(com.obvavo.sdk.android.alive.ui.R.string.jm_alive_detect_fail));
                            videoDetectFail("认证失败", getString(com.obvavo.sdk.android.alive.ui.R.string.jm_alive_detect_fail));

                        }
                    });
                } catch (Exception e) {
                    // Catches exceptions thrown before the UI-thread post, mainly from parsing
                    // data.
                    e.printStackTrace();
                    shanyanModel.errMsg.setValue("人脸对比认证失败：数据解析异常");
                    Log.d(TAG, "认证失败: 数据解析异常");
                    setCurrentResult(false, 1, "认证失败: 数据解析异常");
                    videoDetectFail("认证失败", "数据解析异常");

                }
            }

            @Override
            public void onError(String code, String msg) {
                // The pvCountTime check guards the dialog calls that follow.
                if (pvCountTime == null) return;
                setCurrentResult(false, 1, "认证失败");
                videoDetectFail("认证失败", msg);
            }

            @Override
            public void onOverTime() {
                Log.e(TAG, "onOverTime()");
                // When the screen is not visible the timeout is only logged and no dialog is
                // shown.
                if (isVisible) {
                    showAlertDialog(getString(com.obvavo.sdk.android.alive.ui.R.string.jm_alive_ui_online_alive_detect_preview_timeout), "");
                }
            }

        });
        // The camera opens on the preview surface whenever it is there: on the first start and on
        // every return to the screen, since Camera1Api closes the camera when the screen stops.
        surfaceViewPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            // Hands each new surface to AliveManager; nothing is done on change or destroy.
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                AliveManager.getInstance().bindSurfaceHolder(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    /**
     * Publishes one CheckResult to shanyanModel.result, replacing any earlier value; code 0 is
     * used for success and 1 for failure.
     */
    void setCurrentResult(boolean success, long code, String msg) {
        AliveCheckApiPkg.CheckResult.Builder builder = new AliveCheckApiPkg.CheckResult.Builder();
        builder.setSucess(success);
        builder.setCode(code);
        builder.setMsg(msg);
        shanyanModel.result.setValue(builder.build());
    }

    /**
     * Picks the supported preview size CameraHelper finds best for the surface view, applies it to
     * the camera, then resizes the view to the preview's aspect and returns the chosen size.
     */
    @Override
    public Camera.Size setCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        final List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        final int width = surfaceViewPreview.getWidth();
        final int height = surfaceViewPreview.getHeight();
        // Uses the view size as measured now, so this needs the surface to be laid out.
        Camera.Size previewSize = CameraHelper.getOptimalSize(supportedPreviewSizes, width, height);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        Log.e(TAG, "previewSize.width: " + previewSize.width + " height: " + previewSize.height);
        camera.setParameters(parameters);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceViewPreview.getLayoutParams();
        // The ratio is always the short side over the long side, so it is at most 1: a 1280x720 or
        // a 720x1280 preview both give 0.5625.
        float ratio = previewSize.height * 1f / previewSize.width;
        if (previewSize.width < previewSize.height) {
            ratio = previewSize.width * 1f / previewSize.height;
        }

        if (ratio > 1) {
            layoutParams.height = height;
            layoutParams.width = (int) (height * ratio);
        } else {
            // For a 1280x720 preview and a 1080-wide view this gives 1080 by 1920.
            layoutParams.width = width;
            layoutParams.height = (int) (width / ratio);
        }
        // For a portrait preview the sides swap: with a 1080-wide view and ratio 0.5625 the view
        // becomes 1920 wide and 1080 high.
        if (previewSize.width < previewSize.height) {
            layoutParams.width = (int) (width / ratio);
            layoutParams.height = width;
        }
        surfaceViewPreview.setLayoutParams(layoutParams);
        return previewSize;
    }

    /**
     * Shows the countdown and starts it from angle 0 for the full timeout.
     */
    private void startCountDownAnimation() {
        if (pvCountTime == null) return;
        pvCountTime.setVisibility(View.VISIBLE);

        pvCountTime.setStartAngle(0);

        // The timeout is in seconds and the view takes milliseconds: 30 gives 30000.
        pvCountTime.setCountTime(mTimeout * 1000);
        pvCountTime.startCountTimeAnimation();
    }

    /**
     * Shows one badge per action for one to three actions; any other count, including an empty
     * list, leaves all badges as they are.
     */
    private void showIndicator() {
        if (tvStep1 == null || tvStep2 == null || tvStep3 == null) return;
        int size = mActions != null ? mActions.size() : 0;
        switch (size) {
            case 1:
                tvStep1.setVisibility(View.VISIBLE);
                break;
            case 2:
                tvStep1.setVisibility(View.VISIBLE);
                tvStep2.setVisibility(View.VISIBLE);
                break;
            case 3:
                tvStep1.setVisibility(View.VISIBLE);
                tvStep2.setVisibility(View.VISIBLE);
                tvStep3.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    /**
     * Refreshes the badges, gif and tip for the given action index, and plays its sound only while
     * sound is on.
     */
    private void updateIndicatorGifTipSound(int currentAction) {
        updateIndicator(currentAction);

        updateGif(currentAction);

        updateActionTip(currentAction);

        if (isOpenSound) {
            playSounds(currentAction);
        }
    }

    /**
     * Shows the server-supplied message of the current action in place of the state tip.
     */
    private void updateActionTip(int currentAction) {
        if (tvDetectTips == null) return;
        // The size check matters because mActions can be cleared by a reset between callbacks.
        if (mActions == null || mActions.isEmpty() || currentAction >= mActions.size())
            return;
        OnlineAliveBean onlineAliveBean = mActions.get(currentAction);

        tvDetectTips.setText(onlineAliveBean.getMessage());
    }

    /**
     * Index 0 keeps the reset state; index 1 numbers and focuses badge 2; index 2 also numbers and
     * focuses badge 3.
     */
    private void updateIndicator(int currentAction) {
        if (tvStep1 == null || tvStep2 == null || tvStep3 == null || gifImageView == null)
            return;
        switch (currentAction) {
            case 0:
                break;
            case 1:
                tvStep1.setText("1");
                tvStep2.setText("2");
                setTextViewFocus(tvStep2, true);
                break;
            case 2:
                tvStep1.setText("1");
                tvStep2.setText("2");
                setTextViewFocus(tvStep2, true);

                tvStep3.setText("3");
                setTextViewFocus(tvStep3, true);
                break;
            default:
        }
    }

    /**
     * Returns the badges and gif to their start state: badge 1 numbered and focused, the rest
     * blank and unfocused, all hidden, and the gif showing the default image but invisible.
     */
    private void resetIndicator() {
        if (tvStep1 == null || tvStep2 == null || tvStep3 == null || gifImageView == null)
            return;
        tvStep1.setText("1");
        tvStep2.setText("");
        tvStep3.setText("");
        setTextViewFocus(tvStep1, true);
        setTextViewFocus(tvStep2, false);
        setTextViewFocus(tvStep3, false);

        tvStep1.setVisibility(View.GONE);
        tvStep2.setVisibility(View.GONE);
        tvStep3.setVisibility(View.GONE);

        gifImageView.setOriginImageResource(com.obvavo.sdk.android.alive.ui.R.mipmap.jm_alive_ui_online_alive_default);
        gifImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Picks the animation for the current action's code; the view is made visible first.
     */
    private void updateGif(int currentAction) {
        if (gifImageView == null) return;
        if (mActions == null || mActions.isEmpty() || currentAction >= mActions.size())
            return;
        gifImageView.setVisibility(View.VISIBLE);
        OnlineAliveBean onlineAliveBean = mActions.get(currentAction);
        final int giffResId;
        switch (onlineAliveBean.getCode()) {
            case ACTION_BLINK_EYES://眨眼
                giffResId = com.obvavo.sdk.android.alive.ui.R.mipmap.jm_alive_ui_online_blink_eyes;
                break;
            case ACTION_TURN_HEAD_TO_UP://抬头
                giffResId = com.obvavo.sdk.android.alive.ui.R.mipmap.jm_alive_ui_online_turn_head_to_up;
                break;
            case ACTION_TURN_HEAD_TO_DOWN://低头
                giffResId = com.obvavo.sdk.android.alive.ui.R.mipmap.jm_alive_ui_online_turn_head_to_down;
                break;
            case ACTION_OPEN_MOUTH://张嘴
                giffResId = com.obvavo.sdk.android.alive.ui.R.mipmap.jm_alive_ui_online_open_mouth;
                break;
            case ACTION_SHAKE_HEAD://摇头
                giffResId = com.obvavo.sdk.android.alive.ui.R.mipmap.jm_alive_ui_online_shake_head;
                break;
            // An unknown code returns without changing the image, so the view keeps the previous
            // animation.
            default:
                return;
        }

        gifImageView.setImageResource(giffResId);

    }

    /**
     * Plays the asset clip for the current action's code; unknown codes play nothing.
     */
    private void playSounds(int currentAction) {
        if (mActions == null || mActions.isEmpty() || currentAction >= mActions.size())
            return;
        OnlineAliveBean onlineAliveBean = mActions.get(currentAction);
        switch (onlineAliveBean.getCode()) {
            case ACTION_TURN_HEAD_TO_UP://抬头
                MediaPlayerUtils.getInstance().play(this, "shanyan/online_turn_head_to_up.mp3");
                break;
            case ACTION_TURN_HEAD_TO_DOWN://低头
                MediaPlayerUtils.getInstance().play(this, "shanyan/online_turn_head_to_down.mp3");
                break;
            case ACTION_BLINK_EYES://眨眼
                MediaPlayerUtils.getInstance().play(this, "shanyan/online_blink_eyes.mp3");
                break;
            case ACTION_SHAKE_HEAD://摇头
                MediaPlayerUtils.getInstance().play(this, "shanyan/online_shake_head.mp3");
                break;
            case ACTION_OPEN_MOUTH://张嘴
                MediaPlayerUtils.getInstance().play(this, "shanyan/online_open_mouth.mp3");
                break;
            default:
                break;
        }
    }

    /**
     * Sets the round focused or unfocused background on a step badge.
     */
    private void setTextViewFocus(TextView tv, boolean isFocus) {
        Drawable drawable;
        // API 21 and later use the theme-aware getDrawable overload with no theme; older versions
        // use the single-argument form.
        if (Build.VERSION.SDK_INT >= 21) {
            drawable = isFocus ? getResources().getDrawable(com.obvavo.sdk.android.alive.ui.R.drawable.jm_alive_ui_circle_tv_focus, null)
                    : getResources().getDrawable(com.obvavo.sdk.android.alive.ui.R.drawable.jm_alive_ui_circle_tv_un_focus, null);
        } else {
            drawable = isFocus ? getResources().getDrawable(com.obvavo.sdk.android.alive.ui.R.drawable.jm_alive_ui_circle_tv_focus)
                    : getResources().getDrawable(com.obvavo.sdk.android.alive.ui.R.drawable.jm_alive_ui_circle_tv_un_focus);
        }
        tv.setBackground(drawable);
    }

    /**
     * Resets the badges and empties mActions when detection starts, then starts the scan
     * animation.
     */
    private void startDetectAnimation() {
        if (mActions == null || circleScanView == null) return;
        resetIndicator();
        mActions.clear();
        circleScanView.startDetectAnim();

    }

    private void stopDetectAnimation() {
        if (circleScanView == null) return;
        circleScanView.stopDetectAnim();
    }


    /**
     * Shows the failure dialog and stops the timeout countdown if it is still running.
     */
    private void videoDetectFail(String title, String msg) {
        if (pvCountTime == null) return;
        showAlertDialog(title, msg);
        if (pvCountTime.isRunning()) {
            pvCountTime.cancelCountTimeAnimation();
        }
    }

    private void showAlertDialog(String title, String msg) {
        // Skips when a dialog is already up or the activity is finishing, so repeated failures
        // open only one dialog.
        if (alertDialog != null && alertDialog.isShowing() || isFinishing())
            return;
        alertDialog = new MyAlertDialog(this, title, msg);
        alertDialog.show();
        // Cancel closes the screen and reports fail with the dialog title.
        alertDialog.setCancelClickListener(v -> {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            AliveCheckActivity.this.finish();
            if (AliveUiEngine.getInstance().getAliveDetectedResultListener() != null) {
                AliveUiEngine.getInstance().getAliveDetectedResultListener().fail(title);
            }
        });

        // Confirm starts another attempt on the same screen with the same authToken.
        alertDialog.setConfirmClickListener(v -> {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            // Runs after the dismiss so resetViewState does not see a showing dialog and skip the
            // reset.
            resetViewState();
            AliveManager.getInstance().tryAgain(authToken);
        });
    }

    /**
     * Puts the countdown, badges, action list and ring back to their start state and restarts the
     * countdown.
     */
    private void resetViewState() {
        if (pvCountTime == null || mActions == null || circleRingBgView == null) return;

        // While a dialog is showing the views are left untouched, so the failure state stays
        // visible behind it.
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }

        pvCountTime.setVisibility(View.VISIBLE);
        resetIndicator();
        mActions.clear();
        circleRingBgView.setRecodingState(0, false);
        startCountDownAnimation();

    }

    /**
     * Each resume marks the screen visible, resets the views and calls tryAgain, so returning to
     * the screen starts a fresh attempt.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;

        resetViewState();
        // Called even when resetViewState returned early because a dialog is showing.
        AliveManager.getInstance().tryAgain(authToken);
    }

    /**
     * Only the visibility flag changes on stop.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;

    }

    /**
     * Releases the configuration, the engine singleton and pending MyHandler work, and stops the
     * countdown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // configuration is set in initData from onCreate, so it is not null here when onCreate has
        // completed.
        this.configuration.release();
        AliveUiEngine.getInstance().release();
        MyHandler.removeAll();
        if (pvCountTime != null) {
            pvCountTime.cancelCountTimeAnimation();
        }
    }
}
