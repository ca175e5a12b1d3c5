package ru.cymebex.usc.api.Components;

import java.util.Collection;
import java.util.Map;

import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;

import ru.cymebex.usc.api.APIException;
import ru.cymebex.usc.api.AbstractComponentImpl;
import ru.cymebex.usc.api.ComponentDescriptor;
import ru.cymebex.usc.api.ComponentType;
import ru.cymebex.usc.api.Device;

/**
 * Класс, реализующий ввод-вывод типа Input.
 */
@ComponentDescriptor(ComponentType.INPUT)
public class Input extends AbstractComponentImpl{
    //тип выхода
    private IOType outputType;
    //состояние активации
    private boolean triggered;
    //кол-во срабатываний
    private long counter;
    //возможные действия
    private Collection<InputAction> actions;
    //для действия ENABLE_OUTPUT или DISABLE_OUTPUT -  номер выхода
    private int targetOutput;


    /**
     * Конструктор для создания экземпляра ввода-вывода типа INPUT
     * @param device устройство
     * @param id номер ввода-вывода
     * @param valueCache кеш значений, содержит значения атрибутов ввода-вывода
     * @throws APIException Если не удалось вычитать значения параметров из кеша.
     */
    public Input(Device device, int id, Map<OID, Variable> valueCache) throws APIException {
        super(device, id, ComponentType.INPUT, valueCache);
        // Parameter 3 set to zero reads as NORMAL_OPEN, and any nonzero value as NORMAL_CLOSED,
        // while commit writes back only 0 or 1. Parameters 3 to 7 must all be in the cache.
        this.outputType = (getParameterFromCache(3, valueCache).toInt() == 0) ? IOType.NORMAL_OPEN : IOType.NORMAL_CLOSED;
        this.triggered = (getParameterFromCache(4, valueCache).toInt() != 0);
        this.counter = getParameterFromCache(5, valueCache).toLong();
        this.actions = InputAction.parseInt(getParameterFromCache(6, valueCache).toInt());
        this.targetOutput = getParameterFromCache(7, valueCache).toInt();

    }

    /**
     * Получает текущие состояния параметров с устройства. Для Input требуется вычитать из устройства все параметры, кроме outputType.
     * @throws APIException
     */
    @Override
    public void fetch() throws APIException {
        Device device = getDevice();
        // The output type (parameter 3) is not re-read, so a local setOutputType survives fetch
        // until commit.
        this.triggered = device.query(getBaseOid()+".4", Boolean.class);
        this.counter = device.query(getBaseOid()+".5", Long.class);
        this.actions = InputAction.parseInt(device.query(getBaseOid()+".6", Integer.class));
        this.targetOutput = device.query(getBaseOid()+".7", Integer.class);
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
     * Получает состояние активности ввода без опроса устройства (используется кешированное состояние)
     * @return true - ввод активен
     */
    public boolean isTriggered() {
        return triggered;
    }

    /**
     * Задает состояние активности без обращения к устройству.
     * @param triggered
     */
    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }

    /**
     * Возвращает кол-во срабатываний (кешированное значение)
     * @return кол-во срабатываний
     */
    public long getCounter() {
        return counter;
    }

    /**
     * Возвращает действия на срабатывание входа (кешированное значение)
     * @return действия
     */
    public Collection<InputAction> getActions() {
        return actions;
    }

    /**
     * Возвращает номер выхода для действия ENABLE_OUTPUT или DISABLE_OUTPUT (кешированное значение)
     * @return номер выхода
     */
    public int getTargetOutput() {
        return targetOutput;
    }

    /**
     * Writes the type, counter, actions and target output in that order, one request each, so a
     * failure midway leaves the earlier writes applied. Parameter 4 is never written, so
     * setTriggered changes only the local copy and the next fetch overwrites it.
     */
    @Override
    public void commit() throws APIException {
        Device device = getDevice();
        device.mutation(getBaseOid()+".3", Void.class, (outputType == IOType.NORMAL_OPEN) ? new UnsignedInteger32(0) : new UnsignedInteger32(1));
        // The counter has no setter here, so this writes back the last value read from the cache
        // or by fetch.
        device.mutation(getBaseOid()+".5", Void.class, new Counter64(counter));
        device.mutation(getBaseOid()+".6", Void.class, new UnsignedInteger32(InputAction.toInt(actions)));
        device.mutation(getBaseOid()+".7", Void.class, new UnsignedInteger32(targetOutput));

    }
}
