package unnamed;

/**
 * The live page's entry points for a channel colour reported by the device (server, channel,
 * colour item, value, mode) and for a toolbar action (id, state).
 */
public interface LiveViewCallback {
    void forwardPlaybackCommand(String server, int player, int color, int value, boolean mode);
    void handleToolbarAction(int id, boolean state);
}
