/*
 * Sends sign-in, red-packet and rain requests to the configured server, and stores which day the
 * module jump was last used. Each public request method gives request() a path, a bean class and
 * two consumers. request() runs the HTTP call on a new thread, parses a 200 body with Gson or
 * takes the error body or exception text as the failure reason, and posts one of the two consumers
 * to the main thread. canJumpModule and recordModuleJump share a single preference key that holds
 * a local date string.
 */
package com.quavafen.stepaward.module.dialog.sign;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.quavafen.stepaward.R;
import com.quavafen.stepaward.business.net.CommonServerError;
import com.quavafen.stepaward.business.net.bean.NetworkResultHelper;
import com.quavafen.stepaward.module.redpacket_rain.model.bean.RespRain;
import com.xmiles.sceneadsdk.net.NetCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.function.Consumer;

import unnamed.ThreadUtils;

/**
 * Claims sign-in and red-packet awards from the server and keeps the once-a-day module jump.
 * Requests run on a background thread; callbacks arrive on the main thread.
 */
public class SignInRepository {

    /**
     * Preference key holding the day of the last module jump as LocalDate.toString text.
     */
    private static final String KEY_MODULE_JUMP_DAY = "module_jump_day";

    private final String serverUrl;
    private final SharedPreferences preferences;

    public SignInRepository(Context context) {
        // Base URL that every request path is appended to, so "/rain" requests server_url +
        // "/rain".
        serverUrl = context.getString(R.string.server_url);
        // Private preferences file; this class writes only the module-jump day to it.
        preferences = context.getSharedPreferences("sign_in", Context.MODE_PRIVATE);
    }

    public void requestSignIn(int type, NetCallback<SignInResultBean> callback) {
        // The type goes into the path, so type 2 posts to "/signIn/2".
        request("POST", "/signIn/" + type, SignInResultBean.class, callback::onSuccess, callback::onFail);
    }

    public void receiveRedPacketReward(int type, NetCallback<RedPacketRewardBean> callback) {
        request("POST", "/redPacket/" + type, RedPacketRewardBean.class, callback::onSuccess, callback::onFail);
    }

    public void requestRain(NetworkResultHelper<RespRain> helper) {
        // Rain failures reach the helper as a CommonServerError carrying the same reason text that
        // the NetCallback methods get as a plain string.
        request("GET", "/rain", RespRain.class, helper::onSuccess, reason -> helper.onFail(new CommonServerError(reason)));
    }

    /** A module jump is allowed once a day. */
    public boolean canJumpModule() {
        // True when nothing is stored, because null never equals a date string, or when the stored
        // day is not today. The first jump of each local day is therefore allowed.
        return !LocalDate.now().toString().equals(preferences.getString(KEY_MODULE_JUMP_DAY, null));
    }

    public void recordModuleJump() {
        // apply() writes to disk asynchronously but updates the in-memory value at once, so a
        // canJumpModule call right after this already sees today.
        preferences.edit().putString(KEY_MODULE_JUMP_DAY, LocalDate.now().toString()).apply();
    }

    /**
     * The server answers 200 with the bean as JSON, or another status with its reason as text.
     */
    private <T> void request(String method, String path, Class<T> type, Consumer<T> onSuccess, Consumer<String> onFail) {
        // A new thread per call keeps network I/O off the main thread, where Android forbids it.
        new Thread(() -> {
            Runnable result;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
                connection.setRequestMethod(method);
                // Reading the response code sends the request; any status other than 200 counts as
                // a refusal.
                boolean ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                // A refusal's reason text is read from the error stream instead of the input
                // stream.
                String body = read(ok ? connection.getInputStream() : connection.getErrorStream());
                if (ok) {
                    // The body is parsed on the request thread, so only the callback itself runs
                    // on the main thread.
                    T bean = new Gson().fromJson(body, type);
                    result = () -> onSuccess.accept(bean);
                } else {
                    result = () -> onFail.accept(body);
                }
            } catch (IOException e) {
                // A connection failure, such as a stopped server, becomes a failure whose reason
                // is the exception's toString.
                result = () -> onFail.accept(e.toString());
            }
            // Exactly one outcome is posted to the main thread, with no delay, so callbacks may
            // touch views.
            ThreadUtils.runInUIThreadDelayed(result, 0);
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        // try-with-resources closes the stream even if reading throws.
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
