package unnamed;

/**
 * Values of the push settings: a device's own push switch as it reported it.
 */
public class ConfigBits {
    public enum PushStatus {
        OPEN, CLOSED, NONE
    }
}
