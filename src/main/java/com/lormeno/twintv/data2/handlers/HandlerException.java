/*
 * Runtime exception whose message text is an error code. getErrorCode maps that text through
 * ErrorCode.fromValue and falls back to ErrorCode.undefined when the lookup throws. getErrorText
 * fetches the matching display payload from the session config's error table.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Session;
import com.lormeno.twintv.data2.model.Payload;

public final class HandlerException extends RuntimeException {
    public HandlerException(String message) {
        super(message);
    }

    public final ErrorCode getErrorCode() {
        ErrorCode errorCode;
        try {
            errorCode = ErrorCode.fromValue(getMessage());
        } catch (Exception e) {
            errorCode = ErrorCode.undefined;
        }
        return errorCode;
    }

    public final Payload getErrorText() {
        return Session.getInstance().getConfig().getError(getMessage());
    }
}
