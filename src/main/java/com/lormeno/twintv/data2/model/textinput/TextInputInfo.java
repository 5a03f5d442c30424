/*
 * Holds one reported input field, as RemoteDevice stores it and hands it out through the
 * TextInputState interface; every field is final. Boxed types let a part the device omitted stay
 * null instead of defaulting to false or zero, so callers must check for null before unboxing
 * isPassword or getMaxLength.
 */
package com.lormeno.twintv.data2.model.textinput;

import com.lormeno.twintv.data2.model.input.TextInputState;

/**
 * The input field a remote-control device reports. Any part may be null when the device leaves
 * it out.
 */
public class TextInputInfo implements TextInputState {

	private final TextInputMode mode;
	private final String prompt;
	private final String text;
	private final Boolean password;
	private final Integer maxLength;

	public TextInputInfo(TextInputMode mode, String prompt, String text, Boolean password, Integer maxLength)
	{
		this.mode = mode;
		this.prompt = prompt;
		this.text = text;
		this.password = password;
		this.maxLength = maxLength;
	}

	@Override
	public TextInputMode getMode()
	{
		return mode;
	}

	@Override
	public String getPrompt()
	{
		return prompt;
	}

	@Override
	public String getText()
	{
		return text;
	}

	@Override
	public Boolean isPassword()
	{
		return password;
	}

	@Override
	public Integer getMaxLength()
	{
		return maxLength;
	}
}
