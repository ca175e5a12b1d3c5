package ru.cymebex.usc.api;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.SNMP4JSettings;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.PDUFactory;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeUtils;

/**
 * One shared UDP session is opened when the class loads. If the bind fails, the RuntimeException
 * surfaces as ExceptionInInitializerError on first use.
 */
public final class SnmpService {
    private final Snmp listener;

    private SnmpService() {
        // Input.commit writes Counter64, an SNMPv2 type, inside SNMPv1 PDUs.
        SNMP4JSettings.setAllowSNMPv2InV1(true);
        try {
            listener = new Snmp(new DefaultUdpTransportMapping());
            // Without listen, responses arriving on the transport are not processed and every
            // request times out.
            listener.listen();
        } catch (IOException e) {
            throw new RuntimeException("Failed to initialize snmp socket", e);
        }
    }

    private static final SnmpService instance = new SnmpService();

    /**
     * Used by TreeUtils for walks. SNMPv1 has no GETBULK, so the subtree is read one GETNEXT at a
     * time.
     */
    private static final PDUFactory pduFactory = new DefaultPDUFactory(PDU.GETNEXT);

    private static CommunityTarget<Address> spawnTarget(InetAddress destination, String community){
        CommunityTarget<Address> target = new CommunityTarget<>();
        target.setCommunity(new OctetString(community));
        // Standard agent port, SNMPv1. A 5 s timeout with 2 retries allows up to 3 attempts, about
        // 15 s before a null response.
        target.setAddress(new UdpAddress(destination, SnmpConstants.DEFAULT_COMMAND_RESPONDER_PORT));
        target.setVersion(SnmpConstants.version1);
        target.setTimeout(5 * 1000L);
        target.setRetries(2);
        return target;
    }

    /**
     * Perform SNMP get for given destination, community and OID
     * */
    public static Variable get(String oid, InetAddress destination, String community) throws IOException {
        // target for snmp packet
        CommunityTarget<Address> target = spawnTarget(destination, community);
        // creating PDU which represents snmp packet
        PDU pdu = new PDU();
        pdu.add(new VariableBinding(new OID(oid)));

        // try to get result
        ResponseEvent<Address> event = instance.listener.get(pdu, target);
        PDU response = event.getResponse();
        // A null response means the request timed out; callers get null instead of an exception.
        if(response == null) return null;
        // An error status (e.g. noSuchName) means the binding only echoes the request.
        if(response.getErrorStatus() != PDU.noError) throw new IOException(response.getErrorStatusText() + " for " + oid);

        // return first available binding
        for(VariableBinding binding : response.getVariableBindings()){
            // Only one binding was sent, so only the first one is read.
            return binding.getVariable();
        }

        return null;
    }

    /**
     * Perform SNMP set for given destination, community, OID and Variable value
     * */
    public static Variable set(String oid, Variable value, InetAddress destination, String community) throws IOException {
        // creating PDU which represents snmp packet
        PDU pdu = new PDU();
        pdu.add(new VariableBinding(new OID(oid), value));
        // target for snmp packet
        CommunityTarget<Address> target = spawnTarget(destination, community);

        // try to set value
        ResponseEvent<Address> event = instance.listener.set(pdu, target);
        PDU response = event.getResponse();
        if(response == null) return null;
        // An error status means the agent refused the write; the binding only echoes the request.
        if(response.getErrorStatus() != PDU.noError) throw new IOException(response.getErrorStatusText() + " for " + oid);

        // return first available binding
        for(VariableBinding binding : response.getVariableBindings()){
            return binding.getVariable();
        }

        return null;
    }

    /**
     * Perform SNMP getNext for given destination, community and OID
     * */
    public static VariableBinding getNext(String oid, InetAddress destination, String community) throws IOException {
        // creating PDU which represents snmp packet
        PDU pdu = new PDU();
        pdu.add(new VariableBinding(new OID(oid)));
        // target for snmp packet
        CommunityTarget<Address> target = spawnTarget(destination, community);

        // try to get result
        ResponseEvent<Address> event = instance.listener.getNext(pdu, target);
        PDU response = event.getResponse();
        if(response == null) return null;
        // An error status (e.g. noSuchName after the last OID) means there is no next binding.
        if(response.getErrorStatus() != PDU.noError) throw new IOException(response.getErrorStatusText() + " for " + oid);

        // return first available binding
        for(VariableBinding binding : response.getVariableBindings()){
            // The whole binding is returned so the caller also learns which OID came next.
            return binding;
        }

        return null;
    }

    /**
     * Perform complete walk on MIB tree for given destination, community and OID
     * */
    public static Map<OID, Variable> walk(String oid, InetAddress destination, String community) throws IOException {
        // container for resulting oid to variables map
        HashMap<OID, Variable> result = new HashMap<>();
        // target for snmp packet
        CommunityTarget<Address> target = spawnTarget(destination, community);
        // subtree Walker object
        TreeUtils utils = new TreeUtils(instance.listener, pduFactory);
        // walking over subtree
        for(TreeEvent event : utils.getSubtree(target, new OID(oid))){
            // A timeout or an error reply ends the walk early, so the map would be partial.
            if(event.isError()) throw new IOException("Failed to walk " + oid + ": " + event.getErrorMessage());
            VariableBinding[] bindings = event.getVariableBindings();
            // Some tree events carry no bindings; they are skipped.
            if(bindings == null) continue;

            // add bindings to result map
            for(VariableBinding binding : bindings){
                // All values under the subtree are held in memory. If an OID repeats, the later
                // value replaces the earlier one.
                result.put(binding.getOid(), binding.getVariable());
            }

        }

        return result;
    }


}
