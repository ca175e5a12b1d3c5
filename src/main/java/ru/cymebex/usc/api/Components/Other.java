/*
 * Represents a component of type OTHER with no parameters to read or write. fetch and commit have
 * empty bodies, so neither of them queries or changes the device, and any setup work happens in
 * the base class constructor.
 */
package ru.cymebex.usc.api.Components;

import java.util.Map;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

import ru.cymebex.usc.api.APIException;
import ru.cymebex.usc.api.AbstractComponentImpl;
import ru.cymebex.usc.api.ComponentDescriptor;
import ru.cymebex.usc.api.ComponentType;
import ru.cymebex.usc.api.Device;

/**
 * Другой тип ввода-вывода.
 * Такой тип ввода-вывода не имеет настраиваемых/читаемых параметров.
 */

@ComponentDescriptor(ComponentType.OTHER)
public class Other extends AbstractComponentImpl {
    public Other(Device device, int id, Map<OID, Variable> valueCache) throws APIException {
        // Any reading of the value cache happens in the base class; no extra parameter is read
        // here.
        super(device, id, ComponentType.OTHER, valueCache);
    }

    @Override
    public void fetch() throws APIException {
        //нет параметров
    }

    @Override
    public void commit() throws APIException {
        //нет параметров
    }
}
