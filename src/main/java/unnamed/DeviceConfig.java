/*
 * Plain mutable record of public fields with defaults: strings start null, flags start false
 * except valid, retryCount is 3, timestamp is -1, and each instance gets its own 64-int pixels
 * array.
 */
package unnamed;

public class DeviceConfig {

    public String name = null;
    public String address = null;
    public String account = null;
    public String password = null;
    public boolean connected = false;
    public boolean enabled = false;
    public boolean busy = false;
    public int width = 0;
    public int height = 0;
    public int[] pixels = new int[64];
    public boolean ready = false;
    public String token = null;
    public int retryCount = 3;
    public boolean paused = false;
    public String label = null;
    public boolean visible = false;
    public long timestamp = -1;
    public boolean valid = true;
}
