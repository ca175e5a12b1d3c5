/*
 * Tests Device, its components and NetworkSettings against a StandInDevice agent loaded from
 * stubs/sample-device.txt, using the same host and community that Device uses. @Before builds a
 * new agent and Device for each test, and @After closes the agent, so values written in one test
 * are reloaded from the file before the next. Tests often change an agent value directly through
 * SnmpService, then check that fetch, commit and lookups see the change. Error paths are covered
 * too: a wrongly typed value makes discovery or the settings fetch throw, and a closed agent makes
 * calls fail.
 */
package ru.cymebex.usc.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

import ru.cymebex.usc.api.Components.IOType;
import ru.cymebex.usc.api.Components.Input;
import ru.cymebex.usc.api.Components.InputAction;
import ru.cymebex.usc.api.Components.Method;
import ru.cymebex.usc.api.Components.Output;
import ru.cymebex.usc.api.Components.Sensor;
import ru.cymebex.usc.api.Components.VariableValue;
import stubs.StandInDevice;

/**
 * The jobs of the library, run as a caller runs them against the stand-in device of stubs/.
 */
public class DeviceTest {
    /**
     * Device and the raw helpers below both use this address and community, so held and change
     * reach the same agent values the Device reads and writes.
     */
    private static final InetAddress HOST = InetAddress.getLoopbackAddress();
    private static final String COMMUNITY = "public";

    private StandInDevice standIn;
    private Device device;

    @Before
    public void start() throws IOException {
        // The constructor loads the data file and starts listening before it returns, so Device
        // calls made right after it are answered.
        standIn = new StandInDevice("stubs/sample-device.txt");
        device = new Device(HOST, COMMUNITY);
    }

    @After
    public void stop() throws IOException {
        // Closing releases the agent's UDP listener before the next test starts its own.
        standIn.close();
    }

    /**
     * Reads the agent directly rather than through a component, so assertions check what a commit
     * actually wrote.
     */
    private static Variable held(String oid) throws IOException {
        return SnmpService.get(oid, HOST, COMMUNITY);
    }

    /**
     * The agent's SET replaces only OIDs it already holds and stores any variable type, which lets
     * tests plant a value of the wrong type.
     */
    private static void change(String oid, Variable value) throws IOException {
        SnmpService.set(oid, value, HOST, COMMUNITY);
    }

    /**
     * Components are sorted by id because the order getComponents returns is not asserted; each
     * expected string is id, simple class name and name.
     */
    @Test
    public void discoversEachComponentAsTheClassOfItsType() throws Exception {
        // A discovery that fails part way keeps no list, so the next call walks again.
        change(Component.HeaderOid + ".3.3", new OctetString("x"));
        assertThrows(UnsupportedOperationException.class, device::getComponents);
        change(Component.HeaderOid + ".3.3", new Integer32(100));
        assertEquals(Arrays.asList("1 Other Door panel", "2 Method Reboot", "3 Sensor Temperature",
                        "4 Input Door sensor", "5 Output Siren", "6 VariableValue Threshold"),
                device.getComponents().stream().sorted(Comparator.comparingInt(Component::getId))
                        .map(c -> c.getId() + " " + c.getClass().getSimpleName() + " " + c.getName())
                        .collect(Collectors.toList()));
    }

    /**
     * Lookups that match nothing return null rather than throwing.
     */
    @Test
    public void findsComponentsByIdNameAndTypeAndNullForUnknown() throws APIException {
        assertEquals("Siren", device.getComponentById(5).getName());
        assertEquals(4, device.getComponentByName("Door sensor").getId());
        // Filtering by class finds exactly one component here, the Sensor with id 3.
        Collection<Sensor> sensors = device.getComponentsByType(Sensor.class);
        assertEquals(1, sensors.size());
        assertEquals(3, sensors.iterator().next().getId());
        assertNull(device.getComponentById(99));
        assertNull(device.getComponentByName("Nothing"));
    }

    /**
     * The OID changed here is the one read back as the timezone offset: it is set to Integer32(3)
     * below and 3 is asserted.
     */
    @Test
    public void readsNetworkSettings() throws Exception {
        // A fetch that fails part way keeps no settings, so the next call fetches again.
        change("1.3.6.1.2.1.4.20.1.103.0", new OctetString("x"));
        assertThrows(UnsupportedOperationException.class, device::getNetworkSettings);
        change("1.3.6.1.2.1.4.20.1.103.0", new Integer32(3));
        NetworkSettings settings = device.getNetworkSettings();
        assertEquals("192.0.2.10", settings.getIp().getHostAddress());
        assertEquals("255.255.255.0", settings.getMask().getHostAddress());
        assertEquals("192.0.2.1", settings.getGateway().getHostAddress());
        assertEquals("192.0.2.20", settings.getTrapServer().getHostAddress());
        assertEquals("192.0.2.30", settings.getNtp().getHostAddress());
        assertEquals("USC-sample", settings.getSysName());
        assertEquals("public", settings.getCommunity());
        assertEquals(3, settings.getTimezoneOffset());
    }

    /**
     * Every field is changed and committed, then read back through a new Device, so the values
     * must come from the agent rather than from this settings object; the offset -2 checks that a
     * negative short survives the round trip.
     */
    @Test
    public void commitsEveryNetworkSetting() throws Exception {
        NetworkSettings settings = device.getNetworkSettings();
        settings.setIp(InetAddress.getByName("192.0.2.11"));
        settings.setMask(InetAddress.getByName("255.255.0.0"));
        settings.setGateway(InetAddress.getByName("192.0.2.2"));
        settings.setTrapServer(InetAddress.getByName("192.0.2.21"));
        settings.setNtp(InetAddress.getByName("192.0.2.31"));
        settings.setSysName("renamed");
        settings.setCommunity("private");
        settings.setTimezoneOffset((short) -2);
        settings.commit();

        NetworkSettings read = new Device(HOST, COMMUNITY).getNetworkSettings();
        assertEquals("192.0.2.11", read.getIp().getHostAddress());
        assertEquals("255.255.0.0", read.getMask().getHostAddress());
        assertEquals("192.0.2.2", read.getGateway().getHostAddress());
        assertEquals("192.0.2.21", read.getTrapServer().getHostAddress());
        assertEquals("192.0.2.31", read.getNtp().getHostAddress());
        assertEquals("renamed", read.getSysName());
        assertEquals("private", read.getCommunity());
        assertEquals(-2, read.getTimezoneOffset());

        // A device that does not answer fails the commit and the fetch.
        standIn.close();
        // The second fetch uses a new Device, so it has no earlier settings to fall back on.
        assertThrows(APIException.class, settings::commit);
        assertThrows(APIException.class, () -> new Device(HOST, COMMUNITY).getNetworkSettings());
    }

    @Test
    public void readsSensorAndRefreshesItsValue() throws Exception {
        // The reading is a float, so a 1e-4 tolerance is used; writing raw 1890 at .4 then
        // fetching gives 18.9, that is 1890 / 100.
        Sensor sensor = (Sensor) device.getComponentById(3);
        assertEquals(23.45f, sensor.getValue(), 1e-4f);
        assertEquals("C", sensor.getUnits());
        // toString is formatted as "[id] TYPE: name value units".
        assertEquals("[3] SENSOR: Temperature 23.45 C", sensor.toString());

        change(sensor.getBaseOid() + ".4", new Integer32(1890));
        sensor.fetch();
        assertEquals(18.9f, sensor.getValue(), 1e-4f);
    }

    @Test
    public void readsInputAndRefreshesItsState() throws Exception {
        // In the trace below, .4 is the triggered flag (1 gives true), .5 the Counter64 counter,
        // .6 the action bitmask and .7 the target output id; the initial target 5 is the Siren.
        Input input = (Input) device.getComponentById(4);
        assertEquals(IOType.NORMAL_OPEN, input.getOutputType());
        assertFalse(input.isTriggered());
        assertEquals(12, input.getCounter());
        // Expected actions are built with parseInt, so the test does not depend on which actions
        // the bits of 6 stand for.
        assertEquals(InputAction.parseInt(6), input.getActions());
        assertEquals(5, input.getTargetOutput());

        change(input.getBaseOid() + ".4", new Integer32(1));
        change(input.getBaseOid() + ".5", new Counter64(13));
        change(input.getBaseOid() + ".6", new Integer32(16));
        change(input.getBaseOid() + ".7", new Integer32(2));
        input.fetch();
        assertTrue(input.isTriggered());
        assertEquals(13, input.getCounter());
        assertEquals(InputAction.parseInt(16), input.getActions());
        assertEquals(2, input.getTargetOutput());
    }

    /**
     * Values planted at .5, .6 and .7 are overwritten by the commit with the input's held 12, 6
     * and 5, which shows that commit writes those fields as well as the new output type.
     */
    @Test
    public void commitsInputConfiguration() throws Exception {
        Input input = (Input) device.getComponentById(4);
        change(input.getBaseOid() + ".5", new Counter64(99));
        change(input.getBaseOid() + ".6", new Integer32(0));
        change(input.getBaseOid() + ".7", new Integer32(0));
        input.setOutputType(IOType.NORMAL_CLOSED);
        input.commit();

        // NORMAL_CLOSED is written as 1.
        assertEquals(1, held(input.getBaseOid() + ".3").toInt());
        assertEquals(new Counter64(12), held(input.getBaseOid() + ".5"));
        assertEquals(6, held(input.getBaseOid() + ".6").toInt());
        assertEquals(5, held(input.getBaseOid() + ".7").toInt());
    }

    @Test
    public void readsOutputAndRefreshesItsState() throws Exception {
        Output output = (Output) device.getComponentById(5);
        assertEquals(IOType.NORMAL_OPEN, output.getOutputType());
        assertFalse(output.isTriggered());

        // Only .4, the triggered flag, is changed; fetch must pick it up.
        change(output.getBaseOid() + ".4", new Integer32(1));
        output.fetch();
        assertTrue(output.isTriggered());
    }

    /**
     * Triggered true and NORMAL_CLOSED each arrive at the agent as 1, at .4 and .3.
     */
    @Test
    public void switchesOutput() throws Exception {
        Output output = (Output) device.getComponentById(5);
        output.setTriggered(true);
        output.setOutputType(IOType.NORMAL_CLOSED);
        output.commit();

        assertEquals(1, held(output.getBaseOid() + ".3").toInt());
        assertEquals(1, held(output.getBaseOid() + ".4").toInt());
    }

    @Test
    public void invokesMethodAndReturnsTheReply() throws Exception {
        // invoke sends its argument as a SET on .3 and returns the reply; the agent echoes the
        // stored value, so the result is 7.
        Method method = (Method) device.getComponentById(2);
        assertEquals(new Integer32(7), method.invoke(new Integer32(7)));
        assertEquals(new Integer32(7), held(method.getBaseOid() + ".3"));
    }

    @Test
    public void readsAndWritesVariableWithItsType() throws Exception {
        VariableValue variable = (VariableValue) device.getComponentById(6);
        assertEquals(new Integer32(30), variable.getValue());

        change(variable.getBaseOid() + ".3", new Integer32(31));
        variable.fetch();
        assertEquals(new Integer32(31), variable.getValue());

        // The value keeps whatever SNMP type it is given: an OctetString replaces the Integer32,
        // and the agent stores it unchanged.
        variable.setValue(new OctetString("high"));
        variable.commit();
        assertEquals(new OctetString("high"), held(variable.getBaseOid() + ".3"));
    }

    @Test
    public void makesRawSnmpCalls() throws IOException {
        assertEquals(new OctetString("USC-sample"), SnmpService.get("1.3.6.1.2.1.1.5.0", HOST, COMMUNITY));
        // set returns the variable from the agent's reply, which echoes the value written.
        assertEquals(new Integer32(4), SnmpService.set("1.3.6.1.2.1.4.20.1.103.0", new Integer32(4), HOST, COMMUNITY));
        // getNext returns the whole binding, including the OID that follows the one asked for.
        assertEquals(new VariableBinding(new OID("1.3.6.1.4.1.13666.2.1.2"), new OctetString("Door panel")),
                SnmpService.getNext("1.3.6.1.4.1.13666.2.1.1", HOST, COMMUNITY));
        assertEquals(5, SnmpService.walk("1.3.6.1.4.1.13666.2.3", HOST, COMMUNITY).size());

        // An error status or a timeout is an IOException, not an echoed value or a partial walk.
        assertThrows(IOException.class, () -> SnmpService.get("1.3.6.1.4.1.13666.2.9.9", HOST, COMMUNITY));
        assertThrows(IOException.class, () -> SnmpService.set("1.3.6.1.4.1.13666.2.9.9", new Integer32(1), HOST, COMMUNITY));
        // No OID follows this one in the agent's data, so it answers noSuchName and the call
        // throws.
        assertThrows(IOException.class, () -> SnmpService.getNext("1.3.6.1.4.1.13666.2.6.3", HOST, COMMUNITY));
        standIn.close();
        // With the agent closed the request gets no answer, and walk throws instead of returning
        // an empty or partial list.
        assertThrows(IOException.class, () -> SnmpService.walk("1.3.6.1.4.1.13666.2.3", HOST, COMMUNITY));
    }

    /**
     * The sysName OID holds an OctetString (see makesRawSnmpCalls), which query cannot cast to
     * Double.
     */
    @Test(expected = ClassCastException.class)
    public void queryRejectsATypeItCannotCastTo() throws APIException {
        device.query("1.3.6.1.2.1.1.5.0", Double.class);
    }
}
