/*
 * Stand-in device, not the controller: a plain SNMPv1 agent built on snmp4j's command responder, so
 * that the library can be run and tested on this machine. It listens on UDP 127.0.0.1 port 161 and
 * keeps OID -> value in a sorted map, filled from a data file of "OID TYPE VALUE" lines.
 */
package stubs;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.SNMP4JSettings;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class StandInDevice implements CommandResponder, Closeable {
    private final TreeMap<OID, Variable> values = new TreeMap<>();
    private final Snmp snmp;

    /**
     * Loads the data file and starts answering. TYPE is a letter as snmpset takes it: i Integer32,
     * u Gauge32, c Counter32, C Counter64, s OctetString, a IpAddress; '#' starts a comment line.
     */
    public StandInDevice(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            String[] parts = line.split("\\s+", 3);
            values.put(new OID(parts[0]), parse(parts[1], parts[2]));
        }
        snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/161")));
        snmp.addCommandResponder(this);
        snmp.listen();
    }

    private static Variable parse(String type, String value) {
        switch (type) {
            case "i": return new Integer32(Integer.parseInt(value));
            case "u": return new Gauge32(Long.parseLong(value));
            case "c": return new Counter32(Long.parseLong(value));
            case "C": return new Counter64(Long.parseLong(value));
            case "s": return new OctetString(value);
            case "a": return new IpAddress(value);
            default: throw new IllegalArgumentException("Unknown type " + type);
        }
    }

    /**
     * GET answers the value, GETNEXT the next OID in order, SET stores the value and echoes it. An
     * OID with no value (or none after it) answers noSuchName, which also ends an SNMPv1 walk; a SET
     * creates no OID.
     */
    @Override
    public synchronized <A extends Address> void processPdu(CommandResponderEvent<A> event) {
        PDU request = event.getPDU();
        PDU response = (PDU) request.clone();
        response.setType(PDU.RESPONSE);
        for (int i = 0; i < response.size(); i++) {
            VariableBinding binding = response.get(i);
            OID oid = (request.getType() == PDU.GETNEXT) ? values.higherKey(binding.getOid()) : binding.getOid();
            if (request.getType() == PDU.SET && values.containsKey(oid))
                values.put(oid, binding.getVariable());
            if (oid == null || !values.containsKey(oid)) {
                response = (PDU) request.clone();
                response.setType(PDU.RESPONSE);
                response.setErrorStatus(PDU.noSuchName);
                response.setErrorIndex(i + 1);
                break;
            }
            response.set(i, new VariableBinding(oid, values.get(oid)));
        }
        try {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
                    event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
                    event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
        } catch (MessageException e) {
            throw new RuntimeException("Failed to answer " + request, e);
        }
        event.setProcessed(true);
    }

    @Override
    public void close() throws IOException {
        snmp.close();
    }

    /**
     * Run as a process of its own: java -cp SNMP4J_CLASSPATH stubs/StandInDevice.java DATA_FILE
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        // The library writes Counter64 over SNMPv1; in-process the library's own session sets this.
        SNMP4JSettings.setAllowSNMPv2InV1(true);
        new StandInDevice(args[0]);
        System.out.println("Stand-in device answering SNMPv1 on 127.0.0.1/161 from " + args[0]);
        // snmp4j's listen thread is a daemon: the main thread waits so that the process keeps answering.
        Thread.currentThread().join();
    }
}
