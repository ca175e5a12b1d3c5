package ru.cymebex.usc.api.Components;

/**
 * Дискретный тип уровня на выходе
 */
public enum IOType {
    /**
     * Нормально-разомкнутый
     */
    NORMAL_OPEN,
    /**
     * Нормально-замкнутый
     */
    NORMAL_CLOSED
}
