/*
 * Local, editable copy of a device's network configuration. fetch fills every field with one GET
 * per OID through Device.query, the setters change only the local fields, and commit pushes all of
 * them back with one SET each through Device.mutation. Nothing is sent until commit is called, and
 * commit sends every field, whether changed or not.
 */
package ru.cymebex.usc.api;

import java.net.InetAddress;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OctetString;

/**
 * Device network settings.
 * */
public class NetworkSettings {
    /**
     * Owning device whose host and community are used for every request.
     */
    private final Device device;
    private InetAddress ip;
    private InetAddress mask;
    private InetAddress gateway;
    private InetAddress ntp;
    /**
     * The community value to write to the device; it is independent of the one Device uses to send
     * requests.
     */
    private String community;
    private String sysName;
    /**
     * Read as Short, so a reply outside the 16-bit range wraps.
     */
    private short timezoneOffset;
    private InetAddress trapServer;

    public NetworkSettings(Device device) {
        this.device = device;
    }

    public InetAddress getIp() {
        return ip;
    }

    public void setIp(InetAddress ip) {
        this.ip = ip;
    }

    public InetAddress getMask() {
        return mask;
    }

    public void setMask(InetAddress mask) {
        this.mask = mask;
    }

    public InetAddress getGateway() {
        return gateway;
    }

    public void setGateway(InetAddress gateway) {
        this.gateway = gateway;
    }

    public InetAddress getNtp() {
        return ntp;
    }

    public void setNtp(InetAddress ntp) {
        this.ntp = ntp;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public String getSysName() {
        return sysName;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    public short getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setTimezoneOffset(short timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    public InetAddress getTrapServer() {
        return trapServer;
    }

    public void setTrapServer(InetAddress trapServer) {
        this.trapServer = trapServer;
    }

    /**
     * Requests run in field order; if one fails, the fields read before it keep their new values
     * and the rest keep their old ones.
     */
    public void fetch() throws APIException {
        // The InetAddress reads go through getByName on the string form of the reply and become
        // null if it cannot be resolved.
        this.ip = device.query("1.3.6.1.2.1.4.20.1.1.0", InetAddress.class);
        this.mask = device.query("1.3.6.1.2.1.4.20.1.3.0", InetAddress.class);
        this.gateway = device.query("1.3.6.1.2.1.4.20.1.7.0", InetAddress.class);
        this.trapServer = device.query("1.3.6.1.2.1.4.20.1.100.0", InetAddress.class);
        this.ntp = device.query("1.3.6.1.2.1.4.20.1.102.0", InetAddress.class);
        this.sysName = device.query("1.3.6.1.2.1.1.5.0", String.class);
        this.community = device.query("1.3.6.1.2.1.4.20.1.101.0", String.class);
        this.timezoneOffset = device.query("1.3.6.1.2.1.4.20.1.103.0", Short.class);
    }

    /**
     * One SET per field, in the same order as fetch except that the community comes last. A
     * failure stops the remaining writes, and earlier writes stay applied on the device.
     */
    public void commit() throws APIException {
        device.mutation("1.3.6.1.2.1.4.20.1.1.0", Void.class, new IpAddress(ip));
        device.mutation("1.3.6.1.2.1.4.20.1.3.0", Void.class, new IpAddress(mask));
        device.mutation("1.3.6.1.2.1.4.20.1.7.0", Void.class, new IpAddress(gateway));
        device.mutation("1.3.6.1.2.1.4.20.1.100.0", Void.class, new IpAddress(trapServer));
        device.mutation("1.3.6.1.2.1.4.20.1.102.0", Void.class, new IpAddress(ntp));
        device.mutation("1.3.6.1.2.1.1.5.0", Void.class, new OctetString(sysName));
        // The short widens to Integer32 here, so negative offsets are sent as negative integers.
        device.mutation("1.3.6.1.2.1.4.20.1.103.0", Void.class, new Integer32(timezoneOffset));
        // The Device keeps its original community for all later requests, so the community is
        // written last.
        device.mutation("1.3.6.1.2.1.4.20.1.101.0", Void.class, new OctetString(community));
    }
}
