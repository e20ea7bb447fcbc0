/*
 * Drives the sign-in, red-packet and result dialogs under Robolectric against AppServerStub, which
 * listens on the port taken from server_url. The tests check displayed amounts, toasts, reports
 * and where continuing leads. Tests that reach the network call startServer first, and it replaces
 * any running server, so rain and newUser can change within a single test. Answers arrive on a
 * background thread and are posted to the main looper, so waitFor idles that looper while it
 * polls.
 */
package com.quavafen.stepaward.module.dialog.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.quavafen.stepaward.MainActivity;
import com.quavafen.stepaward.R;
import com.quavafen.stepaward.server.AppServerStub;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.RainReceiveEvent;

/**
 * The sign-in dialogs against the server stand-in: sign-in award 500, red-packet awards 300, 600
 * and 2000 for types 1 to 3, withdraw threshold 1 yuan.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInDialogsTest {

    /**
     * Host activity for every dialog; its shadow records the intents the dialogs start.
     */
    private Activity activity;
    /**
     * Null until startServer runs; tearDown stops it so the next server can bind the same port.
     */
    private AppServerStub server;
    /**
     * One-element array so the callback lambdas can write to it; it stays 0 until a packet
     * reports, then holds 1 for a claim or -1 for a refusal or close, as the assertions expect.
     */
    private final int[] reported = {0};

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs can be shown on
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The router builds its intents on this application; without init it has no context to
        // start them from.
        ARouter.init(activity.getApplication());
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private void startServer(boolean rain, boolean newUser) throws Exception {
        // Stops the previous server first, because the new one binds the same port.
        tearDown();
        // The repository prefixes every request with server_url, so the server must listen on that
        // URL's port.
        int port = URI.create(activity.getString(R.string.server_url)).getPort();
        // The jump module is null, so sign-in answers carry none and continuing falls back to the
        // rain request.
        server = new AppServerStub(port, 500, new int[]{300, 600, 2000}, 1.0, null, rain, newUser);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 seconds. Each round idles the main looper so that
        // callbacks posted there by the request thread run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static RedpacketResultDialog awaitResult() throws InterruptedException {
        // The result dialog appears only after the asynchronous claim has answered.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RedpacketResultDialog);
        return (RedpacketResultDialog) ShadowDialog.getLatestDialog();
    }

    private AdvanceRedPacketDialog showSignInPacket(String adId) {
        AdvanceRedPacketDialog packet = new AdvanceRedPacketDialog(activity);
        // 888 is only the amount displayed on the packet; the credited award comes from the
        // server.
        packet.showWithReward(888, adId, result -> reported[0] = result);
        return packet;
    }

    private RedpacketResultDialog showResult(String jumpModuleJson) {
        RedpacketResultDialog dialog = new RedpacketResultDialog(activity);
        // Balance 12000 and award 2500 as text, withdraw limit 1.5 yuan. Gson reads the lenient
        // JSON the tests pass, with unquoted keys and single quotes, and returns null for null,
        // which gives no jump module.
        dialog.showResult("12000", "2500", 1.5, new Gson().fromJson(jumpModuleJson, SignInResultBean.JumpModule.class));
        return dialog;
    }

    @Test
    public void startShowsSignInPacketThenRedPacket() throws Exception {
        startServer(false, false);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The sign-in packet is shown directly from onCreate.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdvanceRedPacketDialog);

        // Two seconds of idling let the packet open itself without a tap, as the next test also
        // expects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitResult().findViewById(R.id.continue_btn).performClick();

        // The red packet appears only after the sign-in packet has reported.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RedPacketDialog);
        // MainActivity passes its 1000 as the displayed amount.
        assertEquals("1000", text(ShadowDialog.getLatestDialog(), R.id.reward_money));
    }

    @Test
    public void signInPacketTapsItselfAndClaimsTheAward() throws Exception {
        startServer(false, false);
        AdvanceRedPacketDialog packet = showSignInPacket("641");
        assertEquals("888", text(packet, R.id.reward_money));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RedpacketResultDialog result = awaitResult();
        // A sign-in award of 500 on a new server's empty account gives a balance of 500.
        assertEquals("500", text(result, R.id.reward_tv));
        assertEquals("现金豆余额:500", text(result, R.id.remain_money_tv));
        // The server computes the limit as 1.0 - 500 / 10000.0 = 0.95 yuan.
        assertEquals("再赚0.95元可提现", text(result, R.id.tv_withdraw_limit));

        result.findViewById(R.id.continue_btn).performClick();
        waitFor(() -> !packet.isShowing());
        assertEquals(1, reported[0]);
    }

    @Test
    public void secondSignInTheSameDayToastsTheReasonAndReportsFailure() throws Exception {
        startServer(false, false);
        // The first claim of the day succeeds; awaitResult makes sure its answer has arrived
        // before the second try.
        showSignInPacket("641").findViewById(R.id.lottie_view).performClick();
        awaitResult();

        AdvanceRedPacketDialog again = showSignInPacket("641");
        again.findViewById(R.id.lottie_view).performClick();
        waitFor(() -> !again.isShowing());
        // The same-day claim is refused with status 400, and its body, passed on as the failure
        // reason, is what gets toasted.
        assertEquals("今日已签到，明天再来吧", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, reported[0]);
    }

    @Test
    public void failedAdLoadToastsAndShowsTheCloseButton() throws Exception {
        // An empty ad id makes the ad load fail, so no server is needed.
        AdvanceRedPacketDialog packet = showSignInPacket("");
        View close = packet.findViewById(R.id.close_btn);
        // The close button stays hidden until the ad attempt fails.
        assertEquals(View.INVISIBLE, close.getVisibility());

        packet.findViewById(R.id.lottie_view).performClick();
        // Runs anything the click posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("奖励还未准备好，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        assertEquals(-1, reported[0]);
    }

    @Test
    public void redPacketClaimsTheAwardOfItsType() throws Exception {
        startServer(false, false);
        RedPacketDialog packet = new RedPacketDialog(activity);
        // Type 2 maps to the second server award, 600.
        packet.showWithReward(2, 600, "641", result -> reported[0] = result);
        assertEquals("600", text(packet, R.id.reward_money));

        packet.findViewById(R.id.lottie_view).performClick();
        RedpacketResultDialog result = awaitResult();
        assertEquals("600", text(result, R.id.reward_tv));
        result.findViewById(R.id.continue_btn).performClick();
        waitFor(() -> !packet.isShowing());
        assertEquals(1, reported[0]);
    }

    @Test
    public void coinPacketShowsItsTitleAndTheCloseButtonAfterTheCountdown() throws Exception {
        RedPacketDialog packet = new RedPacketDialog(activity);
        packet.showWithReward(3, 2000, "641", result -> reported[0] = result);
        // Type 3 is the coin packet: the coin title is shown and the money title hidden.
        assertEquals(View.VISIBLE, packet.findViewById(R.id.tv_coin_title).getVisibility());
        assertEquals(View.GONE, packet.findViewById(R.id.ll_money_title).getVisibility());

        View close = packet.findViewById(R.id.close_btn);
        // The close button must still be hidden after this pause and appear later while waitFor
        // keeps polling.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, close.getVisibility());
        waitFor(() -> close.getVisibility() == View.VISIBLE);
        close.performClick();
        // Closing without claiming reports -1.
        assertEquals(-1, reported[0]);
    }

    @Test
    public void failedRedPacketClaimToastsTheReason() throws Exception {
        startServer(false, false);
        RedPacketDialog packet = new RedPacketDialog(activity);
        // Type 4 lies outside the server's three types, so the claim is refused.
        packet.showWithReward(4, 100, "641", result -> reported[0] = result);
        packet.findViewById(R.id.lottie_view).performClick();
        // The test waits for the toast because the refusal arrives from the request thread.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未知的红包类型: 4", ShadowToast.getTextOfLatestToast());
        // A refused red-packet claim leaves the packet open, unlike the refused sign-in above.
        assertTrue(packet.isShowing());
    }

    @Test
    public void resultShowsRewardCashEquivalentAndWithdrawLimit() {
        RedpacketResultDialog dialog = showResult(null);
        assertEquals("2500", text(dialog, R.id.reward_tv));
        // 2500 coins at 10000 per yuan is 0.25 yuan.
        assertEquals("(≈0.25元)", text(dialog, R.id.tv_exchange));
        // The 1.5 limit is shown with two decimals.
        assertEquals("再赚1.50元可提现", text(dialog, R.id.tv_withdraw_limit));
        assertEquals("现金豆余额:12000", text(dialog, R.id.remain_money_tv));

        RedpacketResultDialog small = new RedpacketResultDialog(activity);
        small.showResult("99", "99", -1, null);
        // 99 / 10000 = 0.0099 yuan, shown rounded to 0.01.
        assertEquals("(≈0.01元)", text(small, R.id.tv_exchange));
        // A negative limit shows the ready-to-withdraw text instead of an amount.
        assertEquals("今日可提现", text(small, R.id.tv_withdraw_limit));
    }

    @Test
    public void continueJumpsToAUrlModuleOnceADay() throws Exception {
        // The server only matters for the second dialog, whose continue falls back to the rain
        // request.
        startServer(false, false);
        RedpacketResultDialog dialog = showResult("{jumpType: 2, jumpUrl: 'https://example.com/task'}");
        dialog.findViewById(R.id.continue_btn).performClick();
        // Type 2 goes through JumpHelper on the activity, which is why no NEW_TASK flag is set.
        Intent jump = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/task", jump.getDataString());
        assertEquals(0, jump.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // The jump dismisses the dialog at once, so no waiting is needed.
        assertFalse(dialog.isShowing());

        // On the same day, the recorded module jump blocks a second one.
        RedpacketResultDialog later = showResult("{jumpType: 2, jumpUrl: 'https://example.com/task'}");
        later.findViewById(R.id.continue_btn).performClick();
        // With no rain on the server, the second dialog dismisses after the request and starts
        // nothing.
        waitFor(() -> !later.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void continueRoutesAnyOtherModuleThroughTheRouter() {
        // No server is started: the router jump happens on click, with no request.
        RedpacketResultDialog dialog = showResult("{jumpType: 1, jumpUrl: '/mall/home'}");
        dialog.findViewById(R.id.continue_btn).performClick();
        Intent jump = shadowOf(activity).getNextStartedActivity();
        assertEquals("/mall/home", jump.getDataString());
        // The router starts from the application context, which adds NEW_TASK.
        assertTrue((jump.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void continueWithoutAJumpRoutesOnTheRain() throws Exception {
        ShadowActivity host = shadowOf(activity);
        // Each startServer call replaces the server and changes the rain answer for the next
        // dialog.
        startServer(true, true);
        RedpacketResultDialog newUser = showResult(null);
        newUser.findViewById(R.id.continue_btn).performClick();
        // A new user's dialog hides its content instead of dismissing.
        waitFor(() -> newUser.findViewById(android.R.id.content).getVisibility() == View.GONE);
        ShadowActivity.IntentForResult rain = host.getNextStartedActivityForResult();
        assertEquals("/rain/packet", rain.intent.getDataString());
        // The rain page is opened for a result on the host, with request code 123.
        assertEquals(123, rain.requestCode);
        assertTrue(newUser.isShowing());
        // Clears the queue so the later checks see only the intents started after this point.
        host.clearNextStartedActivities();

        startServer(true, false);
        RedpacketResultDialog oldUser = showResult(null);
        oldUser.findViewById(R.id.continue_btn).performClick();
        waitFor(() -> !oldUser.isShowing());
        // A returning user gets the wallpaper screen, and the dialog dismisses.
        assertEquals(Intent.ACTION_SET_WALLPAPER, host.getNextStartedActivity().getAction());

        startServer(false, false);
        RedpacketResultDialog noRain = showResult(null);
        noRain.findViewById(R.id.continue_btn).performClick();
        waitFor(() -> !noRain.isShowing());

        // With the server stopped, the request fails with an IOException whose text goes to
        // onFail, and onFail dismisses the dialog.
        tearDown();
        RedpacketResultDialog offline = showResult(null);
        offline.findViewById(R.id.continue_btn).performClick();
        waitFor(() -> !offline.isShowing());
        // Neither the no-rain case nor the offline case started an activity.
        assertNull(host.getNextStartedActivity());
    }

    @Test
    public void rainReceivedJumpsToTheModuleAndDismisses() {
        RedpacketResultDialog dialog = showResult("{jumpType: 2, jumpUrl: 'https://example.com/rain'}");
        // Posting the event acts like continuing: the URL module opens and the dialog dismisses,
        // with no server involved.
        EventBus.getDefault().post(new RainReceiveEvent());
        assertEquals("https://example.com/rain", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
        // A second post starts nothing.
        EventBus.getDefault().post(new RainReceiveEvent());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
