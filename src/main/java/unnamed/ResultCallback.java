package unnamed;

/** Told the result of a task that ran in the background. */
public interface ResultCallback {
    void onResult(int code);
}
