package com.lormeno.twintv.data2.snmp;

import org.snmp4j.smi.OID;

/**
 * The ports and objects of the remote-control devices' SNMP. The device state is read with GET
 * and also arrives in the device's notifications; keys, text input and content to play are
 * written with SET, each as a string. The numbers sit under enterprise 32473, the one reserved
 * for documentation (RFC 5612): the devices' own numbering is not known.
 */
public final class SnmpOids {

	/** UDP port of the devices' SNMP agents: the default of the setting snmp.device_port. */
	public static final int DEVICE_PORT = 1161;

	/**
	 * UDP port on which the devices' notifications, answers to a search among them, arrive: the
	 * default of the setting snmp.notification_port.
	 */
	public static final int NOTIFICATION_PORT = 1162;

	/** The device description XML (urn:zw:remotecontrol). */
	public static final OID DEVICE_STATE = new OID("1.3.6.1.4.1.32473.2.1.0");

	/** A key press, by RemoteKey name. */
	public static final OID KEY = new OID("1.3.6.1.4.1.32473.2.2.0");

	/** The whole text of the device's current input field. */
	public static final OID TEXT_INPUT = new OID("1.3.6.1.4.1.32473.2.3.0");

	/** A content reference for the device to play. */
	public static final OID PLAY = new OID("1.3.6.1.4.1.32473.2.4.0");

	private SnmpOids()
	{
	}
}
