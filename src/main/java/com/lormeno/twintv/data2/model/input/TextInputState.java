package com.lormeno.twintv.data2.model.input;

import com.lormeno.twintv.data2.model.textinput.TextInputMode;

/**
 * The input field a remote-control device shows, as the remote screen mirrors it. A null part is
 * one the device did not report.
 */
public interface TextInputState {

	TextInputMode getMode();

	String getPrompt();

	String getText();

	Boolean isPassword();

	Integer getMaxLength();
}
