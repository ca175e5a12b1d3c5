/*
 * Example: prints each component of a USC controller and its network settings.
 * Run from the project's root after the build: java -cp "target/classes:$(cat target/classpath.txt)" example/Example.java HOST COMMUNITY
 */
import java.net.InetAddress;

import ru.cymebex.usc.api.Component;
import ru.cymebex.usc.api.Device;
import ru.cymebex.usc.api.NetworkSettings;

public class Example {
    public static void main(String[] args) throws Exception {
        Device device = new Device(InetAddress.getByName(args[0]), args[1]);
        for (Component component : device.getComponents())
            System.out.println(component);

        NetworkSettings settings = device.getNetworkSettings();
        System.out.println("ip " + settings.getIp().getHostAddress() + ", mask " + settings.getMask().getHostAddress()
                + ", gateway " + settings.getGateway().getHostAddress());
        System.out.println("trap server " + settings.getTrapServer().getHostAddress() + ", NTP server "
                + settings.getNtp().getHostAddress() + ", timezone offset " + settings.getTimezoneOffset());
        System.out.println("sysName " + settings.getSysName() + ", community " + settings.getCommunity());
    }
}
