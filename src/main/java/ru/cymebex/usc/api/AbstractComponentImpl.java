/*
 * Shared base for device components: the constructor stores the owning device, numeric id and
 * type, and reads the name from a value cache keyed by OID. Subclasses use getParameterFromCache
 * the same way to pull their other parameters from that cache.
 */
package ru.cymebex.usc.api;

import java.util.Map;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

/**
 * Common attributes for all component types
 * */
public abstract class AbstractComponentImpl implements Component {
    private Device device;
    private int id;
    private ComponentType type;
    private String name;

    @Override
    public String toString() {
        return "[" + id + "] " + type +": "+ name;
    }

    protected final Variable getParameterFromCache(int paramId, Map<OID, Variable> valueCache) {
        // The parameter OID is the component's base OID plus "." plus paramId; a parameter missing
        // from the cache gives null.
        OID paramOid = new OID(getBaseOid() + "." + paramId);
        return valueCache.get(paramOid);
    }

    public AbstractComponentImpl(Device device, int id, ComponentType type, Map<OID, Variable> valueCache) {
        this.device = device;
        this.id = id;
        this.type = type;
        // Parameter 2 holds the name; if the cache lacks it, toString on null throws here.
        this.name = getParameterFromCache(2, valueCache).toString();
    }

    public Device getDevice() {
        return device;
    }

    public int getId(){ return id; }

    public String getBaseOid(){
        return HeaderOid + "." + id;
    }

    public ComponentType getType(){ return type; }

    public String getName(){ return name; }
}
