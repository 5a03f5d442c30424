/*
 * Set-top box stand-in, not app code: plays the remote-control device that SnmpHandler drives,
 * on 127.0.0.1 only, with SNMP4J.
 *   search   a UDP socket that takes "ZWRC-SEARCH"; the sender becomes a manager and gets the
 *            box's state at once, as an SNMPv2c trap to the notification port
 *   agent    SNMPv2c on its own port (snmp.device_port for the app), community "public":
 *            GET SnmpOids.DEVICE_STATE gives the state XML; SET KEY keeps the key, SET TEXT_INPUT
 *            replaces the text of the input field, SET PLAY plays the content; after a SET the
 *            managers get the new state as a trap
 * The state XML is what SnmpHandler.parseDevice reads: <device xmlns="urn:zw:remotecontrol"> with
 * <info type name state> and <textinput mode label value masked length>.
 *
 * Ports: 0 takes a free one; appSettings() are the app settings (Preferences keys) that point the
 * app's search, requests and notifications at this box.
 *
 * Start by itself: java -cp <test classes>:<classes>:snmp4j.jar backendstub.stb.SetTopBox [name]
 * [searchPort] (defaults "Living room" and 19100: not 1910, the port the app searches from); it
 * prints those settings.
 */
package backendstub.stb;

import com.lormeno.twintv.data2.snmp.SnmpOids;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class SetTopBox implements CommandResponder {
    /** The box's notification: "my state changed" (snmpTrapOID.0 of its traps). */
    private static final OID STATE_CHANGED = new OID("1.3.6.1.4.1.32473.2.0.1");

    private final String name;
    private final int agentPort;
    private final int notificationPort;
    private final long started = System.currentTimeMillis();
    private final DatagramSocket searchSocket;
    private final Snmp snmp;
    private final Set<InetAddress> managers = new CopyOnWriteArraySet<>();
    private final List<String> keys = new ArrayList<>();

    private String state = "stopped";
    private String played;
    private String inputMode = "none";
    private String inputLabel = "";
    private String inputText = "";
    private boolean inputMasked;
    private int inputLength;

    /** Port 0 takes a free port; notificationPort is where the managers listen. */
    public SetTopBox(String name, int searchPort, int agentPort, int notificationPort) throws IOException {
        this.name = name;
        if (notificationPort == 0) {
            try (DatagramSocket free = new DatagramSocket(0)) {
                notificationPort = free.getLocalPort();
            }
        }
        this.notificationPort = notificationPort;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        DefaultUdpTransportMapping agent = new DefaultUdpTransportMapping(new UdpAddress(loopback, agentPort));
        this.agentPort = agent.getListenAddress().getPort();
        snmp = new Snmp(agent);
        snmp.addCommandResponder(this);
        snmp.listen();
        searchSocket = new DatagramSocket(new InetSocketAddress(loopback, searchPort));
        Thread searcher = new Thread(this::answerSearches, "stb-search");
        searcher.setDaemon(true);
        searcher.start();
    }

    public int getSearchPort() {
        return searchSocket.getLocalPort();
    }

    /** The app settings that send the search and the requests here and take the notifications. */
    public Map<String, String> appSettings() {
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("snmp.search_address", "127.0.0.1:" + getSearchPort());
        settings.put("snmp.search_port", "0");
        settings.put("snmp.device_port", String.valueOf(agentPort));
        settings.put("snmp.notification_port", String.valueOf(notificationPort));
        return settings;
    }

    public void stop() throws IOException {
        searchSocket.close();
        snmp.close();
    }

    /** The box shows an input field: mode text or number, with its label. */
    public synchronized void showInput(String mode, String label, boolean masked, int length) {
        inputMode = mode;
        inputLabel = label;
        inputText = "";
        inputMasked = masked;
        inputLength = length;
    }

    public synchronized String getInputText() {
        return inputText;
    }

    public synchronized List<String> getKeys() {
        return new ArrayList<>(keys);
    }

    public synchronized String getPlayed() {
        return played;
    }

    private void answerSearches() {
        byte[] buffer = new byte[64];
        while (!searchSocket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                searchSocket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
                if ("ZWRC-SEARCH".equals(text)) {
                    managers.add(packet.getAddress());
                    sendState(packet.getAddress());
                }
            } catch (SocketException closed) {
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendState(InetAddress manager) throws IOException {
        PDU trap = new PDU();
        trap.setType(PDU.TRAP);
        trap.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks((System.currentTimeMillis() - started) / 10)));
        trap.add(new VariableBinding(SnmpConstants.snmpTrapOID, STATE_CHANGED));
        trap.add(new VariableBinding(SnmpOids.DEVICE_STATE, new OctetString(stateXml())));
        CommunityTarget target = new CommunityTarget(new UdpAddress(manager, notificationPort), new OctetString("public"));
        target.setVersion(SnmpConstants.version2c);
        snmp.send(trap, target);
    }

    @Override
    public void processPdu(CommandResponderEvent event) {
        PDU pdu = event.getPDU();
        if (pdu == null || (pdu.getType() != PDU.GET && pdu.getType() != PDU.SET)) {
            return;
        }
        boolean changed = false;
        for (VariableBinding binding : pdu.getVariableBindings()) {
            OID oid = binding.getOid();
            if (pdu.getType() == PDU.GET) {
                binding.setVariable(SnmpOids.DEVICE_STATE.equals(oid) ? new OctetString(stateXml()) : Null.noSuchObject);
            } else if (set(oid, binding.getVariable() instanceof OctetString
                    ? new String(((OctetString) binding.getVariable()).getValue(), StandardCharsets.UTF_8) : null)) {
                changed = true;
            } else {
                pdu.setErrorStatus(PDU.notWritable);
                pdu.setErrorIndex(pdu.getVariableBindings().indexOf(binding) + 1);
            }
        }
        pdu.setType(PDU.RESPONSE);
        event.setProcessed(true);
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
                    event.getSecurityName(), event.getSecurityLevel(), pdu, event.getMaxSizeResponsePDU(),
                    event.getStateReference(), new StatusInformation());
            if (changed) {
                for (InetAddress manager : managers) {
                    sendState(manager);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Applies one SET; false for an object that can't be written or a value that isn't text. */
    private synchronized boolean set(OID oid, String value) {
        if (value == null) {
            return false;
        }
        if (SnmpOids.KEY.equals(oid)) {
            keys.add(value);
        } else if (SnmpOids.TEXT_INPUT.equals(oid) && !"none".equals(inputMode)) {
            inputText = inputLength > 0 && value.length() > inputLength ? value.substring(0, inputLength) : value;
        } else if (SnmpOids.PLAY.equals(oid)) {
            played = value;
            state = "playing";
        } else {
            return false;
        }
        return true;
    }

    /** The state as the box reports it; text outside ASCII goes as character references. */
    synchronized String stateXml() {
        return "<device xmlns=\"urn:zw:remotecontrol\"><info type=\"stb\" name=\"" + escape(name) + "\" state=\"" + state
                + "\"/><textinput mode=\"" + inputMode + "\" label=\"" + escape(inputLabel) + "\" value=\""
                + escape(inputText) + "\" masked=\"" + inputMasked + "\" length=\"" + inputLength + "\"/></device>";
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder();
        text.codePoints().forEach(c -> {
            if (c == '&' || c == '<' || c == '>' || c == '"' || c > 126) {
                out.append("&#").append(c).append(';');
            } else {
                out.append((char) c);
            }
        });
        return out.toString();
    }

    public static void main(String[] args) throws Exception {
        SetTopBox box = new SetTopBox(args.length > 0 ? args[0] : "Living room", args.length > 1 ? Integer.parseInt(args[1]) : 19100,
                SnmpOids.DEVICE_PORT, SnmpOids.NOTIFICATION_PORT);
        System.out.println("Set-top box stand-in on 127.0.0.1");
        for (Map.Entry<String, String> setting : box.appSettings().entrySet()) {
            System.out.println(setting.getKey() + "=" + setting.getValue());
        }
        Thread.currentThread().join();
    }
}
