package com.lormeno.twintv.ui.display;

/**
 * Checks entered PINs against the household PIN for the whole application. Three wrong PINs in a
 * row lock PIN entry for five minutes; while locked every PIN is refused.
 */
public final class PinVerifier {
	static final int MAX_FAILURES = 3;
	static final long LOCK_MILLIS = 5 * 60 * 1000L;

	private static PinVerifier instance;

	private int failures;
	private long lockedUntil;

	public static synchronized PinVerifier getInstance() {
		if (instance == null) {
			instance = new PinVerifier();
		}
		return instance;
	}

	public synchronized boolean isLocked() {
		return System.currentTimeMillis() < lockedUntil;
	}

	/**
	 * True only when not locked, a PIN was entered and it equals the expected one. A right PIN
	 * clears the count of wrong ones.
	 */
	public synchronized boolean verifyPin(String pin, String pinCode) {
		if (isLocked()) {
			return false;
		}
		if (pin != null && pin.length() > 0 && pin.equals(pinCode)) {
			failures = 0;
			return true;
		}
		if (++failures >= MAX_FAILURES) {
			failures = 0;
			lockedUntil = System.currentTimeMillis() + LOCK_MILLIS;
		}
		return false;
	}
}
