package unnamed;

/**
 * A push message from a device: its id, type (an alarm type, "FaceMatch", "DeviceUpgrade",
 * "expiredAlarmMsg"), the device's name and id, its time, body and content, and an extra object.
 */
public class FaceMessage {
    public String id = "";
    public String type = "";
    public String name = "";
    public String deviceId = "";
    public String timestamp = "";
    public String body = "";
    public String content = "";
    public Object extraObject;
    /** Whether the user has read it (the messages page), the event's detail and its values (an expired-alarm message: from, to, count; an alarm: the channel, from 1). */
    public boolean isRead;
    public String subType = "";
    public java.util.ArrayList<String> params = new java.util.ArrayList<String>();
    /** The action the message was opened for (MainViewActivity.handlePushMessage: "LP" its live view, ...). */
    public String messageType = "";
    /** The ids of the channels the message names (its device's, "{guid}"), one window each when opened live (a face match plays the first). */
    public java.util.ArrayList<String> faceIds = new java.util.ArrayList<String>();
}
