package ru.cymebex.usc.api.Components;

import java.util.Map;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;

import ru.cymebex.usc.api.APIException;
import ru.cymebex.usc.api.AbstractComponentImpl;
import ru.cymebex.usc.api.ComponentDescriptor;
import ru.cymebex.usc.api.ComponentType;
import ru.cymebex.usc.api.Device;

/**
 * Выход.
 */
@ComponentDescriptor(ComponentType.OUTPUT)
public class Output extends AbstractComponentImpl {

    //тип выхода
    private IOType outputType;
    //состояние активации
    private boolean triggered;

    public Output(Device device, int id, Map<OID, Variable> valueCache) throws APIException {
        super(device, id, ComponentType.OUTPUT, valueCache);
        // Parameter 3 set to zero means NORMAL_OPEN, and any nonzero value means NORMAL_CLOSED. A
        // nonzero parameter 4 means triggered.
        this.outputType = (getParameterFromCache(3, valueCache).toInt() == 0) ? IOType.NORMAL_OPEN : IOType.NORMAL_CLOSED;
        this.triggered = (getParameterFromCache(4, valueCache).toInt() != 0);
    }

    /**
     * Получает текущие состояния параметров с устройства. Для Output требуется вычитать из устройства значение поля triggered.
     * @throws APIException
     */
    @Override
    public void fetch() throws APIException {
        // Only the state is re-read. The output type keeps its local value, so an uncommitted
        // setOutputType survives fetch.
        this.triggered = getDevice().query(getBaseOid()+".4", Boolean.class);
    }

    /**
     * Возвращает текущий тип выхода
     * @return
     */
    public IOType getOutputType() {
        return outputType;
    }

    /**
     * Задает тип выхода. НЕ отправляет изменений на устройство!
     * @param outputType тип выхода
     */
    public void setOutputType(IOType outputType) {
        this.outputType = outputType;
    }

    /**
     * Получает состояние активности выхода, без опроса устройства (используется кешированное состояние)
     * @return true - выход активен
     */
    public boolean isTriggered() {
        return triggered;
    }

    /**
     * Задает состояние активности для выхода, без обращения к устройству.
     * Изменение отправляется на устройство при вызове commit()
     * @param triggered
     */
    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }

    /**
     * Sends the type and then the state as separate requests, each encoded as 0 or 1. If the
     * second request fails, the type is already written. Unlike Input, the triggered state is
     * written here, so setTriggered followed by commit switches the output.
     */
    @Override
    public void commit() throws APIException {
        Device device = getDevice();
        device.mutation(getBaseOid()+".3", Void.class, (outputType == IOType.NORMAL_OPEN) ? new UnsignedInteger32(0) : new UnsignedInteger32(1));
        device.mutation(getBaseOid()+".4", Void.class, (triggered) ? new UnsignedInteger32(1) : new UnsignedInteger32(0));
    }
}
