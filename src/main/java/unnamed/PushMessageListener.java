package unnamed;

/** Told of each push message that arrives; flags[0] says whether the message is unread. */
public interface PushMessageListener {
    void onMessage(boolean[] flags, FaceMessage message, boolean enableSound);
}
