package ru.cymebex.usc.api.Components;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Возможные действия на срабатывание входа
 */
public enum InputAction {
    /**
     * Сирена
     */
    TRIGGER_ALARM(0x01),
    /**
     * Отправка сообщений по протоколу SNMP
     */
    SEND_TRAP(0x02),
    /**
     * Включение выходов
     */
    ENABLE_OUTPUT(0x04),
    /**
     * Отключение выходов
     */
    DISABLE_OUTPUT(0x08);

    /**
     * Битовая маска, соответствующая значению
     */
    private final byte value;

    InputAction(int value){
        this.value = (byte) (value & 0xFF);
    }

    /**
     * Set bits become actions in declaration order. Zero gives an empty list, and bits that match
     * no action are dropped.
     */
    public static Collection<InputAction> parseInt(int value) {
        ArrayList<InputAction> result = new ArrayList<>();

        for(InputAction act: InputAction.values()){
            //проверяем бит действия
            if((value & act.value) != 0){
                result.add(act);
            }
        }


        return result;
    }

    /**
     * Uses the same masks as parseInt, so the two round-trip. An empty collection gives 0, and
     * duplicates set the same bit once.
     */
    public static int toInt(Collection<InputAction> value) {
        int result = 0;

        for(InputAction act : value){
            result |= act.value;
        }

        return result;
    }
}
