/*
 * Talks to one SNMP agent, identified by host and community, and exposes its components and
 * network settings. getComponents walks the HeaderOid subtree once, treats each entry whose OID
 * ends in ".1" as a type code, builds the matching component from the walked map, and caches the
 * list; the lookup methods all search that cached list. query and mutation send a single GET or
 * SET through SnmpService and turn the returned Variable into the requested Java type with
 * variableCast. NetworkSettings is likewise fetched on first request and then reused.
 */
package ru.cymebex.usc.api;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

import ru.cymebex.usc.api.Components.Input;
import ru.cymebex.usc.api.Components.Method;
import ru.cymebex.usc.api.Components.Other;
import ru.cymebex.usc.api.Components.Output;
import ru.cymebex.usc.api.Components.Sensor;
import ru.cymebex.usc.api.Components.VariableValue;

public final class Device {
    private InetAddress host;
    private String community;

    /**
     * Null until the first successful discovery; after that it is never refreshed.
     */
    private List<Component> components = null;

    public NetworkSettings getNetworkSettings() throws APIException {
        // Cached only after fetch succeeds, so a failed fetch is retried on the next call.
        if(networkSettings == null){
            NetworkSettings fetched = new NetworkSettings(this);
            fetched.fetch();
            this.networkSettings = fetched;
        }

        return networkSettings;
    }

    private NetworkSettings networkSettings = null;

    public Device(InetAddress host, String community){
        this.host = host;
        this.community = community;
    }

    private Component spawnComponent(ComponentType type, OID defOid, Map<OID, Variable> cache) throws APIException {
        String dottedString = defOid.toDottedString();
        dottedString = dottedString.replace(Component.HeaderOid + ".","");

        // Example: an OID of HeaderOid + ".7.1" becomes "7.1" once the prefix is stripped, so the
        // id is 7.
        String[] indexedParts = dottedString.split(Pattern.quote("."));
        int id = Integer.parseInt(indexedParts[0]);

        switch (type){
            case OTHER:
                return new Other(this, id, cache);
            case METHOD:
                return new Method(this, id, cache);
            case SENSOR:
                return new Sensor(this, id, cache);
            case INPUT:
                return new Input(this, id, cache);
            case OUTPUT:
                return new Output(this, id, cache);
            case VARIABLE:
                return new VariableValue(this, id, cache);
        }

        return null;
    }

    public Component getComponentById(int id) throws APIException {
        // Returns the first match or null, and triggers discovery if it has not run yet.
        return getComponents().stream().filter(component -> (component.getId() == id)).findFirst().orElse(null);
    }

    public Component getComponentByName(String name) throws APIException {
        return getComponents().stream().filter(component -> (component.getName().equals(name))).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    public <T extends Component> Collection<T> getComponentsByType(Class<T> type) throws APIException {
        // The class must carry ComponentDescriptor, otherwise getAnnotation gives null and this
        // line throws; matching is by the annotated ComponentType, not by Java class.
        final ComponentType matchType = (type.getAnnotation(ComponentDescriptor.class)).value();
        return getComponents().stream().filter(component -> (component.getType() == matchType)).map(component -> (T) component).collect(Collectors.toList());
    }

    public List<Component> getComponents() throws APIException {
        if(components == null){
            List<Component> found = new ArrayList<>();
            try {
                // discover all components
                Map<OID, Variable> map = SnmpService.walk(Component.HeaderOid, host, community);
                // Find components by getting type parameter
                for(OID oid : map.keySet()){
                    // Parameter 1 of each component holds its type code; the whole walked map is
                    // passed on so constructors can read their other parameters without further
                    // requests.
                    if(oid.toDottedString().endsWith(".1")){
                        Variable variable = map.get(oid);
                        ComponentType type = ComponentType.valueOf(variable.toInt());
                        // Spawn instance of component
                        found.add(spawnComponent(type, oid, map));
                    }
                }
                // A failed walk throws before this assignment, so the next call retries discovery.
                components = found;
            } catch (IOException e) {
                throw new APIException("Failed to get list of components", e);
            }
        }
        return components;
    }

    public <T> T query(String oid, Class<T> targetType) throws APIException {
        try {
            Variable variable = SnmpService.get(oid, host, community);
            // SnmpService gives null when the agent did not answer.
            if(variable == null) throw new IOException("No response from " + host);
            return variableCast(variable, targetType);
        } catch (IOException e) {
            throw new APIException("Failed to perform query for oid " + oid, e);
        }
    }

    public <T> T mutation(String oid, Class<T> targetType, Variable value) throws APIException {
        try {
            Variable variable = SnmpService.set(oid, value, host, community);
            // Same null-to-IOException rule as query; the result is the value in the agent's
            // reply.
            if(variable == null) throw new IOException("No response from " + host);
            return variableCast(variable, targetType);
        } catch (IOException e) {
            throw new APIException("Failed to perform mutation for oid " + oid + " with value " + value, e);
        }
    }

    /**
     * Void skips the variable entirely; Short keeps only the low 16 bits of toInt, so 70000
     * becomes 4464; Boolean is true for any nonzero value; an address that getByName cannot
     * resolve gives null rather than an error. Unsupported target classes throw
     * ClassCastException, which query and mutation do not wrap in APIException.
     */
    private static <T> T variableCast(Variable variable, Class<T> castTo){
        if(castTo.equals(Void.class))
            return null;
        if(castTo.equals(Integer.class))
            return (T) Integer.valueOf(variable.toInt());
        if(castTo.equals(Short.class))
            return (T) Short.valueOf((short) variable.toInt());
        if(castTo.equals(Boolean.class))
            return (T) Boolean.valueOf(variable.toInt() != 0);
        if(castTo.equals(Long.class))
            return (T) Long.valueOf(variable.toLong());
        if(castTo.equals(String.class))
            return (T) variable.toString();
        if(castTo.equals(InetAddress.class)){
            try {
                return (T) Inet4Address.getByName(variable.toString());
            } catch (UnknownHostException e) {
                return null;
            }
        }
        if(castTo.equals(Variable.class))
            return (T) variable;
        throw new ClassCastException("Failed to cast " + variable.getSyntaxString() + " to " +castTo.getName());
    }
}
