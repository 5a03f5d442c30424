package com.lormeno.twintv.data2.model.textinput;

/**
 * The kind of input field a remote-control device shows; none when it shows none.
 */
public enum TextInputMode {
	none,
	number,
	text
}
