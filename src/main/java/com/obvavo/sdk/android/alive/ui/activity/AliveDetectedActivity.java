/*
 * Runs the face liveness screen. It builds an SDK configuration from values held by AliveUiEngine,
 * starts AliveManager with a listener, and turns each listener callback into view changes: the
 * countdown ring, the 1-2-3 step indicator, the action animation, the tip text and an optional
 * voice prompt. onCreate must run initView, then initListener, then initData, because the later
 * two use the views the first one finds. Each onResume resets the views and calls tryAgain with
 * the stored token. A failure or timeout opens one dialog whose buttons either retry the same way
 * or close the screen and report failure. The activity also serves as the camera configurator,
 * sizing the preview surface to the chosen preview size.
 */
package com.obvavo.sdk.android.alive.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavo.sdk.android.alive.api.AliveManager;
import com.obvavo.sdk.android.alive.camera.CameraHelper;
import com.obvavo.sdk.android.alive.entity.OnlineAliveBean;
import com.obvavo.sdk.android.alive.entity.SdkConfiguration;
import com.obvavo.sdk.android.alive.interfaces.IAliveDetectedListener;
import com.obvavo.sdk.android.alive.interfaces.ICameraConfig;
import com.obvavo.sdk.android.alive.ui.R;
import com.obvavo.sdk.android.alive.ui.api.AliveUiEngine;
import com.obvavo.sdk.android.alive.ui.dialog.MyAlertDialog;
import com.obvavo.sdk.android.alive.ui.listener.OnSingleClickListener;
import com.obvavo.sdk.android.alive.ui.utils.MediaPlayerUtils;
import com.obvavo.sdk.android.alive.ui.utils.MyHandler;
import com.obvavo.sdk.android.alive.ui.utils.WindowUtils;
import com.obvavo.sdk.android.alive.ui.widget.CircleBorderView;
import com.obvavo.sdk.android.alive.ui.widget.CircleScanView;
import com.obvavo.sdk.android.alive.ui.widget.CountTimeProgressView;
import com.obvavo.sdk.android.alive.ui.widget.GifImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as ICameraConfig: initData passes this activity into the configuration, so
 * setCameraParameters is reachable from the SDK side when the camera is set up.
 */
public class AliveDetectedActivity extends BaseAliveActivity implements ICameraConfig {

    private final static String TAG = "OnlineAliveDetected";
    /**
     * 眨眨眼
     */
    private final static String ACTION_BLINK_EYES = "0";
    /**
     * 请抬头
     */
    private final static String ACTION_TURN_HEAD_TO_UP = "4";
    /**
     * 请低下头
     */
    private final static String ACTION_TURN_HEAD_TO_DOWN = "5";
    /**
     * 请张张嘴
     */
    private final static String ACTION_OPEN_MOUTH = "6";
    /**
     * 请摆摆头
     */
    private final static String ACTION_SHAKE_HEAD = "7";

    private TextView tvTitle;
    private TextView tvDetectTips;
    private TextView tvStep1;
    private TextView tvStep2;
    private TextView tvStep3;
    private GifImageView gifImageView;
    private CountTimeProgressView pvCountTime;
    private SurfaceView surfaceViewPreview;
    private CircleBorderView circleRingBgView;
    private ImageView ivBack;
    private ImageView ivSound;
    private ImageView ivFaceOutLine;
    private CircleScanView circleScanView;
    private MyAlertDialog alertDialog;

    /**
     * Set to true in onResume and false in onStop. onOverTime reads it so that a timeout dialog is
     * not opened while the screen is not shown.
     */
    private boolean isVisible;
    /**
     * Read only when an action begins in updateIndicatorGifTipSound, so toggling it affects the
     * next prompt, not one already started.
     */
    private boolean isOpenSound = true;

    // 动作持续秒钟数
    private int mActionSecond = 2;
    // 动作指令数量
    private int mActionSize = 1;
    // 安全等级
    private int mSecurityLevel = 0;
    // 超时时间 单位 s
    private int mTimeout = 30;
    // 距离
    private float mDistance = 3;
    // 验证动作集合
    private List<OnlineAliveBean> mActions = new ArrayList<>();

    /**
     * Built in initData and kept so onDestroy can release it.
     */
    private SdkConfiguration configuration;

    /**
     * The layout id comes from the AliveUiEngine singleton. Any layout it returns must contain
     * every id initView looks up, or onCreate throws.
     */
    @Override
    protected int getLayoutId() {
        return AliveUiEngine.getInstance().getLayoutAliveDetectedId();
    }

    /**
     * Reports a user cancel with a tag that tells the back button ("detected_btn_back") from the
     * back key ("detected_key_back"). Nothing happens when no result listener is registered.
     */
    private void cancel(String message) {
        if (AliveUiEngine.getInstance().getAliveDetectedResultListener() != null) {
            AliveUiEngine.getInstance().getAliveDetectedResultListener().cancel(message);
        }
    }

    /**
     * The engine values are copied into fields before the builder runs, because later code reads
     * them again: the countdown uses mTimeout and the recording ring uses mActionSecond. The auth
     * token comes from the launching Intent's "authToken" extra and is reused on every retry.
     */
    private void initData() {
        mSecurityLevel = AliveUiEngine.getInstance().getSecurityLevel();
        Intent intent = getIntent();
        authToken = intent.getStringExtra("authToken");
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
        // Starts detection. The listener below is the only path by which detection progress
        // reaches the views.
        AliveManager.getInstance().start(configuration, new IAliveDetectedListener() {

            @Override
            public void onReceivedActions(List<OnlineAliveBean> actions) {
                // Keeps the list exactly as delivered. updateGif, updateActionTip and playSounds
                // all look up entries by index in it, and showIndicator reveals one step circle
                // per entry.
                mActions = actions;
                showIndicator();
            }

            @Override
            public void onReady() {
                if (circleRingBgView == null) {
                    return;
                }
                // 启动倒计时动画
                startCountDownAnimation();

                // Restarts the full timeout countdown, then puts the ring into its non-recording
                // state with zero duration.
                circleRingBgView.setRecodingState(0, false);
            }

            // startDetectAnimation also resets the step indicator and empties mActions before the
            // scan animation starts.
            @Override
            public void onStartDetect() {
                // 初始化指示灯
                // 启动扫描动画
                startDetectAnimation();
            }

            @Override
            public void onFaceReady() {
                // 直接停掉倒计时
                if (pvCountTime == null) {
                    return;
                }
                // Once a face is in place, a running countdown is cancelled and hidden. If it has
                // already stopped, nothing changes.
                if (pvCountTime.isRunning()) {
                    pvCountTime.cancelCountTimeAnimation();
                    pvCountTime.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onOverTime() {
                Log.e(TAG, "onOverTime()");
                // A timeout that arrives while the screen is stopped is dropped; no dialog is
                // queued for later.
                if (isVisible) {
                    showAlertDialog(getString(R.string.jm_alive_ui_online_alive_detect_preview_timeout), "");
                }
            }

            @Override
            public void onActionChanged(int index) {
                if (circleRingBgView == null) {
                    return;
                }
                // Index 0 marks the start of the sequence, so the ring gets the total recording
                // time once. For example, 2 seconds per action times 3 actions gives 6000 ms. The
                // long cast makes the product use long arithmetic.
                if (index == 0) {
                    final long recordMilliseconds = (long) mActionSecond * mActions.size() * 1000;
                    circleRingBgView.setRecodingState(recordMilliseconds, true);
                }
                // 灯-->滚动动画-->文字-->播音
                updateIndicatorGifTipSound(index);
            }

            @Override
            public void onFaceStateChanged(boolean hasFace) {
                if (ivFaceOutLine == null) {
                    return;
                }
                // White border while a face is found, red while none is.
                ivFaceOutLine.setImageResource(hasFace ? R.mipmap.jm_alive_ui_face_border_white : R.mipmap.jm_alive_ui_face_border_red);
            }

            @Override
            public void onStateTipChanged(String tip) {
                if (tvDetectTips == null) {
                    return;
                }
                tvDetectTips.setText(tip);
            }

            @Override
            public void onDetectComplete() {
                stopDetectAnimation();
            }

            @Override
            public void onPassed(String data) {
                Log.d(TAG, "onPassed() -> data: " + data);
                try {
                    // Any exception thrown while building this JSONObject is caught below.
                    JSONObject jsonObject = new JSONObject(data);
                    // optString returns an empty string and optDouble returns NaN when the key is
                    // absent. A reply without action_verify therefore takes the failure branch
                    // instead of throwing.
                    final String pass = jsonObject.optString("action_verify");
                    final double score = jsonObject.optDouble("score");
                    // The result is posted to the UI thread, since it either starts an activity or
                    // opens a dialog.
                    runOnUiThread(() -> {
                        if ("pass".equals(pass)) {
                            // With a result page, the score goes to AliveDetectedSuccessActivity
                            // as the "score" extra; without one, it goes to the result listener's
                            // success. In both cases this screen then finishes.
                            if (AliveUiEngine.getInstance().isHasResultPage()) {
                                Intent intent = new Intent(AliveDetectedActivity.this, AliveDetectedSuccessActivity.class);
                                intent.putExtra("score", score);
                                startActivity(intent);
                            } else {
                                if (AliveUiEngine.getInstance().getAliveDetectedResultListener() != null) {
                                    AliveUiEngine.getInstance().getAliveDetectedResultListener().success(score);
                                }
                            }
                            finish();
                        } else {
                            videoDetectFail("认证失败", getString(R.string.jm_alive_detect_fail));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure shows the same failure dialog with a parse-error message.
                    // This call runs on the thread that delivered onPassed, not through
                    // runOnUiThread.
                    videoDetectFail("认证失败", "数据解析异常");
                }
            }

            @Override
            public void onError(String errorCode, String msg) {
                // 直接停掉倒计时
                if (pvCountTime == null) {
                    return;
                }
                // Shows msg in the failure dialog; videoDetectFail also stops the countdown.
                videoDetectFail("认证失败", msg);
            }
        });
        // The camera opens on the preview surface whenever it is there: on the first start and on
        // every return to the screen, since Camera1Api closes the camera when the screen stops.
        surfaceViewPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Each time the preview surface is created, its holder is handed to AliveManager.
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

    private void initListener() {
        ivBack.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The cancel is reported before the screen closes, tagged as the title-bar back
                // button.
                cancel("detected_btn_back");
                finish();
            }
        });
        // 音量
        ivSound.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Flips the prompt flag and swaps the icon to match: blue when sound is on, gray
                // when it is off.
                isOpenSound = !isOpenSound;
                ivSound.setImageResource(isOpenSound ? R.mipmap.jm_alive_ui_online_alive_blue :
                        R.mipmap.jm_alive_ui_online_alive_gray);
            }
        });
        // 倒计时控件
        pvCountTime.addOnEndListener(new CountTimeProgressView.OnEndListener() {
            @Override
            public void onAnimationEnd() {
                // The countdown's end only logs here. The timeout outcome reaches this screen
                // through onOverTime.
                Log.e(TAG, "onAnimationEnd()");
            }

            @Override
            public void onClick(long endTime) {
            }
        });
    }

    private void initView() {
        // Finds every view the screen drives. The layout id comes from getLayoutId.
        tvTitle = findViewById(R.id.jm_alive_ui_id_title_tv_title);
        ivBack = findViewById(R.id.jm_alive_ui_id_title_btn_back);
        pvCountTime = findViewById(R.id.jm_alive_ui_id_alive_pv_count_time);
        ivSound = findViewById(R.id.jm_alive_ui_id_alive_iv_sound);
        tvDetectTips = findViewById(R.id.jm_alive_ui_id_alive_tv_detect_tips);
        surfaceViewPreview = findViewById(R.id.jm_alive_ui_id_alive_surface_view_preview);
        circleRingBgView = findViewById(R.id.jm_alive_ui_id_alive_round_view);
        ivFaceOutLine = findViewById(R.id.jm_alive_ui_id_alive_iv_face_outline);
        circleScanView = findViewById(R.id.jm_alive_ui_id_alive_cs_view);
        // 1 2 3 动作指示器
        tvStep1 = findViewById(R.id.jm_alive_ui_id_alive_tv_step1);
        tvStep2 = findViewById(R.id.jm_alive_ui_id_alive_tv_step2);
        tvStep3 = findViewById(R.id.jm_alive_ui_id_alive_tv_step3);
        // 中间 Gif 动画
        gifImageView = findViewById(R.id.jm_alive_ui_id_alive_gif_image_view);

        // Checks run in order and the first missing view throws IllegalStateException. A layout
        // without one of these ids therefore fails in onCreate rather than later in a callback.
        if (tvTitle == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_title_tv_title");
        } else if (ivBack == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_title_btn_back");
        } else if (pvCountTime == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_pv_count_time");
        } else if (ivSound == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_tv_detect_tips");
        } else if (tvDetectTips == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_tv_detect_tips");
        } else if (surfaceViewPreview == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_surface_view_preview");
        } else if (circleRingBgView == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_round_view");
        } else if (ivFaceOutLine == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_iv_face_outline");
        } else if (circleScanView == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_cs_view");
        } else if (tvStep1 == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_tv_step1");
        } else if (tvStep2 == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_tv_step2");
        } else if (tvStep3 == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_tv_step3");
        } else if (gifImageView == null) {
            throw new IllegalStateException("布局里没有 id jm_alive_ui_id_alive_gif_image_view");
        }

        // Sets the title text, then raises the window brightness for the camera preview.
        tvTitle.setText("活体检测");
        // 调高屏幕亮度
        WindowUtils.setWindowBrightness(this, true);
    }

    /**
     * Plays the voice prompt for the action at index, chosen by its code. An empty or null list,
     * an index past the end, or an unknown code plays nothing.
     */
    private void playSounds(int index) {
        if (mActions == null || mActions.isEmpty() || index >= mActions.size()) {
            return;
        }
        String actionCode = mActions.get(index).getCode();
        switch (actionCode) {
            case ACTION_BLINK_EYES:
                MediaPlayerUtils.getInstance().play(this, "online_blink_eyes.mp3");
                break;
            case ACTION_TURN_HEAD_TO_UP:
                MediaPlayerUtils.getInstance().play(this, "online_turn_head_to_up.mp3");
                break;
            case ACTION_TURN_HEAD_TO_DOWN:
                MediaPlayerUtils.getInstance().play(this, "online_turn_head_to_down.mp3");
                break;
            case ACTION_OPEN_MOUTH:
                MediaPlayerUtils.getInstance().play(this, "online_open_mouth.mp3");
                break;
            case ACTION_SHAKE_HEAD:
                MediaPlayerUtils.getInstance().play(this, "online_shake_head.mp3");
                break;
            default:
                break;
        }
    }

    /**
     * Returns the steps to their starting state. Only step 1 is numbered and focused, and all
     * three are hidden until showIndicator reveals them. The animation view is set to the default
     * image but stays invisible until updateGif shows it.
     */
    private void resetIndicator() {
        if (tvStep1 == null || tvStep2 == null || tvStep3 == null || gifImageView == null) {
            return;
        }
        tvStep1.setText("1");
        tvStep2.setText("");
        tvStep3.setText("");
        setTextViewFocus(tvStep1, true);
        setTextViewFocus(tvStep2, false);
        setTextViewFocus(tvStep3, false);
        tvStep1.setVisibility(View.GONE);
        tvStep2.setVisibility(View.GONE);
        tvStep3.setVisibility(View.GONE);
        gifImageView.setOriginImageResource(R.mipmap.jm_alive_ui_online_alive_default);
        gifImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Puts the screen back to the start of a run: it shows and restarts the countdown, resets the
     * indicator, empties the action list and clears the ring.
     */
    private void resetViewState() {
        if (pvCountTime == null || mActions == null || circleRingBgView == null) {
            return;
        }
        // While the alert dialog is up, nothing is reset, so a resume with the dialog open keeps
        // the failed state on screen.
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
     * Sets the focused or unfocused circle background.
     */
    private void setTextViewFocus(TextView textView, boolean focus) {
        Drawable drawable;
        // From API 21 the getDrawable overload with a theme argument is used, with a null theme;
        // older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = focus ? getResources().getDrawable(R.drawable.jm_alive_ui_circle_tv_focus, null) :
                    getResources().getDrawable(R.drawable.jm_alive_ui_circle_tv_un_focus, null);
        } else {
            drawable = focus ? getResources().getDrawable(R.drawable.jm_alive_ui_circle_tv_focus) :
                    getResources().getDrawable(R.drawable.jm_alive_ui_circle_tv_un_focus);
        }
        textView.setBackground(drawable);
    }

    /**
     * Shows at most one dialog at a time and none once the activity is finishing. A second failure
     * while a dialog is up is ignored.
     */
    private void showAlertDialog(String title, String message) {
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        alertDialog = new MyAlertDialog(this, title, message);
        alertDialog.show();
        // Cancel dismisses the dialog, closes the screen and reports failure to the listener with
        // the dialog title as the reason.
        alertDialog.setCancelClickListener(v -> {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            finish();
            if (AliveUiEngine.getInstance().getAliveDetectedResultListener() != null) {
                AliveUiEngine.getInstance().getAliveDetectedResultListener().fail(title);
            }
        });
        // Confirm retries on the same screen.
        alertDialog.setConfirmClickListener(v -> {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            // The dismiss above must come first: resetViewState returns early while the dialog
            // still reports showing.
            resetViewState();
            AliveManager.getInstance().tryAgain(authToken);
        });
    }

    /**
     * Shows one circle per received action. A size of 1, 2 or 3 reveals that many circles; any
     * other size, or a null list, leaves all of them hidden.
     */
    private void showIndicator() {
        if (tvStep1 == null || tvStep2 == null || tvStep3 == null) {
            return;
        }
        switch (mActions != null ? mActions.size() : 0) {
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
                break;
        }
    }

    /**
     * Shows the countdown and runs it from angle 0 for the configured timeout.
     */
    private void startCountDownAnimation() {
        if (pvCountTime == null) {
            return;
        }
        pvCountTime.setVisibility(View.VISIBLE);
        pvCountTime.setStartAngle(0);
        // The timeout is in seconds and the view takes milliseconds, so 30 becomes 30000.
        pvCountTime.setCountTime(mTimeout * 1000);
        pvCountTime.startCountTimeAnimation();
    }

    /**
     * Clears the indicator and the action list, then starts the scan animation.
     */
    private void startDetectAnimation() {
        if (mActions == null || circleScanView == null) {
            return;
        }
        resetIndicator();
        mActions.clear();
        circleScanView.startDetectAnim();
    }

    private void stopDetectAnimation() {
        if (circleScanView == null) {
            return;
        }
        circleScanView.stopDetectAnim();
    }

    /**
     * Shows the message of the action at index. An out-of-range index or an empty list leaves the
     * current tip unchanged.
     */
    private void updateActionTip(int index) {
        if (tvDetectTips == null) {
            return;
        }
        if (mActions == null || mActions.isEmpty() || index >= mActions.size()) {
            return;
        }
        tvDetectTips.setText(mActions.get(index).getMessage());
    }

    /**
     * Makes the animation view visible and picks its image from the action code in two steps: code
     * to index, then index to resource.
     */
    private void updateGif(int index) {
        if (gifImageView == null || mActions == null || mActions.isEmpty() || index >= mActions.size()) {
            return;
        }
        gifImageView.setVisibility(View.VISIBLE);
        String actionCode = mActions.get(index).getCode();
        // An unknown code leaves gifIndex at -1, so the view becomes visible but keeps whatever
        // image it already had.
        int gifIndex = -1;
        switch (actionCode) {
            case ACTION_BLINK_EYES:
                gifIndex = 0;
                break;
            case ACTION_TURN_HEAD_TO_UP:
                gifIndex = 1;
                break;
            case ACTION_TURN_HEAD_TO_DOWN:
                gifIndex = 2;
                break;
            case ACTION_OPEN_MOUTH:
                gifIndex = 3;
                break;
            case ACTION_SHAKE_HEAD:
                gifIndex = 4;
                break;
            default:
                break;
        }
        switch (gifIndex) {
            case 0:
                gifImageView.setImageResource(R.mipmap.jm_alive_ui_online_blink_eyes);
                break;
            case 1:
                gifImageView.setImageResource(R.mipmap.jm_alive_ui_online_turn_head_to_up);
                break;
            case 2:
                gifImageView.setImageResource(R.mipmap.jm_alive_ui_online_turn_head_to_down);
                break;
            case 3:
                gifImageView.setImageResource(R.mipmap.jm_alive_ui_online_open_mouth);
                break;
            case 4:
                gifImageView.setImageResource(R.mipmap.jm_alive_ui_online_shake_head);
                break;
            default:
                break;
        }
    }

    /**
     * Advances the focused steps for the action at index. Earlier steps stay focused as the
     * sequence moves on.
     */
    private void updateIndicator(int index) {
        if (tvStep1 == null || tvStep2 == null || tvStep3 == null || gifImageView == null) {
            return;
        }
        // Index 0 needs nothing because resetIndicator already numbered and focused step 1. Index
        // 1 numbers and focuses step 2. Index 2 does the same for steps 2 and 3. Larger indexes
        // change nothing.
        switch (index) {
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
                break;
        }
    }

    private void updateIndicatorGifTipSound(int index) {
        // 灯-->滚动动画-->文字-->播音
        updateIndicator(index);
        updateGif(index);
        updateActionTip(index);
        // Sound is checked per action, so muting mid-sequence silences only the remaining prompts.
        if (isOpenSound) {
            playSounds(index);
        }
    }

    /**
     * Opens the failure dialog and stops the countdown.
     */
    private void videoDetectFail(String title, String message) {
        if (pvCountTime == null) {
            return;
        }
        // If a dialog is already showing, this one is skipped, but the countdown is still
        // cancelled below.
        showAlertDialog(title, message);
        if (pvCountTime.isRunning()) {
            // 直接停掉倒计时
            pvCountTime.cancelCountTimeAnimation();
        }
    }

    @Override
    public void onBackPressed() {
        // The cancel is reported after the default back handling, tagged as the back key.
        super.onBackPressed();
        cancel("detected_key_back");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initListener and initData dereference the views that initView looks up
        // and checks.
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the configuration built in initData, the engine's state, all pending MyHandler
        // messages and the countdown animation.
        configuration.release();
        AliveUiEngine.getInstance().release();
        MyHandler.removeAll();
        if (pvCountTime != null) {
            pvCountTime.cancelCountTimeAnimation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume, including the first one right after onCreate, marks the screen visible,
        // resets the views and calls tryAgain with the Intent's token.
        isVisible = true;
        resetViewState();
        AliveManager.getInstance().tryAgain(authToken);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }

    /**
     * Picks a preview size for the surface's current size, applies it to the camera, and resizes
     * the surface to match the preview's aspect ratio. The chosen size is returned to the caller.
     */
    @Override
    public Camera.Size setCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        int width = surfaceViewPreview.getWidth();
        int height = surfaceViewPreview.getHeight();
        // CameraHelper chooses from the camera's supported preview sizes, measured against the
        // surface's width and height at this moment.
        Camera.Size previewSize = CameraHelper.getOptimalSize(previewSizes, width, height);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        Log.e(TAG, "previewSize.width: " + previewSize.width + " height: " + previewSize.height);
        camera.setParameters(parameters);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceViewPreview.getLayoutParams();
        // ra ends up as the short side over the long side of the preview size. Both 1280x720 and
        // 720x1280 give 720/1280 = 0.5625.
        float ra = (float) previewSize.height / previewSize.width;
        if (previewSize.width < previewSize.height) {
            ra = (float) previewSize.width / previewSize.height;
        }
        if (ra > 1.0) {
            layoutParams.height = height;
            layoutParams.width = (int) (height * ra);
        } else {
            // The surface keeps its full width and its height is stretched to the preview ratio. A
            // 1080-wide surface with ra 0.5625 becomes 1080 by 1080/0.5625 = 1920.
            layoutParams.width = width;
            layoutParams.height = (int) (width / ra);
        }
        // For a portrait preview size, the values set above are replaced: the width becomes
        // width/ra and the height becomes the old width. For example, 1080 and 0.5625 give 1920 by
        // 1080.
        if (previewSize.width < previewSize.height) {
            layoutParams.width = (int) (width / ra);
            layoutParams.height = width;
        }
        // The new layout params take effect on the next layout pass.
        surfaceViewPreview.setLayoutParams(layoutParams);
        return previewSize;
    }

}
