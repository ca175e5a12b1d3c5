/*
 * Checks how integer codes from the device are decoded: ComponentType.valueOf compares only the
 * low byte and falls back to OTHER, and InputAction converts between a bitmask and a list of
 * actions.
 */
package ru.cymebex.usc.api;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.junit.Test;

import ru.cymebex.usc.api.Components.InputAction;

/**
 * The codes the device sends for component types and input actions.
 */
public class TypeCodesTest {
    @Test
    public void componentTypeComparesTheLowByteAndFallsBackToOther() {
        // The low byte of 0x102 is 0x02, so the 0x100 bit is ignored.
        assertEquals(ComponentType.SENSOR, ComponentType.valueOf(0x102));
        assertEquals(ComponentType.OTHER, ComponentType.valueOf(0x2A));
    }

    @Test
    public void inputActionsRoundTripAndDropUnknownBits() {
        Collection<InputAction> all = Arrays.asList(InputAction.values());
        assertEquals(all, InputAction.parseInt(InputAction.toInt(all)));
        int sendTrap = InputAction.toInt(Collections.singletonList(InputAction.SEND_TRAP));
        // 0x20 is not an action bit, so parseInt drops it.
        assertEquals(Collections.singletonList(InputAction.SEND_TRAP), InputAction.parseInt(sendTrap | 0x20));
        assertEquals(Arrays.asList(InputAction.TRIGGER_ALARM, InputAction.ENABLE_OUTPUT), InputAction.parseInt(0x05));
    }
}
