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
 * Класс для работы с сенсорами. Сенсоры - тип ввода-вывода, предназначенный для считывания показаний сенсоров.
 */
@ComponentDescriptor(ComponentType.SENSOR)
public class Sensor extends AbstractComponentImpl{
    //множитель. Для получения показания, нужно разделить value на multiplier
    private final long multiplier;
    //текущее значение без учета множителя
    private long value;
    //ед.изм. читаемая
    private final String units;

    /**
     * Конструктор для создания экземпляра ввода-вывода типа SENSOR
     * @param device Устройство
     * @param id номер ввода-вывода
     * @param valueCache кеш значений, содержит значения атрибутов ввода-вывода
     * @throws APIException Если не удалось вычитать значения параметров из кеша.
     */
    public Sensor(Device device, int id, Map<OID, Variable> valueCache) throws APIException {
        super(device, id, ComponentType.SENSOR, valueCache);
        // Multiplier and units are read once and are final. fetch refreshes only the raw value
        // (parameter 4).
        this.multiplier = getParameterFromCache(3, valueCache).toLong();
        this.units = getParameterFromCache(5, valueCache).toString();
        this.value = getParameterFromCache(4, valueCache).toLong();
    }

    /**
     * Возвращает имя компонента, значение и единицы измерения
     * @return имя компонента, значение и единицы измерения
     */
    @Override
    public String toString() {
        return super.toString()+" "+ getValue()+" " +getUnits();
    }

    /**
     * Получает текущие состояния параметров с устройства.
     * @throws APIException
     */
    @Override
    public void fetch() throws APIException {
        this.value = getDevice().query(getBaseOid()+".4", Long.class);
    }

    /**
     * Возвращает единицы измерения
     * @return единицы измерения (строка)
     */
    public String getUnits() {
        return units;
    }

    /**
     * Nothing to write, because sensor parameters are only read here.
     */
    @Override
    public void commit() throws APIException {
        //нет редактируемых параметров
    }

    /**
     * The cast applies to value before the division, so the result is floating-point: value 2345
     * with multiplier 100 gives 23.45. A zero multiplier gives Infinity or NaN instead of an
     * exception. A float keeps only about seven significant digits of a large raw value.
     */
    public float getValue(){
        return (float) value/multiplier;
    }
}
