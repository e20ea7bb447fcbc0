/*
 * showResult stores the values and calls show, and onStart then renders them, so the values must
 * be set before the dialog first starts. onStart registers the dialog with the default EventBus
 * and onStop unregisters it, which keeps registration tied to the visible period. The continue
 * button goes through handleContinue, which uses SignInRepository to choose between navigating and
 * asking for the rain. The rain answer is handed to RainResultCallback, which uses hostActivity
 * and can hide or dismiss this dialog.
 */
package com.quavafen.stepaward.module.dialog.sign;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavafen.stepaward.R;
import com.xmiles.sceneadsdk.core.JumpHelper;
import com.xmiles.sceneadsdk.view.BaseDialog;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.ImmersiveUtils;
import unnamed.RainReceiveEvent;

/**
 * Shows the reward, its cash equivalent and the balance after a red packet or sign-in. Continuing
 * either jumps to the given module or routes on the red-envelope rain.
 */
public class RedpacketResultDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Package-private so RainResultCallback can use it as the host for routing and the wallpaper
     * launch.
     */
    Activity hostActivity;
    private TextView rewardText;
    private TextView exchangeText;
    private TextView remainMoneyText;
    private TextView withdrawLimitText;

    private String rewardCoin;

    private String balance;

    /**
     * Values at or below 0 (callers pass -1 when the server sends none) display as withdrawable
     * today.
     */
    private double withdrawLimit;
    private SignInResultBean.JumpModule jumpModule;

    public RedpacketResultDialog(Activity context) {
        super(context, R.style.SceneDialogFullScreen, R.layout.sign_in_redpacket_result_dialog_layout);

        hostActivity = context;
        setCancelable(false);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_redpacket_result_dialog_layout);

        // 铜板数量
        rewardText = findViewById(R.id.reward_tv);
        exchangeText = findViewById(R.id.tv_exchange);
        withdrawLimitText = findViewById(R.id.tv_withdraw_limit);
        // 金额字体
        try {
            Typeface fontFace = Typeface.createFromAsset(getContext().getAssets(), "font/DIN Alternate Bold.ttf");
            rewardText.setTypeface(fontFace);
        } catch (Exception e) {
        }

        // 全屏
        applyFullScreen();

        ImmersiveUtils.apply(getWindow());

        remainMoneyText = findViewById(R.id.remain_money_tv);

        View continueAction = findViewById(R.id.continue_btn);
        continueAction.setOnClickListener(this);
    }

    private void applyFullScreen() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    public void showResult(String balance, String rewardCoin, double withdrawLimit, SignInResultBean.JumpModule jumpModule) {
        this.balance = balance;
        this.rewardCoin = rewardCoin;
        this.withdrawLimit = withdrawLimit;
        this.jumpModule = jumpModule;
        super.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        rewardText.setText(rewardCoin);
        // For example, 1.5 shows "再赚1.50元可提现" and makes the view visible. The else branch sets its
        // text without changing visibility.
        if (withdrawLimit > 0) {
            withdrawLimitText.setText(String.format(Locale.CHINA,"再赚%.2f元可提现", withdrawLimit));
            withdrawLimitText.setVisibility(View.VISIBLE);
        } else {
            withdrawLimitText.setText("今日可提现");
        }
        // Integer.valueOf throws NumberFormatException if rewardCoin is not an integer string.
        int reward = Integer.valueOf(rewardCoin);
        // The conversion is 10000 coins per yuan: 2500 shows "(≈0.25元)". Below 100 coins the fixed
        // "(≈0.01元)" is shown, so 50 coins (which would be 0.005) still reads 0.01.
        if (reward >= 100) {
            exchangeText.setText(String.format(Locale.CHINA,"(≈%.2f元)", reward*1.0f/10000));
        } else {
            exchangeText.setText("(≈0.01元)");
        }

        remainMoneyText.setText(String.format("现金豆余额:%s", balance));

        // Receives RainReceiveEvent while the dialog is shown, which jumps to the module and
        // dismisses.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the register in onStart, so a dialog started again after a stop registers
        // anew without double registration.
        EventBus.getDefault().unregister(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.continue_btn) {
            handleContinue();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void handleContinue() {
        SignInRepository repository = new SignInRepository(getContext());
        // Jumps only when the repository allows it and a module was given, and the jump is
        // recorded first, then the dialog closes. Anything else asks for the red-envelope rain,
        // and RainResultCallback routes on the answer.
        if (repository.canJumpModule() && jumpModule != null) {
            repository.recordModuleJump();
            jumpToModule();
            dismiss();
        } else {
            repository.requestRain(new RainResultCallback(this));
        }
    }

    private void jumpToModule() {
        // Does nothing when no module was given or its URL is empty. Callers still dismiss
        // afterwards.
        if (jumpModule != null && !TextUtils.isEmpty(jumpModule.getJumpUrl())) {
            // Jump type 2 opens the URL through JumpHelper; any other value is treated as an
            // ARouter route URI.
            if (jumpModule.getJumpType() == 2) {
                JumpHelper.launch(getContext(), jumpModule.getJumpUrl());
            } else {
                ARouter.getInstance().build(Uri.parse(jumpModule.getJumpUrl())).navigation();
            }
        }
    }

    @Subscribe
    public void onRainReceiveEvent(RainReceiveEvent event) {
        jumpToModule();
        dismiss();
    }

}
