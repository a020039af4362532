package unnamed;

/**
 * The device's e-mail sender settings (item 0x60A), 168 bytes: SMTP server (64 bytes UTF-8,
 * NUL-padded), int port, int SSL (1 on), sender address (64), password (32).
 */
public class EmailConfig {
    public byte[] smtpServer = new byte[64];
    public int port;
    public int ssl;
    public byte[] sender = new byte[64];
    public byte[] password = new byte[32];

    /** Size on the wire. */
    public static int size() {
        return 168;
    }
}
