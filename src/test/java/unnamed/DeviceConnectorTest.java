/*
 * Each test starts a new RecorderStandIn and builds a DeviceConnector toward it. A blocking queue
 * fed by the listener lets the test thread wait for the connector's event codes from any thread.
 * The codes seen are 0 for logged in (device and channels saved in ScreenMetrics.deviceManager), 1
 * for a failed login (errorCode 2 for a wrong password) and 101 for an address where nothing
 * listens.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.RecorderStandIn;

/** Connecting to a device the way the app does, through DeviceConnector, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectorTest {
    /**
     * Each entry is {event code as Integer, DeviceInfo}, taken in arrival order.
     */
    private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
    private final ActionListener listener = new ActionListener() {
        @Override
        public void onEvent(ServerClient client, DeviceInfo deviceInfo, int event) {
            events.add(new Object[] {event, deviceInfo});
        }

        // Errors are not recorded; the tests check event codes only.
        @Override
        public void onError(String address, int code) {
        }
    };
    private RecorderStandIn device;
    private DeviceConnector connector;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startDevice() throws Exception {
        device = new RecorderStandIn();
    }

    @After
    public void stop() throws Exception {
        // The connector is disconnected before the device stops.
        if (connector != null) {
            connector.disconnect(true);
        }
        device.stop();
    }

    /**
     * Waits up to 20 seconds for the next event, failing with "no event" on timeout. The expected
     * int is boxed to compare with the stored Integer.
     */
    private DeviceInfo awaitEvent(int expected) throws InterruptedException {
        Object[] e = events.poll(20, TimeUnit.SECONDS);
        assertNotNull("no event", e);
        assertEquals(expected, e[0]);
        return (DeviceInfo) e[1];
    }

    @Test
    public void logsInByAddressAndSavesTheDeviceWithItsChannels() throws Exception {
        // The constructor alone starts the attempt, since event 0 arrives with no startConnect
        // call. The saved entry is found by address and holds the given name in deviceSn.
        connector = new DeviceConnector(context, listener, "Shop", device.getAddress(), "", "admin", "123456", false, false, 0);

        DeviceInfo info = awaitEvent(0);
        assertEquals(device.getAddress(), info.device.getSn());
        assertEquals(Arrays.asList("Front door", "Garage", "Garden", "Hall"), info.channelNames);
        DeviceInfo saved = ScreenMetrics.deviceManager.findDevice(device.getAddress(), true);
        assertEquals("Shop", saved.deviceSn);
        assertEquals(6, saved.serverType);
    }

    @Test
    public void wrongPasswordEndsInTheWrongPasswordEvent() throws Exception {
        connector = new DeviceConnector(context, listener, "Shop", device.getAddress(), "", "admin", "wrong", false, false, 0);

        assertEquals(2, awaitEvent(1).errorCode);
        // A failed login leaves nothing in the device store.
        assertNull(ScreenMetrics.deviceManager.findDevice(device.getAddress(), true));
    }

    @Test
    public void addressNobodyListensOnEndsInTheNoConnectionEvent() throws Exception {
        int port;
        // Port 0 lets the system pick a free port. Closing the socket at once leaves nothing
        // listening there.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        connector = new DeviceConnector(context, listener, "Gone", "127.0.0.1:" + port, "", "admin", "123456", false, false, 0);
        connector.setListener(listener);
        // The constructor's first attempt may have run before the listener was set.
        connector.startConnect();

        assertEquals("127.0.0.1:" + port, awaitEvent(101).address);
    }

    @Test
    public void logsInBySerialThroughNatTraversal() throws Exception {
        // nat.map ties the serial to the device's address. The lower-case serial passed in comes
        // back upper-case from getSn and as the store key.
        System.setProperty("nat.map", "DVR0042=" + device.getAddress());
        connector = new DeviceConnector(context, listener, "Barn", "dvr0042", "", "admin", "123456", false, false, 0);

        DeviceInfo info = awaitEvent(0);
        assertEquals("DVR0042", info.device.getSn());
        assertEquals(4, info.channelCount);
        assertNotNull(ScreenMetrics.deviceManager.findDevice("DVR0042", true));
    }
}
