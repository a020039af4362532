package unnamed;

/**
 * What a ServerClient reports to the page that registered with setCallback(ChannelCallback)
 * (DeviceInfoPanel, ConfigView, ServerListViewLayout, LiveViewPanel, PlaybackPanel). ServerClient
 * calls onPacket, onCommandResponse and onDeviceStatus, and the stream methods, on its reading
 * thread; the other methods are the device's further reports.
 */
public interface ChannelCallback {
    /** Raw data the client received, with a tag. */
    void onRawData(byte[] data, int length, int tag, ServerClient client);

    /** A captured picture and the id of the channel it belongs to. */
    void onCapture(byte[] data, CaptureFrame frame);

    /** Progress of a transfer: progress of total. */
    void onProgress(int progress, int total);

    /** A block of buffered data. */
    void onBuffer(byte[] data, int length);

    /** The device accepted (true) or refused (false) what was last saved. */
    void onActiveChanged(boolean active);

    /** A device flag changed. */
    void onFlagChanged(boolean flag);

    /** An event of the client. */
    void onClientEvent(ServerClient client, int event);

    /** A status of the client with a detail. */
    void onClientStatus(ServerClient client, int status, int detail);

    /** A device feature was switched on or off. */
    void onEnabledChanged(boolean enabled);

    /** A reply without a command id of its own. */
    void onRawResponse(int command, byte[] data, int length);

    /** The client changed. */
    void onClientChanged(ServerClient client, int event);

    /** The face library's groups (XML 4180) of the device at peer, with the reply's error code (0 done). */
    void onFaceConfig(String peer, int error, FaceModels.FaceConfig config);

    /** A device event for peer: command, length, status and a flag. */
    void onDeviceEvent(String peer, int command, int length, int status, boolean flag);

    /**
     * A stream frame (command 31 FRAME) of channel (1-based): its data of length bytes, absolute
     * time (microseconds since 1970), key frame, width, height, relative time (microseconds), the
     * client, the frame number, the stream index and the codec.
     */
    void onFrameReceived(int channel, byte[] data, int length, long absoluteTime, boolean keyFrame, int width,
            int height, long relativeTime, ServerClient client, int frameSeq, int streamIndex, int codecType);

    /**
     * A live audio frame (command 32) of channel (1-based): 16-bit PCM, 8000 Hz mono, of length
     * bytes, with its absolute and relative times (microseconds). Only the live page takes it.
     */
    default void onFrameData(int channel, byte[] data, int length, long absoluteTime, long relativeTime) {
    }

    /** A page of the face library's names (XML 4181) of the device at peer, with the reply's error code. */
    void onFaceSearchEvent(String peer, int error, FaceModels.FaceSearchResult result);

    /** A text message from the device. */
    void onMessage(String message);

    /** The device started sending. */
    void onStart();

    /** A session update: source, payload and content type, the client, opcode, token and param. */
    void onSessionUpdate(int source, int payloadType, int contentType, ServerClient client, int opcode, int token, int param);

    /** The scale changed. */
    void onScaleChanged(double scale, boolean immediate);

    /** A text event with its source and length. */
    void onTextEvent(String text, int source, int length);

    /** A page of the people found by name (XML 4182) on the device at peer, with the reply's error code. */
    void onFaceSearchResult(String peer, int error, FaceModels.FaceSearchResult result);

    /** A chunk of a timed transfer: state, data, length, offset and total. */
    void onDataChunk(int state, byte[] data, int length, long offset, long total);

    /** The device stopped sending. */
    void onStop();

    /** The device closed what was open. */
    void onClose();

    /** A switch for peer's command was toggled. */
    void onToggle(boolean enabled, String peer, int command);

    /** A payload of the client with its type. */
    void onClientPayload(ServerClient client, byte[] data, int length, int type);

    /** The snapshots found by picture or people (XML 4184) or the events (4185) on the device at peer, with the reply's error code. */
    void onFaceMatchResult(String peer, int error, FaceModels.FaceMatchResult result);

    /** A status text and its style. */
    void onStatusChanged(String status, int style);

    /** Data of the client for a command. */
    void onClientData(ServerClient client, int command, byte[] data, int length);

    /**
     * A configuration reply (command 3 CONFIG, get): the device's address, the command, the name
     * of the request ("" for configuration items) and the container (PacketHeader, ChannelEntry
     * entries, data blocks) of size bytes.
     */
    void onPacket(String deviceId, int code, String action, byte[] payload, int size);

    /**
     * A reply to a query: for a status id (command 5 STATUS) its binary record, for an XML code
     * (command 4 XML) the UTF-8 XML reply; data holds exactly length bytes.
     */
    void onCommandResponse(int commandId, byte[] data, int length);

    /**
     * A connection event of the client, the same codes as ActionListener.onEvent (0 logged in, 3
     * connection broken, 17 firmware information, 18 firmware upgrade done, ...).
     */
    void onDeviceStatus(ServerClient client, DeviceInfo device, int status);

    /** Limits of the video path: the least picture height decoded in hardware (VideoView). */
    class Limits {
        public static int minHardwareHeight = 720;
    }
}
