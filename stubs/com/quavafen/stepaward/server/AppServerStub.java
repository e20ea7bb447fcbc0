/*
 * Stand-in for the app's server (not to be had here): a small HTTP server on loopback with one
 * account in memory. Its settings are given when it starts. Tests start it in-process; main starts
 * it by hand:
 *   port signInAward award1 award2 award3 withdrawThresholdYuan rain newUser [jumpType jumpUrl]
 * A claim answers 200 with JSON, a refusal 400 with the reason as text.
 */
package com.quavafen.stepaward.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

public class AppServerStub {

    private final HttpServer server;
    private final int signInAward;
    private final int[] redPacketAwards;
    private final double withdrawThresholdYuan;
    private final Map<String, Object> jumpModule;
    private int balance;
    private LocalDate signedInOn;

    /** redPacketAwards holds the award of types 1, 2 and 3; jumpModule may be null. */
    public AppServerStub(int port, int signInAward, int[] redPacketAwards, double withdrawThresholdYuan,
                         Map<String, Object> jumpModule, boolean rain, boolean newUser) throws IOException {
        this.signInAward = signInAward;
        this.redPacketAwards = redPacketAwards;
        this.withdrawThresholdYuan = withdrawThresholdYuan;
        this.jumpModule = jumpModule;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/signIn/", exchange -> answer(exchange, signIn()));
        server.createContext("/redPacket/", exchange -> answer(exchange, redPacket(lastSegment(exchange))));
        server.createContext("/rain", exchange -> answer(exchange, Map.of("haveRedEnvelopeRain", rain, "newUser", newUser)));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private Object signIn() {
        if (LocalDate.now().equals(signedInOn)) {
            return "今日已签到，明天再来吧";
        }
        signedInOn = LocalDate.now();
        Map<String, Object> answer = claim(signInAward, "signInAwardCoin");
        answer.put("jumpModule", jumpModule);
        return answer;
    }

    private Object redPacket(int type) {
        if (type < 1 || type > redPacketAwards.length) {
            return "未知的红包类型: " + type;
        }
        return claim(redPacketAwards[type - 1], "awardCoin");
    }

    private Map<String, Object> claim(int award, String awardName) {
        balance += award;
        Map<String, Object> answer = new HashMap<>();
        answer.put("coin", balance);
        answer.put(awardName, award);
        answer.put("withdrawLimit", Math.max(0, withdrawThresholdYuan - balance / 10000.0));
        return answer;
    }

    private static int lastSegment(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
    }

    /** A String is a refusal's reason; anything else is answered as JSON. */
    private static void answer(HttpExchange exchange, Object answer) throws IOException {
        boolean refused = answer instanceof String;
        byte[] body = (refused ? (String) answer : new Gson().toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(refused ? 400 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int[] awards = {Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4])};
        Map<String, Object> jumpModule = null;
        if (args.length > 9) {
            jumpModule = Map.of("jumpType", Integer.parseInt(args[8]), "jumpUrl", args[9]);
        }
        new AppServerStub(Integer.parseInt(args[0]), Integer.parseInt(args[1]), awards, Double.parseDouble(args[5]),
                jumpModule, Boolean.parseBoolean(args[6]), Boolean.parseBoolean(args[7]));
    }
}
