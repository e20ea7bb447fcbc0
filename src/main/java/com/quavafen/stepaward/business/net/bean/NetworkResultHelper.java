/*
 * Callback pair receiving a parsed server result or a CommonServerError.
 */
package com.quavafen.stepaward.business.net.bean;

import com.quavafen.stepaward.business.net.CommonServerError;

public interface NetworkResultHelper<T> {
    void onSuccess(T result);

    void onFail(CommonServerError error);
}
