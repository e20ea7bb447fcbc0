package com.quavafen.stepaward.business.net;

/**
 * A failed server request, with the server's reason or the connection's error as its message.
 */
public class CommonServerError extends Exception {

    public CommonServerError(String reason) {
        super(reason);
    }
}
