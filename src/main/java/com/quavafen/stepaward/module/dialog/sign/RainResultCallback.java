/*
 * Routes a RedpacketResultDialog after its red-envelope rain request. When rain is available, a
 * new user is sent to the rain packet screen while the dialog stays open with its content hidden,
 * and any other user gets the wallpaper launcher and the dialog closes. No rain, or a failed
 * request, just closes the dialog.
 */
package com.quavafen.stepaward.module.dialog.sign;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.quavafen.stepaward.business.net.CommonServerError;
import com.quavafen.stepaward.business.net.bean.NetworkResultHelper;
import com.quavafen.stepaward.module.redpacket_rain.model.bean.RespRain;
import com.quavafen.stepaward.module.wallpaper.WallpaperLauncher;

class RainResultCallback implements NetworkResultHelper<RespRain> {
    final RedpacketResultDialog dialog;

    @Override
    public void onSuccess(RespRain resultBean) {
        handleRainResult(resultBean);
    }

    public void handleRainResult(RespRain rainBean) {

        if (rainBean.isHaveRedEnvelopeRain()) {
            if (rainBean.isNewUser()) {
                dialog.findViewById(android.R.id.content).setVisibility(View.GONE);
                // Started for a result on the dialog's host activity; this branch does not dismiss
                // the dialog.
                ARouter.getInstance().build("/rain/packet").navigation(dialog.hostActivity, 123);
            } else {
                WallpaperLauncher.launch(dialog.hostActivity);
                dialog.dismiss();
            }
        } else {
            dialog.dismiss();
        }
    }

    @Override
    public void onFail(CommonServerError ex) {
        dialog.dismiss();
    }

    RainResultCallback(RedpacketResultDialog dialog) {
        this.dialog = dialog;

    }
}
