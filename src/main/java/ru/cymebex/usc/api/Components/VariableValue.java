/*
 * Holds one device variable whose value is parameter 3 under the component's base OID. The
 * constructor takes the first value from the value cache, fetch replaces it by querying the
 * device, setValue changes only the local copy, and commit writes that copy back.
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
 * Переменная.
 */
@ComponentDescriptor(ComponentType.VARIABLE)
public class VariableValue extends AbstractComponentImpl {

    /**
     * Значение переменной, можно установить динамически
     * Методы запроса и записи работают с параметром с номером 3
     */
    private Variable value;
    public Variable getValue(){
        return value;
    }
    public void setValue(Variable value){
        this.value = value;
    }

    public VariableValue(Device device, int id, Map<OID, Variable> valueCache) throws APIException {
        super(device, id, ComponentType.VARIABLE, valueCache);
        this.value = getParameterFromCache(3, valueCache);
    }

    @Override
    public void fetch() throws APIException {
        this.value = getDevice().query(getBaseOid()+".3", Variable.class);
    }

    @Override
    public void commit() throws APIException {
        // The value is sent exactly as stored, so a value given to setValue since the last fetch
        // reaches the device only through this call.
        getDevice().mutation(getBaseOid()+".3", Void.class, this.value);
    }
}
