/*
 * Checks that HandlerException reads its message as the name of an ErrorCode constant, and falls
 * back to ErrorCode.undefined when there is no match.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A back-end error's message is its code: known codes map to ErrorCode, anything else is undefined. */
public class HandlerExceptionTest {

    @Test
    public void messageMapsToItsErrorCode() {
        assertEquals(ErrorCode.SecurityServiceException_InvalidSession,
                new HandlerException("SecurityServiceException_InvalidSession").getErrorCode());
        assertEquals(ErrorCode.OperatorModuleException_DeviceNotRegistered,
                new HandlerException("OperatorModuleException_DeviceNotRegistered").getErrorCode());
    }

    @Test
    public void unknownOrMissingCodeIsUndefined() {
        // None of these inputs throws. A text that names no constant, a numeric code and a null
        // message each give undefined.
        assertEquals(ErrorCode.undefined, new HandlerException("EASP").getErrorCode());
        assertEquals(ErrorCode.undefined, new HandlerException("9110").getErrorCode());
        assertEquals(ErrorCode.undefined, new HandlerException(null).getErrorCode());
    }
}
