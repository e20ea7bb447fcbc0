/*
 * A full-screen, non-cancelable dialog that plays a red packet animation and shows either a cash
 * amount or a coin title, depending on the reward type. Tapping the animation loads and shows a
 * rewarded ad. When the reward finishes, the dialog claims the red packet reward, hides its
 * content and opens RedpacketResultDialog, whose dismissal closes this dialog. A background Timer
 * reveals the close button after three one-second ticks. showWithReward stores the type, amount,
 * ad id and listener before show so onCreate can read them, and dismiss reports the result code to
 * the listener.
 */
package com.quavafen.stepaward.module.dialog.sign;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavafen.stepaward.R;
import com.xmiles.sceneadsdk.core.AdLoader;
import com.xmiles.sceneadsdk.net.NetCallback;
import com.xmiles.sceneadsdk.view.BaseDialog;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.ImmersiveUtils;
import unnamed.SimpleAdListener;
import unnamed.ToastUtils;

public class RedPacketDialog extends BaseDialog implements View.OnClickListener {

    private View closeBtn;
    private Timer countdownTimer;
    /**
     * Decremented on the Timer thread: it goes 3, 2, 1, 0 on ticks at about 1 s, 2 s and 3 s, so
     * the close button appears after roughly three seconds.
     */
    private int countdown = 3;
    /**
     * Prevents a second ad load while one is pending. It is cleared when the ad is shown or fails.
     */
    private boolean requesting;

    private int rewardType;
    private int rewardMoney;
    private LinearLayout moneyTitleLayout;
    private TextView coinTitleView;
    private String adId = "641";
    private RedPacketDismissListener dismissListener;
    /**
     * Stays -1 unless the reward claim succeeds, which sets it to 1.
     */
    private int dismissResult = -1;

    public RedPacketDialog(Context context) {
        super(context, R.style.SceneDialogFullScreen, -1);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.sign_in_redpacket_dialog_layout, null));

        // 红包图标
        LottieAnimationView lottieAnimationView = findViewById(R.id.lottie_view);
        lottieAnimationView.setImageAssetsFolder("get_reward/images");
        lottieAnimationView.setAnimation("get_reward/data.json");
        lottieAnimationView.playAnimation();
        lottieAnimationView.setOnClickListener(this);

        // 铜板数量
        TextView moneyTv = findViewById(R.id.reward_money);
        moneyTitleLayout = findViewById(R.id.ll_money_title);
        coinTitleView = findViewById(R.id.tv_coin_title);
        // For type 3 the money row is hidden and reward_money is never filled in. Any other type
        // shows rewardMoney.
        if (rewardType == 3) {
            moneyTitleLayout.setVisibility(View.GONE);
            coinTitleView.setVisibility(View.VISIBLE);
        } else {
            moneyTv.setText(rewardMoney + "");
            moneyTitleLayout.setVisibility(View.VISIBLE);
            coinTitleView.setVisibility(View.GONE);
        }

        // 金额字体
        try {
            Typeface fontFace = Typeface.createFromAsset(getContext().getAssets(), "font/DIN Alternate Bold.ttf");
            moneyTv.setTypeface(fontFace);
        } catch (Exception e) {
        }

        // 全屏
        applyFullScreen();

        ImmersiveUtils.apply(getWindow());

        // 延时出现关闭按钮
        closeBtn = findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(this);

        countdownTimer = new Timer();
        // The first tick runs after 1000 ms and then every 1000 ms. When countdown reaches 0, the
        // timer posts the button reveal and cancels itself, so no further ticks run.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdown -= 1;
                if (countdown <= 0) {
                    showCloseButtonDelayed();
                    countdownTimer.cancel();
                }
            }
        }, 1000, 1000);
    }

    public void showWithReward(int type, int money, String adId, RedPacketDismissListener dismissListener) {
        rewardType = type;
        rewardMoney = money;
        this.adId = adId;
        this.dismissListener = dismissListener;
        super.show();
    }

    private void applyFullScreen() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void showCloseButtonDelayed() {
        // Needed because the Timer calls this on a background thread, and post moves the view
        // changes onto the UI thread.
        closeBtn.post(this::animateCloseButtonIn);
    }

    private void animateCloseButtonIn() {
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(300);
        closeBtn.setAnimation(animation);
        closeBtn.setVisibility(View.VISIBLE);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.lottie_view) {
            if (!requesting) {
                requesting = true;
                requestRewardAd();
            }
        } else if (vId == R.id.close_btn) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void requestRewardAd() {
        AdLoader adLoader = new AdLoader(activity, adId);
        adLoader.setAdListener(new SimpleAdListener() {


            @Override
            public void onAdLoaded() {
                // If the host activity is finishing, the ad is not shown and requesting stays
                // true, so later taps are ignored.
                if (isActivityFinishing()) {
                    return;
                }
                adLoader.show();
                requesting = false;
            }

            @Override
            public void onAdFailed(String reason) {
                // Clearing the flag lets the user tap the animation again. The close button still
                // depends only on the countdown.
                requesting = false;
                ToastUtils.makeText(getContext(), "奖励还未准备好，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }

            @Override
            public void onRewardFinish() {
                // Claims the reward for the same rewardType the dialog was shown with.
                requestRedPacketReward();
            }

            @Override
            public void onVideoFinish() {

            }
        });
        adLoader.load();
    }

    /**
     * Receives 1 after a successful reward claim, otherwise -1, each time the dialog is dismissed.
     */
    public interface RedPacketDismissListener {
        void onDismiss(int result);
    }


    @Override
    public void dismiss() {
        // Cancelling the timer keeps a late tick from touching the button after dismissal. The
        // listener is called on every dismiss, including the one triggered by the result dialog
        // closing.
        super.dismiss();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (dismissListener != null) {
            dismissListener.onDismiss(dismissResult);
        }
    }

    protected void requestRedPacketReward() {
        new SignInRepository(getContext()).receiveRedPacketReward(rewardType, new NetCallback<RedPacketRewardBean>() {
            @Override
            public void onSuccess(RedPacketRewardBean bean) {
                dismissResult = 1;
                // Keeps this dialog open but empty underneath the result dialog, so the listener's
                // result 1 arrives only when that dialog closes.
                getContentRootView().setVisibility(View.GONE);
                RedpacketResultDialog resultDialog = new RedpacketResultDialog(activity);
                resultDialog.setOnDismissListener((dialog) -> closeOnDismiss(dialog));
                // No jump module is passed, so the result dialog's continue button always routes
                // on the red-envelope rain.
                resultDialog.showResult("" + bean.getCoin(), "" + bean.getAwardCoin(), (bean.getWithdrawLimit() == null ? -1 : bean.getWithdrawLimit().doubleValue()), null);
            }

            private void closeOnDismiss(DialogInterface dlg) {
                dismiss();
            }

            @Override
            public void onFail(String reason) {
                // The dialog stays open with result -1. requesting was already cleared in
                // onAdLoaded, so a new tap can start another ad.
                ToastUtils.makeText(getContext(), reason, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
