/*
 * Finds remote-control devices on the local network and talks to them over SNMP. start launches an
 * SNMP setup thread and a scan thread, and scan sends a multicast search datagram. Incoming PDUs
 * reach processPdu as a CommandResponder. processPdu parses each changed device-state XML with
 * parseDevice and reports the device through a DeviceChangedTask. addOrUpdateDevice and
 * checkDevices keep the shared remoteDevices list current by timestamp. Added and removed devices
 * are announced to listeners, held weakly, through tasks on their own threads. Commands such as
 * play, sendKey, sendTextInput and load also run as tasks on new threads, and reset tears the
 * singleton down.
 */
package com.lormeno.twintv.data2.handlers;

import android.net.wifi.WifiManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import org.apache.http.conn.util.InetAddressUtils;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.lormeno.twintv.data.utils.Preferences;
import com.lormeno.twintv.data2.model.input.TextInputState;
import com.lormeno.twintv.data2.model.PlaybackState;
import com.lormeno.twintv.data2.model.RemoteDevice;
import com.lormeno.twintv.data2.model.textinput.TextInputInfo;
import com.lormeno.twintv.data2.model.textinput.TextInputMode;
import com.lormeno.twintv.data2.remote.RemoteDeviceListener;
import com.lormeno.twintv.data2.remote.RemoteDeviceManager;
import com.lormeno.twintv.data2.remote.RemoteKey;
import com.lormeno.twintv.data2.snmp.SnmpOids;

public class SnmpHandler implements RemoteDeviceManager, CommandResponder
{
	/**
	 * reset closes this instance's resources and clears the field, so the next getInstance call
	 * builds a new handler.
	 */
	static SnmpHandler instance;

	private RemoteDevice activeDevice;

	/**
	 * Set by reset when the handler is torn down.
	 */
	boolean stopped;
	/**
	 * Set by sendTextInput; while it is true, processPdu ignores all incoming device state.
	 */
	boolean textInputPending;

	DatagramSocket socket = null;
	Snmp snmp;

	WifiManager.MulticastLock multicastLock;

	/**
	 * Holds the last DEVICE_STATE text per sender InetAddress, so processPdu reacts only when a
	 * device's state text changes.
	 */
	private Map lastPduValues = new HashMap();
	ScheduledExecutorService executor;
	ScheduledFuture refreshTask;
	/**
	 * Holds WeakReferences to RemoteDeviceListener objects, so registering does not keep a
	 * listener alive; code locks the set itself before touching it.
	 */
	Set listeners = new HashSet();
	/**
	 * Holds the known devices. The list is also the lock for compound steps such as
	 * contains-then-update and iterate-then-remove.
	 */
	List remoteDevices = Collections.synchronizedList(new ArrayList());

	/**
	 * Template target that request copies for each send; it holds the community and the SNMP
	 * version.
	 */
	CommunityTarget communityTarget = new CommunityTarget();

	public static synchronized SnmpHandler getInstance()
	{
		if (instance == null) {
			instance = new SnmpHandler();
		}

		return instance;
	}

	public SnmpHandler()
	{
		communityTarget.setCommunity(new OctetString("public"));
		// In SNMP4J, version value 1 means SNMPv2c.
		communityTarget.setVersion(1);
		executor = Executors.newSingleThreadScheduledExecutor();
	}

	@Override
	public void start()
	{
		// While snmp is still null, this launches the SNMP start task and the device scan task on
		// two new threads, which run concurrently.
		if (snmp == null)
		{
			Thread snmpStartTask = new Thread(new SnmpStartTask(this));
			snmpStartTask.start();
			Thread scanTask = new Thread(new DeviceScanTask(this));
			scanTask.start();
		}
	}

	@Override
	public void stop()
	{
	}

	/**
	 * Locks both this and the list. A device already in the list (by equals) only has its
	 * timestamp refreshed, which keeps checkDevices from dropping it. A new device is appended and
	 * announced by DeviceAddedTask on another thread.
	 */
	final synchronized void addOrUpdateDevice(RemoteDevice device)
	{
		synchronized (this.remoteDevices)
		{
			if (this.remoteDevices.contains(device))
			{
				for (Iterator it = this.remoteDevices.iterator(); it.hasNext();) {
					RemoteDevice existingDevice = (RemoteDevice)it.next();
					if (existingDevice.equals(device)) {
						existingDevice.setTimestamp(device.getTimestamp());
					}

				}
			} else
			{
				remoteDevices.add(device);
				new Thread(new DeviceAddedTask(this, device)).start();
			}
		}
	}

	/**
	 * Removes devices that have not been seen for more than a minute.
	 */
	void checkDevices()
	{
		synchronized (this.remoteDevices)
		{
			long now = System.currentTimeMillis();
			// A device last seen at time t and checked at t+60001 ms is removed, while at exactly
			// t+60000 it stays. Removal goes through the iterator so the loop stays valid, and
			// listeners hear of it on a separate thread.
			for (Iterator it = this.remoteDevices.iterator(); it.hasNext();) {
				RemoteDevice device = (RemoteDevice)it.next();
				if (now - device.getTimestamp() > 60000L) {
					it.remove();
					new Thread(new DeviceRemovedTask(this, device)).start();
				}
			}
		}
	}

	@Override
	public List getRemoteDevices()
	{
		// Returns a snapshot copy, so callers can iterate without holding the list's lock.
		return new ArrayList(remoteDevices);
	}

	@Override
	public void addListener(RemoteDeviceListener callBack)
	{
		synchronized (this.listeners)
		{
			// References whose listener has been collected are purged before the new one is added.
			// A listener added twice is stored twice, because each WeakReference is a distinct
			// element.
			for (Iterator it = this.listeners.iterator(); it.hasNext();) {
				WeakReference ref = (WeakReference)it.next();
				if (ref.get() == null) {
					it.remove();
				}
			}

			this.listeners.add(new WeakReference(callBack));
		}
	}

	@Override
	public void removeListener(RemoteDeviceListener callBack)
	{
		synchronized (this.listeners)
		{
			for (Iterator it = this.listeners.iterator(); it.hasNext();) {
				WeakReference ref = (WeakReference)it.next();
				// Compares with the referent, so callBack must not be null; only the first
				// matching entry is removed.
				if (callBack.equals(ref.get()))
				{
					it.remove();
					break;
				}
			}
		}
	}

	/**
	 * The listeners still alive, copied so that the tasks call them without holding the lock.
	 */
	List getListeners()
	{
		List alive = new ArrayList();
		synchronized (this.listeners)
		{
			for (Iterator it = this.listeners.iterator(); it.hasNext();) {
				Object listener = ((WeakReference)it.next()).get();
				if (listener != null) {
					alive.add(listener);
				}
			}
		}
		return alive;
	}

	/**
	 * Sends one request (GET or SET) with the binding to the device's agent and waits for the
	 * answer. Returns null when none came in time.
	 */
	PDU request(RemoteDevice device, int type, VariableBinding binding) throws IOException
	{
		// The template is copied so each request gets its own address without changing the shared
		// target. The port comes from the snmp.device_port setting and defaults to
		// SnmpOids.DEVICE_PORT; a non-numeric setting makes parseInt throw NumberFormatException.
		CommunityTarget target = (CommunityTarget)communityTarget.duplicate();
		target.setAddress(new UdpAddress(device.getAddress(), Integer.parseInt(Preferences.getString("snmp.device_port", String.valueOf(SnmpOids.DEVICE_PORT)))));
		PDU pdu = new PDU();
		pdu.setType(type);
		pdu.add(binding);
		// snmp must be non-null here; this call blocks the calling thread until the response
		// arrives or the send gives up.
		return snmp.send(pdu, target).getResponse();
	}

	public int getMinVolume(RemoteDevice device)
	{
		return 0;
	}

	public int getMaxVolume(RemoteDevice device)
	{
		return 0;
	}

	public int getVolume(RemoteDevice device)
	{
		return 0;
	}

	@Override
	public void load(RemoteDevice device)
	{
		// Loading runs on a new thread so the caller does not wait on the network.
		Thread loadDeviceTask = new Thread(new LoadDeviceTask(this, device));
		loadDeviceTask.start();
	}

	public String getChannel(RemoteDevice device)
	{
		return null;
	}

	public String[] getChannels(RemoteDevice device)
	{
		return null;
	}

	@Override
	public void play(RemoteDevice device, String content)
	{
		// Like load, play hands the work to a task on its own thread.
		new Thread(new PlayTask(this, device, content)).start();
	}

	public void setVolume(RemoteDevice device, int volume)
	{
	}

	@Override
	public void sendKey(RemoteDevice device, RemoteKey key)
	{
		// Each key press starts its own thread, so the order in which presses are sent is not
		// fixed.
		new Thread(new SendKeyTask(this, device, key)).start();
	}

	@Override
	public void sendTextInput(RemoteDevice device, String value)
	{
		// The flag is set before the thread starts, so state updates that arrive during the send
		// are ignored by processPdu.
		textInputPending = true;
		new Thread(new SendTextTask(this, device, value)).start();
	}

	public TextInputState getTextInputState()
	{
		return null;
	}

	/**
	 * Sends a multicast search request for remote-control devices.
	 */
	@Override
	public void scan()
	{
		// Holds the device-list lock while sending, so a scan does not overlap with adding or
		// expiring devices.
		synchronized (this.remoteDevices)
		{
			DatagramSocket s = null;
			try {
				// The search address is a setting, "host:port"; by default the devices' multicast
				// group.
				String[] searchAddress = Preferences.getString("snmp.search_address", "239.168.12.34:1910").split(":");
				// The text before ':' is the host and the text after it is the port.
				InetAddress address = InetAddress.getByName(searchAddress[0]);
				byte[] data = "ZWRC-SEARCH".getBytes("UTF-8");

				// Sends one search datagram from port 1910 (a setting) to the search address; the
				// socket is closed in finally on every path.
				s = new DatagramSocket(Integer.parseInt(Preferences.getString("snmp.search_port", "1910")));
				s.setBroadcast(true);
				s.setReuseAddress(true);

				DatagramPacket packet = new DatagramPacket(data, data.length, address, Integer.parseInt(searchAddress[1]));
				s.send(packet);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {

				if (s != null) {
					s.close();
				}
			}
		}
	}

	@Override
	public void processPdu(CommandResponderEvent event)
	{
		// While text input is pending, notifications are dropped completely and lastPduValues is
		// left unchanged.
		if (!textInputPending)
		{
			Variable var = event.getPDU().getVariable(SnmpOids.DEVICE_STATE);
			// Skips PDUs that lack the state variable or whose text equals the last one from the
			// same address; for example, two identical notifications in a row from one device
			// start a single DeviceChangedTask.
			if ((var != null) && (!var.toString().equals(this.lastPduValues.get(((UdpAddress)event.getPeerAddress()).getInetAddress()))))
			{
				RemoteDevice device = parseDevice(var.toString(), ((UdpAddress)event.getPeerAddress()).getInetAddress());
				// When parsing fails, device is null and no task starts, but the text is still
				// recorded below, so the same text is not parsed again.
				if (device != null)
				{
					synchronized (this.remoteDevices)
					{
						Thread changedDeviceTask = new Thread(new DeviceChangedTask(this, device));
						changedDeviceTask.start();
					}
				}
				this.lastPduValues.put(((UdpAddress)event.getPeerAddress()).getInetAddress(), var.toString());
			}
		}
	}

	/**
	 * Parses the device description XML received via SNMP.
	 */
	static RemoteDevice parseDevice(String xml, InetAddress address)
	{
		RemoteDevice device = null;
		InputStream inputStream = new ByteArrayInputStream(xml.toString().getBytes());
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser;
			parser = factory.newPullParser();
			parser.setInput(inputStream, "UTF-8");

			String deviceType = null;
			String deviceName = null;
			TextInputInfo textInput = null;
			PlaybackState devicePlaybackState = null;

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Once a device element is found, the inner loop reads every start tag that
				// follows, up to the end of the document.
				if (eventType == XmlPullParser.START_TAG && parser.getName().equals("device"))
				{
					// A device element outside the urn:zw:remotecontrol namespace makes the method
					// return null at once; the finally block still closes the stream.
					if (!"urn:zw:remotecontrol".equals(parser.getNamespace()))
					{
						return device;
					}
					for (int next = parser.next(); next != XmlPullParser.END_DOCUMENT; next = parser.next())
					{
						if (next == XmlPullParser.START_TAG)
						{
							String tagName = parser.getName();
							if (tagName.equals("info"))
							{
								deviceType = parser.getAttributeValue(null, "type");
								deviceName = parser.getAttributeValue(null, "name");
								String state = parser.getAttributeValue(null, "state");
								if (state != null) {
									// A state that names no PlaybackState constant makes valueOf
									// throw; the catch below handles it, and the whole parse
									// returns null.
									devicePlaybackState = PlaybackState.valueOf(state);
								}
							}
							else if (tagName.equals("currentservicelist"))
							{
							}
							else if (tagName.equals("play"))
							{
							}
							else if (tagName.equals("volume"))
							{
							}
							else if (tagName.equals("textinput"))
							{
								String mode = parser.getAttributeValue(null, "mode");
								String label = parser.getAttributeValue(null, "label");
								String value = parser.getAttributeValue(null, "value");
								String masked = parser.getAttributeValue(null, "masked");
								String length = parser.getAttributeValue(null, "length");
								// Every attribute is optional and becomes null when absent. A mode
								// or length that is present but malformed throws, and the parse
								// then yields null; masked never throws, because parseBoolean
								// treats any other text as false.
								textInput = new TextInputInfo(mode != null ? TextInputMode.valueOf(mode) : null, label, value, masked != null ? Boolean.valueOf(Boolean.parseBoolean(masked)) : null, length != null ? Integer.valueOf(Integer.parseInt(length)) : null);
							}
						}
					}
				}

				eventType = parser.next();
			}

			// Reached when the document ends. The device gets the fields that were found, possibly
			// all null, and is stamped with the current time for the expiry check in checkDevices.
			device = new RemoteDevice(address, deviceType, devicePlaybackState, deviceName, textInput, System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return device;
	}

	public void setActiveDevice(RemoteDevice activeDevice)
	{
		this.activeDevice = activeDevice;
	}

	public RemoteDevice getActiveDevice()
	{
		return this.activeDevice;
	}

	public static String getIPAddress(boolean useIPv4)
	{
		try
		{
			// Returns the first non-loopback address of the requested family, in interface order;
			// for example, an IPv6 address 'FE80::1%WLAN0' becomes 'FE80::1'. Any exception, or no
			// matching address, yields an empty string.
			for (Iterator itNetworkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator(); itNetworkInterfaces.hasNext();)
			{
				NetworkInterface networkInterface = (NetworkInterface)itNetworkInterfaces.next();
				for (Iterator ipAddresses = Collections.list(networkInterface.getInetAddresses()).iterator(); ipAddresses.hasNext();)
				{
					InetAddress ipAddress = (InetAddress)ipAddresses.next();
					if (!ipAddress.isLoopbackAddress())
					{
						String ipAddressString = ipAddress.getHostAddress().toUpperCase();
						boolean isIPv4 = InetAddressUtils.isIPv4Address(ipAddressString);
						if (useIPv4)
						{
							if (isIPv4) {
								return ipAddressString;
							}

						}
						else if (!isIPv4)
						{
							// strip the IPv6 zone/scope suffix
							int ScopeSeperatorPos = ipAddressString.indexOf('%');
							if (ScopeSeperatorPos >= 0)
							{
								return ipAddressString.substring(0, ScopeSeperatorPos);
							}
							return ipAddressString;
						}

					}

				}

			}

		}
		catch (Exception e)
		{
		}

		return "";
	}

	public static void reset()
	{
		if (instance != null)
		{
			try
			{
				// Marks the handler stopped, closes the SNMP session and releases the multicast
				// lock if it is held. The instance is cleared in finally even if close throws, so
				// getInstance then builds a fresh handler.
				instance.stopped = true;
				if (instance.snmp != null) {
					instance.snmp.close();
				}
				if ((instance.multicastLock != null) && (instance.multicastLock.isHeld())) {
					instance.multicastLock.release();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally {
				instance = null;
			}
		}
	}
}
