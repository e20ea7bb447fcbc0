package com.quavafen.stepaward.module.dialog.sign;

/**
 * The server's answer to a sign-in claim. withdrawLimit is in yuan and may be absent.
 */
public class SignInResultBean {

    private int coin;
    private int signInAwardCoin;
    private Double withdrawLimit;
    private JumpModule jumpModule;

    public int getCoin() {
        return coin;
    }

    public int getSignInAwardCoin() {
        return signInAwardCoin;
    }

    public Double getWithdrawLimit() {
        return withdrawLimit;
    }

    public JumpModule getJumpModule() {
        return jumpModule;
    }

    /**
     * Where continuing on the result dialog leads: type 2 is a URL for JumpHelper, any other type a
     * router path.
     */
    public static class JumpModule {

        private int jumpType;
        private String jumpUrl;

        public int getJumpType() {
            return jumpType;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }
    }
}
