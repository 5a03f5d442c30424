/*
 * Checks PinVerifier's count of wrong entries in a row against a household PIN of 1234: a third
 * wrong entry locks it, and a right entry before that resets the count.
 */
package com.lormeno.twintv.ui.display;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J19/J24: the PIN is checked against the household PIN, and three wrong PINs in a row lock entry. */
public class PinVerifierTest {

    @Test
    public void threeWrongPinsLockEvenTheRightOne() {
        PinVerifier verifier = new PinVerifier();
        assertFalse(verifier.verifyPin("1111", "1234"));
        // An empty entry counts as wrong: this is the second failure, so the verifier is not
        // locked yet.
        assertFalse(verifier.verifyPin("", "1234"));
        assertFalse(verifier.isLocked());
        assertFalse(verifier.verifyPin("2222", "1234"));
        assertTrue(verifier.isLocked());
        // Once locked, even the matching PIN is refused.
        assertFalse(verifier.verifyPin("1234", "1234"));
    }

    @Test
    public void rightPinClearsTheWrongOnes() {
        PinVerifier verifier = new PinVerifier();
        assertFalse(verifier.verifyPin("1111", "1234"));
        assertFalse(verifier.verifyPin("2222", "1234"));
        assertTrue(verifier.verifyPin("1234", "1234"));
        // After the reset this is the first wrong entry of a new run, so the verifier stays
        // unlocked.
        assertFalse(verifier.verifyPin("3333", "1234"));
        assertFalse(verifier.isLocked());
    }
}
