/*
 * Gson-filled rain answer: whether red-envelope rain is on and whether the user is new.
 */
package com.quavafen.stepaward.module.redpacket_rain.model.bean;

public class RespRain {

    private boolean haveRedEnvelopeRain;
    private boolean newUser;

    public boolean isHaveRedEnvelopeRain() {
        return haveRedEnvelopeRain;
    }

    public boolean isNewUser() {
        return newUser;
    }
}
