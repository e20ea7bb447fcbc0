/*
 * A full-screen, non-cancelable dialog that shows a reward amount and starts a rewarded ad when
 * the red packet view is tapped, or by itself two seconds after creation. showWithReward stores
 * the amount, ad id and listener before calling show, so onCreate can read them. When the ad
 * reports its reward finished, the dialog asks SignInRepository for the sign-in award, hides its
 * own content and opens RedpacketResultDialog. Dismissing that result dialog dismisses this one,
 * and every dismiss reports dismissResult to the listener.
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
import android.widget.TextView;
import android.widget.Toast;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavafen.stepaward.R;
import com.xmiles.sceneadsdk.core.AdLoader;
import com.xmiles.sceneadsdk.net.NetCallback;
import com.xmiles.sceneadsdk.view.BaseDialog;

import unnamed.AdPreloader;
import unnamed.ImmersiveUtils;
import unnamed.SimpleAdListener;
import unnamed.ThreadUtils;
import unnamed.ToastUtils;

public class AdvanceRedPacketDialog extends BaseDialog implements View.OnClickListener {

    private View closeBtn;
    /**
     * Set while an ad load is pending, so repeated taps (real or automatic) start only one load.
     * It is cleared when the ad is shown or fails.
     */
    private boolean requesting;

    private int rewardMoney;
    /**
     * Default id, replaced by showWithReward before show, so the preload in onCreate and
     * requestRewardAd both use the caller's id.
     */
    private String adId = "641";
    private AdvanceDismissListener dismissListener;
    /**
     * Stays -1 unless the sign-in award request succeeds, which sets it to 1.
     */
    private int dismissResult = -1;

    /**
     * Kept in a field so the same Runnable instance can be removed from the UI queue in onClick
     * and dismiss.
     */
    private Runnable autoClickTask = () -> autoClickLottie();

    public AdvanceRedPacketDialog(Context context) {
        super(context, R.style.SceneDialogFullScreen, -1);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.sign_in_advance_redpacket_dialog_layout, null));

        // 红包图标
        View lottie = findViewById(R.id.lottie_view);
        lottie.setOnClickListener(this);

        // 铜板数量
        TextView moneyTv = findViewById(R.id.reward_money);
        // onCreate runs once per dialog instance on the first show, so a later showWithReward on
        // the same dialog does not refresh this text.
        moneyTv.setText(rewardMoney + "");

        // 金额字体
        try {
            // If the font cannot be loaded, the exception is swallowed and the text keeps its
            // default typeface.
            Typeface fontFace = Typeface.createFromAsset(getContext().getAssets(), "font/DIN Alternate Bold.ttf");
            moneyTv.setTypeface(fontFace);
        } catch (Exception e) {
        }

        // 全屏
        applyFullScreen();

        ImmersiveUtils.apply(getWindow());

        closeBtn = findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(this);

        // 2秒后自动点击红包
        ThreadUtils.runInUIThreadDelayed(autoClickTask, 2000L);
        // Preloads the same ad id that requestRewardAd later loads.
        AdPreloader.getInstance().preload(activity, adId);
    }

    private void autoClickLottie() {
        View lottie = findViewById(R.id.lottie_view);
        // performClick goes through onClick, so the automatic tap obeys the same requesting guard
        // as a real one.
        lottie.performClick();
    }

    public void showWithReward(int money, String adId, AdvanceDismissListener listener) {
        rewardMoney = money;
        this.adId = adId;
        dismissListener = listener;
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
        // Currently reached only from onAdFailed, so the close button appears only after an ad
        // fails to load.
        closeBtn.post(this::animateCloseButtonIn);
    }

    private void animateCloseButtonIn() {
        // Fades the button from 30% to full opacity over 300 ms.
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
                // Removing the pending auto-tap stops it from starting a second request later, for
                // example after a failed load clears requesting.
                ThreadUtils.removeFromUIThread(autoClickTask);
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
                // true, so further taps do nothing.
                if (isActivityFinishing()) {
                    return;
                }
                adLoader.show();
                requesting = false;
            }

            @Override
            public void onAdFailed(String reason) {
                requesting = false;
                ToastUtils.makeText(getContext(), "奖励还未准备好，请稍后重试", Toast.LENGTH_SHORT).show();
                showCloseButtonDelayed();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }

            @Override
            public void onRewardFinish() {
                requestSignInAward();
            }

            @Override
            public void onVideoFinish() {

            }
        });
        adLoader.load();
    }

    @Override
    public void dismiss() {
        // Removing the task here keeps a pending auto-tap from looking up views and starting an ad
        // after the dialog is gone.
        super.dismiss();
        if (autoClickTask != null) {
            ThreadUtils.removeFromUIThread(autoClickTask);
        }
        if (dismissListener != null) {
            dismissListener.onDismiss(dismissResult);
        }
    }

    protected void requestSignInAward() {
        new SignInRepository(getContext()).requestSignIn(1, new NetCallback<SignInResultBean>() {
            @Override
            public void onSuccess(SignInResultBean bean) {
                // The dialog stays shown but empty underneath the result dialog. It is only
                // dismissed when the result dialog closes, so the listener then receives result 1.
                getContentRootView().setVisibility(View.GONE);
                dismissResult = 1;
                RedpacketResultDialog resultDialog = new RedpacketResultDialog(activity);
                resultDialog.setOnDismissListener((dialog) -> closeOnDismiss(dialog));
                // A missing withdraw limit becomes -1. RedpacketResultDialog treats any value at
                // or below 0 as withdrawable today.
                resultDialog.showResult("" + bean.getCoin(), "" + bean.getSignInAwardCoin(), (bean.getWithdrawLimit() == null ? -1 : bean.getWithdrawLimit().doubleValue()), bean.getJumpModule());
            }

            private void closeOnDismiss(DialogInterface dlg) {
                dismiss();
            }

            @Override
            public void onFail(String reason) {
                // On failure the server reason is toasted and the dialog closes with result -1.
                ToastUtils.makeText(getContext(), reason, Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });
    }

    /**
     * Receives 1 after a successful award, otherwise -1, each time the dialog is dismissed.
     */
    public interface AdvanceDismissListener {
        void onDismiss(int result);
    }
}
