package unnamed;

import java.net.InetAddress;
import java.net.URI;

/**
 * Resolves the host of a "http://host[:port]" address to its IP address, giving
 * "http://ip:port/"; an address already holding an IP, or one that cannot be resolved, comes back
 * as it was.
 */
public class AddressResolver {

    public static String resolve(String address) {
        try {
            URI uri = URI.create(address);
            String host = uri.getHost();
            String ip = InetAddress.getByName(host).getHostAddress();
            if (host == null || host.equals(ip)) {
                return address;
            }
            int port = uri.getPort() == -1 ? 80 : uri.getPort();
            return "http://" + ip + ":" + port + "/";
        } catch (Exception e) {
            return address;
        }
    }
}
