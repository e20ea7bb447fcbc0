package com.quavafen.stepaward.module.dialog.sign;

/**
 * The server's answer to a red-packet claim. withdrawLimit is in yuan and may be absent.
 */
public class RedPacketRewardBean {

    private int coin;
    private int awardCoin;
    private Double withdrawLimit;

    public int getCoin() {
        return coin;
    }

    public int getAwardCoin() {
        return awardCoin;
    }

    public Double getWithdrawLimit() {
        return withdrawLimit;
    }
}
