package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Finds the devices on the local network ("radar"): it sends a UDP probe to port
 * ScreenMetrics.radarPort, as a broadcast on every network the phone is on (and to the phone
 * itself on a loopback-only interface), once a second until stop, and reports each device that
 * answers, once.
 *
 * <h3>Probe and answer</h3>
 * Both are UTF-8 text lines in one datagram. The probe is the line {@code DVRP-SEARCH}. A device
 * answers to the probe's sender with:
 * <pre>
 *   DVRP-DEVICE
 *   name=&lt;device name&gt;
 *   ip=&lt;address the device is reached at; empty: the answer's sender&gt;
 *   port=&lt;its port (the HTTP probe and login port)&gt;
 * </pre>
 * A found device is a DeviceInfo with address "ip:port" and its name in deviceSn.
 */
public class RadarSearcher {
    public static final String PROBE = "DVRP-SEARCH";
    public static final String ANSWER = "DVRP-DEVICE";
    private static final int PROBE_INTERVAL_MS = 1000;

    /** Told of each device found. */
    public interface RadarResultListener {
        void onDeviceFound(DeviceInfo device);
    }

    private volatile RadarResultListener listener;
    private volatile boolean running;
    private DatagramSocket socket;
    private final ArrayList<DeviceInfo> found = new ArrayList<DeviceInfo>();

    /**
     * Starts searching on a thread of its own. Devices found before setListener are told to the
     * listener when it is set.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            socket.setSoTimeout(PROBE_INTERVAL_MS);
        } catch (SocketException e) {
            Logger.error("radar: " + e);
            return;
        }
        running = true;
        final DatagramSocket s = socket;
        Thread thread = new Thread("RadarSearcher") {
            @Override
            public void run() {
                search(s);
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        DatagramSocket s;
        synchronized (this) {
            running = false;
            s = socket;
            socket = null;
        }
        if (s != null) {
            s.close();
        }
    }

    public void setListener(RadarResultListener listener) {
        ArrayList<DeviceInfo> earlier;
        synchronized (this) {
            this.listener = listener;
            earlier = new ArrayList<DeviceInfo>(found);
        }
        if (listener != null) {
            for (DeviceInfo device : earlier) {
                listener.onDeviceFound(device);
            }
        }
    }

    private void search(DatagramSocket s) {
        byte[] buffer = new byte[1024];
        long nextProbe = 0;
        while (running) {
            try {
                if (System.currentTimeMillis() >= nextProbe) {
                    sendProbe(s);
                    nextProbe = System.currentTimeMillis() + PROBE_INTERVAL_MS;
                }
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                s.receive(packet);
                onAnswer(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8),
                        packet.getAddress());
            } catch (SocketTimeoutException e) {
                // no answer within a second: probe again
            } catch (IOException e) {
                if (running) {
                    Logger.error("radar: " + e);
                }
                return;
            }
        }
    }

    /** Sends the probe to each broadcast address the phone has, and to itself on a loopback-only interface. */
    private void sendProbe(DatagramSocket s) throws IOException {
        byte[] probe = (PROBE + "\n").getBytes(StandardCharsets.UTF_8);
        Set<InetAddress> all;
        try {
            all = targets();
        } catch (SocketException e) {
            Logger.info("radar interfaces: " + e);
            return;
        }
        for (InetAddress target : all) {
            try {
                s.send(new DatagramPacket(probe, probe.length, target, ScreenMetrics.radarPort));
            } catch (IOException e) {
                Logger.info("radar probe to " + target + ": " + e);
            }
        }
    }

    private static Set<InetAddress> targets() throws SocketException {
        Set<InetAddress> targets = new LinkedHashSet<InetAddress>();
        boolean hasBroadcast = false;
        ArrayList<InetAddress> loopback = new ArrayList<InetAddress>();
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!ni.isUp()) {
                continue;
            }
            for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                if (!(ia.getAddress() instanceof Inet4Address)) {
                    continue;
                }
                if (ia.getBroadcast() != null) {
                    targets.add(ia.getBroadcast());
                    hasBroadcast = true;
                } else if (ni.isLoopback()) {
                    loopback.add(ia.getAddress());
                }
            }
        }
        // A broadcast reaches the devices on this machine too; without any network, they are
        // reached on the loopback interface.
        if (!hasBroadcast) {
            targets.addAll(loopback);
        }
        return targets;
    }

    private void onAnswer(String text, InetAddress sender) {
        String[] lines = text.split("\n");
        if (lines.length == 0 || !lines[0].trim().equals(ANSWER)) {
            return;
        }
        String name = "";
        String ip = "";
        String port = "";
        for (String line : lines) {
            int eq = line.indexOf('=');
            if (eq == -1) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            if (key.equals("name")) {
                name = value;
            } else if (key.equals("ip")) {
                ip = value;
            } else if (key.equals("port")) {
                port = value;
            }
        }
        if (ip.isEmpty()) {
            ip = sender.getHostAddress();
        }
        DeviceInfo device = new DeviceInfo();
        device.address = port.isEmpty() ? ip : ip + ":" + port;
        device.deviceSn = name;
        RadarResultListener l;
        synchronized (this) {
            for (DeviceInfo known : found) {
                if (known.address.equals(device.address)) {
                    return;
                }
            }
            found.add(device);
            l = listener;
        }
        if (l != null) {
            l.onDeviceFound(device);
        }
    }
}
