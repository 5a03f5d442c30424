/*
 * Holds the last known state of one remote-control device, identified by its network address. A
 * new report is merged in with update, which keeps each field the report leaves null but always
 * takes its timestamp. Equality and hashing use only the address, so a device stays one entry in
 * hash-based collections while its name, state or input field change.
 */
package com.lormeno.twintv.data2.model;

import java.net.InetAddress;

import com.lormeno.twintv.data2.model.input.TextInputState;
import com.lormeno.twintv.data2.model.textinput.TextInputInfo;

/**
 * A remote-control device as last reported. Devices are the same when their addresses are.
 */
public class RemoteDevice
{
	private final InetAddress address;
	private String type;
	private PlaybackState state;
	private String name;
	private TextInputInfo textInput;
	private long timestamp;

	public RemoteDevice(InetAddress address, String type, PlaybackState state, String name, TextInputInfo textInput, long timestamp)
	{
		this.address = address;
		this.type = type;
		this.state = state;
		this.name = name;
		this.textInput = textInput;
		this.timestamp = timestamp;
	}

	public RemoteDevice(RemoteDevice device)
	{
		// The copy refers to the same address and input-field objects as the original.
		this(device.address, device.type, device.state, device.name, device.textInput, device.timestamp);
	}

	/**
	 * Takes what the other report holds; parts it leaves out (null) keep their values.
	 */
	public void update(RemoteDevice device)
	{
		if (device.type != null) {
			type = device.type;
		}
		if (device.state != null) {
			state = device.state;
		}
		if (device.name != null) {
			name = device.name;
		}
		if (device.textInput != null) {
			textInput = device.textInput;
		}
		// The timestamp is taken even from a report that carries nothing else, so every report
		// refreshes it.
		timestamp = device.timestamp;
	}

	public String getId()
	{
		return address.getHostAddress();
	}

	public InetAddress getAddress()
	{
		return address;
	}

	public String getName()
	{
		return name;
	}

	public TextInputState getTextInputState()
	{
		return textInput;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	@Override
	public boolean equals(Object o)
	{
		// Only the address counts; hashCode below hashes the same field, so equal devices hash
		// alike.
		return (o instanceof RemoteDevice) && address.equals(((RemoteDevice) o).address);
	}

	@Override
	public int hashCode()
	{
		return address.hashCode();
	}

	@Override
	public String toString()
	{
		return name + " (" + getId() + ", " + state + ")";
	}
}
