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
 * Код, реализующий тип ввода-вывода method
 * Тип ввода-вывода вызываемый, т.е. не имеет настраиваемых параметров
 */
@ComponentDescriptor(ComponentType.METHOD)
public class Method extends AbstractComponentImpl {
    /**
     * Конструктор для создания экземпляра ввода-вывода типа METHOD
     * @param device Устройство
     * @param id номер ввода-вывода
     * @param valueCache кеш параметров
     * @throws APIException Если не удалось вычитать параметры ввода-вывода из кеша.
     */
    public Method(Device device, int id, Map<OID, Variable> valueCache) throws APIException {
        // No parameters beyond the base ones are read from the cache.
        super(device, id, ComponentType.METHOD, valueCache);
    }

    /**
     * Empty, so callers can fetch and commit every component the same way. Method keeps no state
     * to refresh or write.
     */
    @Override
    public void fetch() throws APIException {
        //не имеет настраиваемых параметров
    }

    /**
     * Вызывает метод устройства (передает параметр и возвращает результат)
     * @param param параметр, передаваемый устройству.
     * @return Возвращаемое значение метода
     * @throws APIException в случае ошибки
     */
    public Variable invoke(Variable param) throws APIException {
        // Writes param to parameter 3 and returns the device's reply. Each call is a separate
        // device request, and nothing is cached.
        return getDevice().mutation(getBaseOid()+".3", Variable.class, param);
    }

    @Override
    public void commit() throws APIException {
        //не имеет настраиваемых параметров
    }
}
