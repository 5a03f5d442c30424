package com.lormeno.twintv.ui.display;

/**
 * Compares an entered PIN with the household PIN.
 */
public class PinChecker {

    /**
     * True only when a PIN was entered and it equals the expected one.
     */
    public boolean check(String pin, String pinCode) {
        return pin != null && pin.length() > 0 && pin.equals(pinCode);
    }
}
