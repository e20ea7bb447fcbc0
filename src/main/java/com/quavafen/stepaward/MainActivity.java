package com.quavafen.stepaward;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.quavafen.stepaward.module.dialog.sign.AdvanceRedPacketDialog;
import com.quavafen.stepaward.module.dialog.sign.RedPacketDialog;

/**
 * Launcher: shows the sign-in red packet, and a red packet once the sign-in packet has reported.
 */
public class MainActivity extends Activity {

    private static final String AD_ID = "641";
    private static final int REWARD_MONEY = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ARouter.init(getApplication());
        new AdvanceRedPacketDialog(this).showWithReward(REWARD_MONEY, AD_ID,
                result -> new RedPacketDialog(this).showWithReward(1, REWARD_MONEY, AD_ID, null));
    }
}
