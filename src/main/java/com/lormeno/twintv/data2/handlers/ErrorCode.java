package com.lormeno.twintv.data2.handlers;

/**
 * Error codes a server reply can carry as the message of a HandlerException. The value of a code
 * is its name.
 */
public enum ErrorCode {
    undefined,
    SecurityServiceException_InvalidSession,
    OperatorModuleException_DeviceNotRegistered;

    /**
     * Throws IllegalArgumentException for a value that names no code, and NullPointerException for
     * null.
     */
    public static ErrorCode fromValue(String value) {
        return valueOf(value);
    }
}
