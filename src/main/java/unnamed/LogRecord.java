package unnamed;

/**
 * One sent log in the upload history: the id the log server gave it, when it was sent (ms since
 * 1970) and its kind (1 crash report, 2 app log).
 */
public class LogRecord {
    public String loggingId;
    public long timestamp;
    public int type;
}
