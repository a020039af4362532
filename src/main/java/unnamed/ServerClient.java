package unnamed;

import android.os.Looper;

import com.beldevo.network.NatTraveral;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The client side of one device connection: it connects (by address through SocketEngine, or by
 * serial through NatTraversalSocket), logs in, reads what the device reports and hands events
 * to the DeviceConnector that made it and to its ActionListener.
 *
 * <h3>Wire framing</h3>
 * Every message, in both directions, is a 16-byte frame header and a payload. All integers are
 * little-endian, as in the record classes.
 * <pre>
 *   0  int magic     0x50525644 (the bytes "DVRP")
 *   4  int command
 *   8  int sequence  a request's number; its reply carries the same number, device events 0
 *  12  int length    payload bytes that follow
 * </pre>
 * The payload of every reply starts with a ResultPacket (16 bytes: result, timestamp, sequence,
 * length of the data after it). Result 0 is success; any other value is the device's error code:
 * 1 unknown user, 2 wrong password, 3 too many users, 4 network limit, 5 no authority, 18 busy,
 * 19 user locked.
 * <pre>
 * command 1  LOGIN     request: LoginRequestPacket (116 bytes; user name and password, UTF-8 and
 *                      NUL-padded, in its two 32-byte fields)
 *                      reply:   ResultPacket, then on success DeviceDetailPacket (240 bytes;
 *                      serial, MAC, video and audio parameters, capability flags, channel mask,
 *                      name, device type), StorageInfoPacket (36), VersionInfoPacket (8; the
 *                      firmware's first two numbers) and the device information as UTF-8 XML,
 *                      the content of XML 4109's reply (DeviceDetail: &lt;content&gt;&lt;name/&gt;
 *                      &lt;deviceId/&gt;&lt;hardwareVersion/&gt;&lt;mcuVersion/&gt;&lt;kernelVersion/&gt;
 *                      &lt;softwareVersion/&gt;&lt;launchDate/&gt;&lt;/content&gt;), every type; its
 *                      softwareVersion is the firmware version in full, e.g. V1.0.0.
 *                      DeviceDetailPacket's audioChannels: how many channels, the first ones,
 *                      have an audio input (0: the device has no audio); channelMask: the device's
 *                      own channels, the channels after them are IP channels; authBlock: the
 *                      rights of the user logged in as his account (AccountRecord) has them,
 *                      int permissions (0x400 audio, 0x40 remote live view), int 0, long his
 *                      remote live view channels (channel n on bit n-1): the channels he may hear
 * command 2  CHANNELS  request: no payload
 *                      reply:   ResultPacket, then per channel a ChannelInfoPacket2 (53 bytes)
 *                      and its name (64 bytes, UTF-8, NUL-padded); ResultPacket.length says how
 *                      many bytes of channel records follow; a record's enableFlag is 1 for a
 *                      channel that is available (isChannelAvailable)
 * command 3  CONFIG    request: int 1 get / 2 get the default values / 3 set / 4 test (send a
 *                      test e-mail with the e-mail settings given: for a test no container
 *                      follows but the records alone, an EmailConfig (item 0x60A) and the
 *                      RecvEmailItem receivers (0x60B)), then the config
 *                      container (PacketHeader, ChannelEntry, PacketCodec): a header (int
 *                      header length 12, int item count, int type) and per item an entry (short
 *                      item id, short count, short element size, short padding, int length =
 *                      count * element size), then the items' data blocks in entry order
 *                      (for a get, the entries alone with length 0)
 *                      reply:   ResultPacket, then for a get the same container with the data
 *                      (ResultPacket.length 0 for a set or a test; a test's result is 0 when
 *                      the e-mail was sent); the device leaves out items it lacks
 * command 4  XML       request: int code, then the UTF-8 XML command
 *                      &lt;request url="name"&gt;body&lt;/request&gt;
 *                      reply:   ResultPacket, int code, then the UTF-8 XML reply
 *                      &lt;response&gt;&lt;errorCode/&gt;&lt;content&gt;...&lt;/content&gt;&lt;/response&gt; with its
 *                      &lt;errorCode&gt; (0 ok, 536870953 no authority, 536870960 no data); the device
 *                      also sends XML frames of its own (sequence 0): 4137 when an upgrade is done
 * command 5  STATUS    request: int status id
 *                      reply:   ResultPacket, int status id, then the status record
 * command 6  CONTROL   request: int control id, long value
 *                      reply:   ResultPacket (result -1: unknown control id)
 * command 20 COLOR     request: int channel (0-based), int colour, int mode: 0 get, 1 show (applied,
 *                      not kept), 2 back to the default, 3 save (applied and kept). A colour is
 *                      four bytes, high to low: brightness, contrast, saturation, hue
 *                      reply:   ResultPacket, then for a get or a default int channel, int the
 *                      colour shown now, int the four bytes' maxima packed the same way; these go
 *                      to the ChannelCallback's onDeviceEvent(address, channel + 1, colour,
 *                      maxima, false)
 * command 21 TALK      request: int 1 open / 0 close, int channel (0-based; -1 the whole device)
 *                      reply:   ResultPacket (result 5: the device cannot talk)
 * command 22 AUDIO     talk audio, both ways while talk is open: int channel (as TALK), then
 *                      16-bit PCM, 8000 Hz mono. The client sends it only while the talk button is
 *                      held; the device's frames (after a ResultPacket) go to the
 *                      ChannelCallback's onRawData(pcm, length, 22, client)
 * command 30 STREAM    request: int channel (1-based), int action: 1 open its live stream, 0 close
 *                      it, 2 send a key frame now, 3 frame frameSeq was taken (playback pacing);
 *                      int stream (0 main, 1 sub), int frameSeq
 *                      reply:   ResultPacket (result -1: no such channel)
 * command 31 FRAME     from the device (sequence 0), one per video frame of each open channel:
 *                      ResultPacket, then int channel (1-based), int frameSeq (rising from 1),
 *                      int stream index (0), int codec (0), int width, int height, int 1 for a
 *                      key frame else 0, int 0, long absolute time (microseconds since 1970),
 *                      long relative time (microseconds since the stream opened), then the
 *                      frame's data; a stream starts with a key frame. The frames go to the
 *                      ChannelCallback's onFrameReceived
 * command 32 LIVE_AUDIO from the device (sequence 0), 100 ms of audio of each open channel with
 *                      every 100 ms of its frames: ResultPacket, then int channel (1-based), long
 *                      absolute time, long relative time (microseconds, as FRAME's), then 16-bit
 *                      PCM, 8000 Hz mono. The client plays that of the channel whose sound is on
 *                      (setAudioEnabled) and hands it to the ChannelCallback's onFrameData
 * command 40 PTZ       request: int channel (1-based), int code, int param, int speed (1 to 8)
 *                      reply:   ResultPacket (result -1: no such channel, preset or cruise)
 *                      codes: 0 stop, 1 up, 2 down, 3 left, 4 right, 5 up-left, 6 up-right, 7
 *                      down-left, 8 down-right, 9 focus near, 10 focus far, 11 zoom out, 12 zoom
 *                      in, 13 iris open, 14 iris close (each moves until code 0); 15 call preset
 *                      param (from 0), 17 run cruise param (from 0), 18 stop the cruise
 * command 41 POSITION request: int channel (1-based), int code (2821: centre the picture on a
 *                      point), int the request's number (PtzCommand.nextSequence), then the
 *                      PtzCommand record (type 10)
 *                      reply:   ResultPacket
 * command 42 LENS      request: int action, int value: 0 focus once (manual focus), 1 focus, 2 zoom
 *                      (value 1 near / in, 0 far / out), 3 stop, 4 the lens back to its start (type 7)
 *                      reply:   ResultPacket (result -1: unknown action)
 * command 50 RECORDS   request: long day (seconds since 1970, the day's first second), int count,
 *                      then count ints, the channels (1-based) whose recordings of that day are asked
 *                      reply:   ResultPacket, then per recording int channel (1-based), int record
 *                      type (1 normal, 256 motion, 512 sensor, ...: PlaybackSegment's), long start,
 *                      long end (seconds since 1970); none when the day has no recordings. It goes
 *                      to the playback callback's onClientData(client, 50, records, length)
 * command 51 PLAYBACK  request: int channel (1-based), int action, long value: 1 open the channel's
 *                      playback at value (seconds since 1970), 0 close it, 2 seek to value, 3 pause
 *                      (value 1) or go on (0), 4 the speed (value: percent of real time, 25 to 400),
 *                      5 one frame on (while paused)
 *                      reply:   ResultPacket (result -1: no such channel; 1: no recording at or
 *                      after the time, the channel's playback stays closed)
 * command 52 PB_FRAME  from the device (sequence 0), one per played frame of each open playback,
 *                      laid out as FRAME (31); its absolute time is the recording's time and its
 *                      relative time runs from the playback's opening in real time. These go to
 *                      the playback callback's onFrameReceived
 * command 53 THUMBS    request: int channel (1-based), long from (seconds since 1970), int count,
 *                      int step (seconds)
 *                      reply:   ResultPacket, then per picture long time (seconds), int length and
 *                      the picture (PNG) of the recording at that time, for the times that have
 *                      one; to the playback callback's onClientData(client, 53, data, length)
 * </pre>
 * DeviceDetailPacket's capability flags: ext bit 0 means the device upgrades its firmware from
 * the upgrade server (cloud upgrade); ptz bit 0 PTZ, bit 1 cruises (type 7); ext bit 11 the device
 * sends push messages (push settings), ext bit 12 it detects and compares faces (hasAbility(0)),
 * ext bit 13 it searches face events only (hasAbility(1)). Ext bits 1 to 10: the record page's.
 * <p>
 * Push (every type): XML 4170 queryPushCfg asks the device's push switch and alarm sources; its
 * content is &lt;pushEnable&gt;true|false&lt;/pushEnable&gt; and per source (motion, sensor, osc,
 * avd, tripwire, pea, vfd) a list of &lt;item id="{guid}"&gt;channel name&lt;/item&gt;
 * (FaceModels.parseAlarmSources). 4171 setPushCfg with &lt;content&gt;&lt;pushEnable&gt;true|false
 * &lt;/pushEnable&gt;&lt;/content&gt; sets the switch; its reply carries the content of 4170 as it
 * is after it.
 * <p>
 * Status ids. Types 6 and 9: 393219 (0x60003) online users, int count, then per user an
 * OnlineUser (36 bytes) and an int session number; 393223 (0x60007) NetworkInfo (28 bytes).
 * Type 8: 113 NetworkSettings; 114 online users, DiskUser records (64 bytes each).
 * <p>
 * Control ids: 531 switches the alarm outputs set in the value's bit mask on (manual alarm),
 * 532 switches them off (setAlarmOutput). 2048 chooses the PTZ channel (1-based) that items 2064
 * and 2128 list (type 7).
 * <p>
 * Configuration items read so far: 1541 manual alarm state (16 bytes: int mask of the outputs
 * switched on, u32 time of the last switch in seconds since 1970 (0 never), int output count,
 * int 0); 1795 alarm output names (a NameBlock per output); 1537 (type 7) the same names for the
 * live page, 36 bytes each. PTZ lists of a type-7 device's PTZ
 * channel: 2064 presets (PresetRecord each), 2128 cruises (per cruise a CruiseHeader and its
 * CruiseStep records). Other binary types, per channel (from 0): 0xF800 + channel presets
 * (PresetEntry each), 0xF840 + channel cruises (count the cruises: their CruiseEntry records,
 * then the CruiseStepEntry records they point at; the length covers both; a set replaces them).
 * <p>
 * Settings items of the live, lens and alarm pages (per channel, sensor or output: one element
 * each; masks are 8-byte channel or output bit masks, flags ints): 0x201 the channels' names (a
 * NameBlock each; the CHANNELS reply then lists them); 3918 focus on IR change (type 7: its
 * first byte, 1 on; the live page sets one byte);
 * 0xFC05 / 0xFC06 sensor and alarm output name lengths; schedules 0x504 sensors, 0x505 alarm
 * outputs, 0x506 motion (WeekSchedule each); alarm outputs 0x701 buzzer on, 0x702 buzzer time,
 * 0x703 names (the 1795 above), 0x704 hold times; sensors 0x801 on, 0x802 type (0 NO, 1 NC),
 * 0x803 names, 0x804 hold time, 0x805 buzzer, 0x806 outputs, 0x807 records, 0x808 full screen,
 * 0x809 e-mail, 0x80D PTZ (a PtzLink per sensor and channel); motion 0x901 on, 0x902 area
 * (AreaSetting), 0x903 hold time, 0x904 outputs, 0x905 records, 0x906 full screen, 0x907 e-mail,
 * 0x909 PTZ (a PtzLink per channel and channel), 0x90C buzzer; video loss 0xA01 outputs, 0xA03
 * full screen, 0xA04 e-mail, 0xA06 PTZ, 0xA09 buzzer; other alarms 0x11B disk space low (MB) and,
 * for disk full, IP conflict, network down and disk error, 0xF01 / 0xF04 / 0xF07 / 0xF0A buzzer,
 * 0xF02 / 0xF05 / 0xF08 / 0xF0B outputs, 0xF03 / 0xF06 / 0xF09 / 0xF0C e-mail. The alarm flags
 * of the login (alarmInputCount): bits 0-7 the alarm inputs, 8-15 the outputs, bit 16 / 17 video
 * loss of own / IP channels.
 * <p>
 * XML codes (type 10): 4103 queryChlStatus (ChannelStatus), 4104 queryRecStatus
 * (RecordStatus), 4106 queryAlarmStatus (AlarmStatus), 4107 queryDiskStatus, 4108 queryDiskList,
 * 4116 queryDiskDetail with &lt;condition&gt;&lt;id&gt;{disk}&lt;/id&gt;&lt;/condition&gt; (DiskInfo), 4109
 * queryDeviceInfo (DeviceDetail), 4134 queryNetStatus and 4115 queryNetPortCfg (NetworkStatus),
 * 4136 queryUpgradeInfo and 4137 startUpgrade (FirmwareInfo). After a 4108 reply the client
 * asks 4107 and then 4116 for each listed disk. Alarm outputs: 4141 getAlarmOutStatus
 * (CaptureEntry), 4142 setAlarmOutStatus with &lt;switch&gt;true|false&lt;/switch&gt;&lt;alarmOutIds
 * type="list"&gt;&lt;item id&gt;name&lt;/item&gt;...&lt;/alarmOutIds&gt;, 8214 queryAlarmOutParam with
 * &lt;condition&gt;&lt;id/&gt;&lt;/condition&gt; (an output's &lt;id/&gt;&lt;name/&gt;), 8213 editAlarmOutParam
 * with &lt;id/&gt;&lt;name/&gt; (a rename); the replies of 4142 and 8213 carry the content of 4141 as it is
 * after them.
 * Image and lens settings of a channel (chl id is the channel number, from 1): 4160
 * queryChlVideoParam and 4152 queryCameraLensCtrlParam with &lt;condition&gt;&lt;chlId&gt;{chl}&lt;/chlId&gt;
 * &lt;/condition&gt; (VideoParamConfig, LensControlParam); 4161 editChlVideoParam and 4153
 * editCameraLensCtrlParam with &lt;content&gt;&lt;chl id="{chl}"&gt; and the elements changed; 4154
 * cameraLensCtrlCall with &lt;content&gt;&lt;chlId/&gt;&lt;actionType/&gt;&lt;/content&gt;. Their replies carry
 * the errorCode alone. A channel's PTZ lists: 4145 queryChlPresetList and 4146 queryChlCruiseList
 * with the same condition, answered with &lt;content&gt;&lt;chl id="{chl}"&gt;name&lt;/chl&gt; and
 * &lt;presets&gt; or &lt;cruises&gt;, each a list of &lt;item index="n"&gt;name&lt;/item&gt; (from 1).
 * <p>
 * Basic, time and record settings (type 10; RecordConfig reads the replies): 4133 queryBasicCfg
 * and 4117 editBasicCfg, 4110 queryTimeCfg and 4118 editTimeCfg, 4112 / 4123
 * queryRecordDistributeInfo and 4120 / 4124 editRecordDistributeInfo, 4121 / 4125 / 4127 / 4129 /
 * 4131 queryNodeEncodeInfo and 4122 / 4126 / 4128 / 4130 / 4132 editNodeEncodeInfo, 4140
 * querySystemCaps, 4144 queryNodeList. A request named edit... is answered with the errorCode
 * alone; besides onCommandResponse that answer goes to the ChannelCallback's onActiveChanged
 * (true: errorCode 0, saved).
 * <p>
 * Events the client reports besides those of the login (ActionListener, ChannelCallback): 17 the
 * firmware information changed (getFirmwareInfo), 18 the device finished a firmware upgrade, 19
 * the device reported its push configuration (deviceInfo's hasPushConfig, pushEnabledFlag,
 * faceModels), 20 it set its push switch, 21 it refused to.
 * <p>
 * Faces (devices with the face ability, ext bit 12; ext bit 13: the device searches face events
 * only, without a result limit). The login's device information may carry
 * &lt;protocolVersion&gt;1.4.2&lt;/protocolVersion&gt;, the face protocol (from 1.4.2 the event
 * search goes by channel, trigger and target). A channel's id in these requests is
 * {00000001-0000-0000-0000-nnnnnnnnnnnn}, its number (from 1) in 12 hex digits. XML codes: 4180
 * queryFaceGroup (the library's groups, FaceModels.FaceConfig); 4181 queryFaceNameList with
 * &lt;condition&gt;&lt;pageIndex/&gt;&lt;pageSize/&gt;&lt;/condition&gt; and 4182 searchFaceByName with
 * &lt;condition&gt;&lt;name/&gt;&lt;groups&gt;&lt;group&gt;id&lt;/group&gt;...&lt;/groups&gt;&lt;pageIndex/&gt;
 * &lt;pageSize/&gt;&lt;/condition&gt; (pages of people, FaceSearchResult: the name list, and the people
 * whose name contains the text in the groups); 4183 queryFaceImage with &lt;condition&gt;&lt;id/&gt;
 * &lt;frame/&gt;&lt;/condition&gt;, a person's picture, answered with &lt;frame/&gt;&lt;image/&gt; to the
 * ChannelCallback's onCapture(picture, frame); 4184 searchByImage with &lt;condition&gt;&lt;startTime/&gt;
 * &lt;endTime/&gt;&lt;similarity/&gt;&lt;resultLimit/&gt;&lt;pageIndex/&gt;&lt;pageSize/&gt;&lt;eventType/&gt; and
 * either &lt;image width height&gt;base64&lt;/image&gt; or &lt;faceIds&gt;&lt;item&gt;id&lt;/item&gt;...
 * &lt;/faceIds&gt;&lt;/condition&gt;, and 4185 searchEvent with &lt;condition&gt;&lt;startTime/&gt;&lt;endTime/&gt;
 * &lt;resultLimit/&gt;&lt;chls&gt;, &lt;events&gt;, &lt;targets&gt; (lists of &lt;item&gt;key&lt;/item&gt;) and
 * &lt;plateNumber/&gt;&lt;/condition&gt; (snapshots found, FaceMatchResult); 4186 queryFaceSnap and 4187
 * queryEventSnap with &lt;condition&gt;&lt;picId/&gt;&lt;chlId/&gt;&lt;frameTime/&gt;&lt;/condition&gt; (a
 * snapshot's picture, FaceImageData, to the request's FaceQueryListener; the replies come in the
 * order asked); 4188 createFace with &lt;content&gt;&lt;name/&gt;&lt;sex/&gt;&lt;birthday/&gt;
 * &lt;nativePlace/&gt;&lt;certificateType/&gt;&lt;certificateNum/&gt;&lt;mobile/&gt;&lt;number/&gt;&lt;group
 * id="{guid}"&gt;&lt;groupId/&gt;&lt;name/&gt;&lt;property/&gt;&lt;startTime/&gt;&lt;endTime/&gt;&lt;/group&gt;
 * &lt;image width height&gt;base64&lt;/image&gt;&lt;/content&gt;, answered with its errorCode (0x20000071 picture
 * too large ... 0x20000083 too small) to onCommandResponse; 4189 faceAlarmAction with
 * &lt;content&gt;&lt;action&gt;openDoor|closeDoor|localAlarm|sensor&lt;/action&gt;&lt;/content&gt;, the action for
 * a face-match alarm (FaceAlarmView), answered with its errorCode.
 * <p>
 * The HTTP probe that comes before all of it is LoginAttempt's.
 */
public class ServerClient {
    public static final int MAGIC = 0x50525644;
    public static final int HEADER_SIZE = 16;
    public static final int CMD_LOGIN = 1;
    public static final int CMD_CHANNELS = 2;
    public static final int CMD_CONFIG = 3;
    /** The code with which a get's container goes to onClientData (the live page's dispatchBatch). */
    public static final int CONFIG_DATA = 0x40002;
    public static final int CMD_XML = 4;
    public static final int CMD_STATUS = 5;
    public static final int CMD_CONTROL = 6;
    public static final int CMD_COLOR = 20;
    public static final int CMD_TALK = 21;
    public static final int CMD_AUDIO = 22;
    public static final int CMD_STREAM = 30;
    public static final int CMD_FRAME = 31;
    public static final int CMD_LIVE_AUDIO = 32;
    public static final int CMD_PTZ = 40;
    public static final int CMD_POSITION = 41;
    public static final int CMD_LENS = 42;
    public static final int CMD_RECORDS = 50;
    public static final int CMD_PLAYBACK = 51;
    public static final int CMD_PB_FRAME = 52;
    public static final int CMD_THUMBS = 53;
    /** PTZ codes besides the moves (0 to 14): call a preset, run and stop a cruise. */
    public static final int PTZ_CALL_PRESET = 15;
    public static final int PTZ_RUN_CRUISE = 17;
    public static final int PTZ_STOP_CRUISE = 18;
    /** Control id that chooses a type-7 device's PTZ channel. */
    private static final int CONTROL_PTZ_CHANNEL = 2048;
    /** CONFIG request kinds. */
    public static final int CONFIG_GET = 1;
    public static final int CONFIG_GET_DEFAULTS = 2;
    public static final int CONFIG_SET = 3;
    public static final int CONFIG_TEST = 4;
    /** Events reported besides those of the login. */
    public static final int EVENT_FIRMWARE = 17;
    public static final int EVENT_UPGRADE_DONE = 18;
    public static final int EVENT_PUSH_CONFIG = 19;
    public static final int EVENT_PUSH_SET = 20;
    public static final int EVENT_PUSH_REFUSED = 21;
    private static final int XML_PUSH_CONFIG = 4170;
    private static final int XML_PUSH_SET = 4171;
    private static final int XML_DISK_STATUS = 4107;
    private static final int XML_DISK_LIST = 4108;
    private static final int XML_NET_PORT = 4115;
    private static final int XML_DISK_DETAIL = 4116;
    private static final int XML_NET_STATUS = 4134;
    private static final int XML_UPGRADE_INFO = 4136;
    private static final int XML_START_UPGRADE = 4137;
    /** A type-10 channel's PTZ presets (SchedulePreset) and cruises (CruiseInfo). */
    public static final int XML_PTZ_PRESETS = 4145;
    public static final int XML_PTZ_CRUISES = 4146;
    /** Bytes of a channel's name after its ChannelInfoPacket2. */
    public static final int CHANNEL_NAME_SIZE = 64;
    private static final int CHANNEL_RECORD_SIZE = 53;

    protected final DeviceConnector connector;
    protected final String userName;
    protected final String password;
    private ActionListener callback;
    private volatile ChannelCallback clientCallback;
    /** The ChannelCallback a settings page took over (setChannelCallback), given back when it closes. */
    private ChannelCallback previousCallback;
    /** The live streams closed for the settings (stopPlayback), opened again by startPlayback. */
    private volatile ArrayList<Integer> pausedChannels = new ArrayList<Integer>();
    /** The XML edits (codes) sent and not yet answered. */
    private final java.util.Set<Integer> pendingEdits = java.util.Collections.synchronizedSet(new java.util.HashSet<Integer>());
    /** The CONFIG sets and tests sent and not yet answered: request number to kind (3 set, 4 test). */
    private final java.util.Map<Integer, Integer> pendingConfig = new java.util.concurrent.ConcurrentHashMap<Integer, Integer>();
    /** The playback page (PlaybackPanel): the recordings, thumbnails and played frames go to it. */
    private volatile ChannelCallback playbackCallback;
    /** The channels whose playback is open. */
    private final java.util.Set<Integer> playbackChannels = java.util.Collections.synchronizedSet(new java.util.HashSet<Integer>());
    private volatile FirmwareInfo firmwareInfo;
    /** A type-10 device's channels (ids and states) as its last queryChlStatus (4103) reply listed them. */
    private volatile ArrayList<ChannelStatus> channelStatus = new ArrayList<ChannelStatus>();
    private volatile boolean upgrading;
    private boolean localMode;
    private int type;
    private String address = "";
    private SocketEngine engine;
    private ExecutorService sender;
    private final byte[] recvBuffer = new byte[256 * 1024];
    private int recvOffset;
    private int sequence;
    private boolean loggedIn;
    /** The talk microphone while talk is open, and whether its audio is sent (the button is held). */
    private volatile android.media.AudioRecord talkRecorder;
    private volatile boolean talkSpeaking;
    /** The channels whose live stream is open. */
    private final java.util.Set<Integer> openChannels = java.util.Collections.synchronizedSet(new java.util.HashSet<Integer>());
    /** The channels whose live stream was last opened as the main stream. */
    private final java.util.Set<Integer> mainStreamChannels = java.util.Collections.synchronizedSet(new java.util.HashSet<Integer>());
    /** The channel (1-based) whose live audio is played, 0 none, and the track playing it. */
    private int audioChannel;
    private android.media.AudioTrack audioTrack;
    /** The channels available when the login listed them (channel n on bit n-1). */
    private long availableChannels;
    /** What the device reported; filled at login. */
    public DeviceInfo deviceInfo = new DeviceInfo();

    public ServerClient(DeviceConnector connector, String userName, String password) {
        this.connector = connector;
        this.userName = userName;
        this.password = password;
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    /** The page told of replies and events (DeviceInfoPanel); null for none. */
    public void setCallback(ChannelCallback callback) {
        this.clientCallback = callback;
    }

    /** The playback page told of recordings, thumbnails and played frames; null for none. */
    public void setPlaybackCallback(ChannelCallback callback) {
        this.playbackCallback = callback;
    }

    public void setLocalMode(boolean localMode) {
        this.localMode = localMode;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The protocol type (4 to 10) the device was connected with. */
    public int getDeviceType() {
        return type;
    }

    /** The address the device was reached at: "ip:port" or its serial number. */
    public String getAddress() {
        return address;
    }

    /** Whether the device is logged in. */
    public boolean isConnected() {
        return loggedIn;
    }

    /** The names of the device's channels (channel 1 first), as it reported them at login. */
    public java.util.List<String> getChannelNames() {
        return new ArrayList<String>(deviceInfo.channelNames);
    }

    /**
     * Whether channel (from 1) has filter in its name, ignoring case; channel 0 asks whether any
     * channel of the device has. An empty filter matches every channel.
     */
    public boolean isChannelMatch(int channel, String filter) {
        if (filter == null || filter.isEmpty()) {
            return true;
        }
        ArrayList<String> names = deviceInfo.channelNames;
        for (int i = 0; i < names.size(); i++) {
            if ((channel == 0 || channel == i + 1) && names.get(i).toLowerCase().contains(filter.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /** Closes any earlier connection so that connect can start anew. */
    public synchronized void prepare() {
        release();
        recvOffset = 0;
        loggedIn = false;
    }

    public synchronized void release() {
        // The capture thread of an open talk sees this and stops and releases its recorder.
        talkRecorder = null;
        talkSpeaking = false;
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        if (engine != null) {
            SocketEngine old = engine;
            engine = null;
            old.close();
        }
        if (sender != null) {
            sender.shutdown();
            sender = null;
        }
    }

    /**
     * Connects to cmdPort of the address's host (or resolvedHost) and sends the login; the result
     * comes as an event. False when the device cannot be reached.
     */
    public boolean connect(int type, String address, int dataPort, int cmdPort, boolean domainResolved, String resolvedHost) {
        this.type = type;
        this.address = address;
        SocketEngine socket = new SocketEngine(this, null);
        if (!socket.connect(domainResolved ? resolvedHost : address, String.valueOf(cmdPort))) {
            return false;
        }
        engine = socket;
        return sendLogin();
    }

    /**
     * Opens the NAT traversal to the device with serial sn and sends the login; the traversal is
     * the connection's from then on. False when the traversal cannot be opened.
     */
    public boolean connectNat(int type, String sn, String serverAddress, int mode, NatTraveral traversal) {
        this.type = type;
        this.address = sn;
        NatTraversalSocket socket = new NatTraversalSocket(this, traversal);
        engine = socket;
        if (socket.openChannel(sn, serverAddress, mode) != 0) {
            engine = null;
            return false;
        }
        return sendLogin();
    }

    private boolean sendLogin() {
        LoginRequestPacket request = new LoginRequestPacket();
        putText(request.sessionKey, userName);
        putText(request.deviceKey, password);
        try {
            return send(CMD_LOGIN, request.toBytes());
        } catch (IOException e) {
            return false;
        }
    }

    private static void putText(byte[] field, String text) {
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, field.length));
    }

    /** Sends one frame; false when there is no connection or the write failed. */
    protected synchronized boolean send(int command, byte[] payload) {
        if (engine == null) {
            return false;
        }
        ByteBuffer frame = ByteBuffer.allocate(HEADER_SIZE + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(MAGIC).putInt(command).putInt(++sequence).putInt(payload.length).put(payload);
        if (Looper.getMainLooper() != null
                && Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            // The engines hand a write from the main thread to DeviceManager2's pool, where two
            // frames sent one after the other can swap; one sender thread keeps them in order.
            final SocketEngine target = engine;
            final byte[] bytes = frame.array();
            sender().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (ServerClient.this) {
                        if (engine == target) {
                            target.sendBytes(bytes, bytes.length);
                        }
                    }
                }
            });
            return true;
        }
        return engine.sendBytes(frame.array(), frame.capacity());
    }

    /** The thread that writes the frames sent from the main thread, in the order sent. */
    private ExecutorService sender() {
        if (sender == null) {
            sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "ServerClient-send");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return sender;
    }

    /**
     * Asks the device for the given items: for a type-10 device each id is an XML query code
     * (command 4), otherwise the ids are configuration items, asked in one CONFIG get (their
     * default values when defaults is set). The replies come to the ChannelCallback's
     * onCommandResponse and onPacket. False when nothing could be sent.
     */
    public boolean sendCommands(ArrayList<Integer> ids, boolean defaults) {
        if (ids == null || ids.isEmpty()) {
            return false;
        }
        if (type == 10) {
            boolean sent = true;
            for (Integer code : ids) {
                sent &= sendCommand(code, xmlName(code), "");
            }
            return sent;
        }
        PacketHeader header = new PacketHeader();
        header.itemCount = ids.size();
        header.type = defaults ? CONFIG_GET_DEFAULTS : CONFIG_GET;
        byte[] request = new byte[4 + PacketHeader.size() + ids.size() * ChannelEntry.size()];
        ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN).putInt(header.type);
        int at = PacketCodec.write(header, request, 4);
        for (Integer id : ids) {
            ChannelEntry entry = new ChannelEntry();
            entry.id = (short) id.intValue();
            at = PacketCodec.write(entry, request, at);
        }
        return send(CMD_CONFIG, request);
    }

    /**
     * Saves configuration items: container (PacketHeader of type 3, its ChannelEntry entries and
     * their data, count bytes) in a CONFIG set. The device's answer comes to the ChannelCallback's
     * onActiveChanged (true: saved).
     */
    public synchronized boolean saveConfig(byte[] container, int count) {
        return sendConfig(CONFIG_SET, container, count);
    }

    /**
     * Asks the device to send a test e-mail with the e-mail settings in container (an EmailConfig
     * and the RecvEmailItem receivers, count bytes), a CONFIG test. Its result comes to the ChannelCallback's onFlagChanged (true:
     * the e-mail was sent).
     */
    public synchronized boolean testEmail(byte[] container, int count) {
        return sendConfig(CONFIG_TEST, container, count);
    }

    private boolean sendConfig(int op, byte[] container, int count) {
        byte[] request = new byte[4 + count];
        ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN).putInt(op);
        System.arraycopy(container, 0, request, 4, count);
        // The reply carries the request's number; send numbers it next.
        pendingConfig.put(sequence + 1, op);
        return send(CMD_CONFIG, request);
    }

    /**
     * A settings page (ConfigView) takes the ChannelCallback over while it is open; null gives it
     * back to the one registered before (the live page).
     */
    public synchronized void setChannelCallback(ChannelCallback callback) {
        if (callback != null) {
            if (clientCallback != callback) {
                previousCallback = clientCallback;
            }
            clientCallback = callback;
        } else {
            clientCallback = previousCallback;
            previousCallback = null;
        }
    }

    /**
     * Leaves the live view for the settings: the channels' live streams are closed (kept to open
     * again by startPlayback), and the ChannelCallback's onEnabledChanged says whether the settings
     * may be entered (the device is logged in).
     */
    public void stopPlayback() {
        ArrayList<Integer> open;
        synchronized (openChannels) {
            open = new ArrayList<Integer>(openChannels);
        }
        pausedChannels = open;
        for (Integer channel : open) {
            stopChannel(channel);
        }
        ChannelCallback page = clientCallback;
        if (page != null) {
            page.onEnabledChanged(loggedIn);
        }
    }

    /** Back from the settings: the live streams stopPlayback closed are opened again. */
    public void startPlayback() {
        ArrayList<Integer> paused = pausedChannels;
        pausedChannels = new ArrayList<Integer>();
        for (Integer channel : paused) {
            requestStream(channel, false, false, mainStreamChannels.contains(channel));
        }
    }

    /** True when the device reported its capabilities at login (DeviceDetailPacket), so hasPtz is known. */
    public boolean supportsExtra() {
        return deviceInfo.device != null;
    }

    /** True when the device has PTZ (its login capability flags). */
    public boolean hasPtz() {
        return deviceInfo.supportsPtz;
    }

    /**
     * The device's alarm inputs (sensors) and outputs, from its login's alarm flags
     * (DeviceDetailPacket): bits 0-7 the inputs, bits 8-15 the outputs; bit 16 it reports video
     * loss of its own channels, bit 17 of its IP channels (an NVR's alarm page shows video loss
     * only then). A lite device has no alarm inputs, so no sensor pages.
     */
    public int alarmInputCount() {
        return deviceInfo.device == null ? 0 : deviceInfo.device.alarmFlags & 0xFF;
    }

    public int alarmOutputCount() {
        return deviceInfo.device == null ? 0 : deviceInfo.device.alarmFlags >> 8 & 0xFF;
    }

    public boolean hasAlarmOutput() {
        return alarmOutputCount() > 0;
    }

    public boolean isLiteDevice() {
        return alarmInputCount() == 0;
    }

    /** Asks the device's push switch and alarm sources (XML 4170); the answer is event 19. */
    public boolean requestPushConfig() {
        return sendCommand(XML_PUSH_CONFIG, "queryPushCfg", "");
    }

    /** Sets the device's own push switch (XML 4171); the answer is event 20 (set) or 21 (refused). */
    public boolean setDevicePushEnabled(boolean enabled) {
        return sendCommand(XML_PUSH_SET, "setPushCfg", "<content><pushEnable>" + enabled + "</pushEnable></content>");
    }

    /** Whether the device has ability (0: faces), from its login's ext flags from bit 12. */
    public boolean hasAbility(int ability) {
        return deviceInfo.device != null && (deviceInfo.device.extFlags & (4096 << ability)) != 0;
    }

    /**
     * A push reply: 4170's content (or 4171's, after a set) is kept in deviceInfo and reported as
     * event 19; a set is reported as 20, or 21 when the device refused it.
     */
    private void onPushReply(int code, String xml) {
        org.w3c.dom.NodeList error = FaceModels.getNodes(xml, "errorCode");
        boolean ok = error != null && error.getLength() > 0 && error.item(0).getTextContent().trim().equals("0");
        if (ok) {
            org.w3c.dom.NodeList enable = FaceModels.getNodes(xml, "pushEnable");
            deviceInfo.hasPushConfig = true;
            deviceInfo.pushEnabledFlag = enable != null && enable.getLength() > 0
                    && enable.item(0).getTextContent().trim().equals("true");
            deviceInfo.faceModels = FaceModels.parseAlarmSources(xml);
        }
        report(code == XML_PUSH_CONFIG ? EVENT_PUSH_CONFIG : ok ? EVENT_PUSH_SET : EVENT_PUSH_REFUSED);
    }

    public boolean supportsVideoLoss() {
        return deviceInfo.device != null && (deviceInfo.device.alarmFlags & 0x10000) != 0;
    }

    public boolean supportsIpcVideoLoss() {
        return deviceInfo.device != null && (deviceInfo.device.alarmFlags & 0x20000) != 0;
    }

    /**
     * What the device's streams are, from its login's ext flags (DeviceDetailPacket): bit 1 it
     * records IP (digital) channels, bit 2 it is hybrid, bit 3 it is an NVR (IP channels only);
     * these devices give their stream settings per channel as ChannelSettingV2 (item 0x40C).
     * Bit 4: it has no network sub-stream settings.
     */
    public boolean supportsDigitalRecord() {
        return deviceInfo.device != null && (deviceInfo.device.extFlags & 2) != 0;
    }

    public boolean supportsHybridRecord() {
        return deviceInfo.device != null && (deviceInfo.device.extFlags & 4) != 0;
    }

    public boolean supportsIpRecord() {
        return deviceInfo.device != null && (deviceInfo.device.extFlags & 8) != 0;
    }

    public boolean hidesSubStream() {
        return deviceInfo.device != null && (deviceInfo.device.extFlags & 16) != 0;
    }

    /**
     * The record page's ext flags: bit 7 the device gives each channel's record stream with its
     * own resolutions and bitrates (items 0x40D, 0x40E, settings 0x40A), also once it has answered
     * 0x40A so (markExtendedSettings); bit 8 mixed resolution (channels 1-4 720P or 1080P, the
     * others D1); bit 9 1080P records at 15 frames a second at most; bit 10 the channels share a
     * frame budget (CapsInfo's resource limit), shown as a tip. getProductId: the model number of
     * its login (DeviceDetailPacket.deviceModel), 0 before it.
     */
    public boolean usesExtendedStreams() {
        return extendedStreams || deviceInfo.device != null && (deviceInfo.device.extFlags & 128) != 0;
    }

    public void markExtendedSettings() {
        extendedStreams = true;
    }

    private boolean extendedStreams;

    public boolean isMixedResolution() {
        return deviceInfo.device != null && (deviceInfo.device.extFlags & 256) != 0;
    }

    public boolean isFrameRateLimited() {
        return deviceInfo.device != null && (deviceInfo.device.extFlags & 512) != 0;
    }

    public boolean showsResourceTip() {
        return deviceInfo.device != null && (deviceInfo.device.extFlags & 1024) != 0;
    }

    public int getProductId() {
        return deviceInfo.device == null ? 0 : deviceInfo.device.deviceModel;
    }

    /**
     * Set at login from the ext flags: bit 5 the device lists its local channels' encoding
     * abilities (status 0x6000E), bit 6 it applies a channel's stream at once (live apply,
     * sendChannelStates, answered by status 0x6000F).
     */
    public boolean channelAbilitySupported;
    public boolean channelStateSupported;

    /**
     * Live apply of streams (STATUS request id, then int channel (0-based) and the ChannelState
     * records, 8 bytes each); the device answers with status 0x6000F and the states now in use, to
     * the ChannelCallback's onCommandResponse.
     */
    public boolean sendChannelStates(int id, int channel, ArrayList<ChannelState> states) {
        ByteBuffer request = ByteBuffer.allocate(8 + states.size() * ChannelState.size()).order(ByteOrder.LITTLE_ENDIAN);
        request.putInt(id).putInt(channel);
        for (ChannelState state : states) {
            request.putInt(state.resolution).putShort(state.frameRate).putShort(state.bitrate);
        }
        return send(CMD_STATUS, request.array());
    }

    /** True when the device has no alarm inputs (its login's alarm flags are 0), so no sensor schedule. */
    public boolean isSensorScheduleHidden() {
        return !deviceInfo.alarmEnabled;
    }

    /**
     * Asks for the first page of the device's information, its network: status id 393223 (types
     * 6 and 9), 113 (type 8), or XML 4134 then 4115 (type 10).
     */
    public boolean requestPageOne() {
        switch (type) {
            case 6:
            case 9:
                return requestStatus(393223);
            case 8:
                return requestStatus(113);
            case 10:
                return sendCommand(XML_NET_STATUS, xmlName(XML_NET_STATUS), "")
                        && sendCommand(XML_NET_PORT, xmlName(XML_NET_PORT), "");
            default:
                return false;
        }
    }

    /**
     * Asks for the second page of the device's information, the users logged in to it: status id
     * 393219 (types 6 and 9) or 114 (type 8). Other types have no such list.
     */
    public boolean requestPageTwo() {
        switch (type) {
            case 6:
            case 9:
                return requestStatus(393219);
            case 8:
                return requestStatus(114);
            default:
                return false;
        }
    }

    /** Asks the device's status id (command 5); the record comes to the ChannelCallback's onCommandResponse. */
    public boolean requestStatus(int id) {
        byte[] request = new byte[4];
        ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN).putInt(id);
        return send(CMD_STATUS, request);
    }

    /**
     * Sends PTZ code with its param to channel (1-based) at speed (command 40): a move (until code
     * 0), a preset call or a cruise run or stop.
     */
    public boolean sendPtzCommand(int code, int param, int channel, int speed) {
        byte[] request = new byte[16];
        ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN).putInt(channel).putInt(code).putInt(param).putInt(speed);
        return send(CMD_PTZ, request);
    }

    /** Sends lens action with its value (command 42 LENS). */
    public boolean sendAdjustCommand(int action, int value) {
        byte[] request = new byte[8];
        ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN).putInt(action).putInt(value);
        return send(CMD_LENS, request);
    }

    /** Sets the lens back to its start (LENS action 4). */
    public boolean resetAdjust() {
        return sendAdjustCommand(4, 0);
    }

    /**
     * Makes channel (1-based) the PTZ channel and asks its preset and cruise lists: items 2064
     * and 2128 after control 2048 (type 7), or 0xF800 and 0xF840 + channel - 1, which come to the
     * ChannelCallback's onPacket; a type-10 device's come as XML 4145 and 4146 (see the top).
     */
    public boolean setPtzChannel(int channel) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        if (type == 10) {
            String condition = "<condition><chlId>{" + channel + "}</chlId></condition>";
            return sendCommand(XML_PTZ_PRESETS, "queryChlPresetList", condition)
                    && sendCommand(XML_PTZ_CRUISES, "queryChlCruiseList", condition);
        } else if (type == 7) {
            sendCommand(CONTROL_PTZ_CHANNEL, channel);
            ids.add(2064);
            ids.add(2128);
        } else {
            ids.add(0xF800 + channel - 1);
            ids.add(0xF840 + channel - 1);
        }
        return sendCommands(ids, false);
    }

    /** Face XML codes (see the top). */
    public static final int XML_FACE_GROUPS = 4180;
    public static final int XML_FACE_NAMES = 4181;
    public static final int XML_FACE_BY_NAME = 4182;
    public static final int XML_FACE_IMAGE = 4183;
    public static final int XML_FACE_BY_IMAGE = 4184;
    public static final int XML_FACE_EVENTS = 4185;
    public static final int XML_FACE_SNAP = 4186;
    public static final int XML_EVENT_SNAP = 4187;
    public static final int XML_FACE_CREATE = 4188;
    public static final int XML_FACE_ALARM_ACTION = 4189;
    /** The listeners of the snapshot requests (4186, 4187) sent, and their keys, in order. */
    private final java.util.LinkedList<Object[]> faceQueries = new java.util.LinkedList<Object[]>();

    /** The face protocol version the login reported ("1.4.2") in the form "1_4_2"; "0" when none. */
    public String getProtocolVersion(String protocolInfo) {
        return protocolInfo == null || protocolInfo.length() == 0 ? "0" : protocolInfo.trim().replace('.', '_');
    }

    /** Whether the device searches face events only (ext bit 13); channel is unused. */
    public boolean isEventOnly(int channel) {
        return hasAbility(1);
    }

    /** The channels as the face requests name them: id ("{guid}") and name. */
    public ArrayList<FaceEntry> getChannelList() {
        ArrayList<FaceEntry> list = new ArrayList<FaceEntry>();
        java.util.List<String> names = getChannelNames();
        for (int i = 0; i < names.size(); i++) {
            FaceEntry entry = new FaceEntry();
            entry.channelId = "{" + faceChannelId(i + 1) + "}";
            entry.channelName = names.get(i);
            list.add(entry);
        }
        return list;
    }

    /** The channel (from 1) a face reply's channel id stands for; 0 for none (a deleted channel). */
    public int getChannelIndex(CaptureFrame id) {
        for (int i = 1; i <= getChannelNames().size(); i++) {
            if (faceChannelId(i).equals(id)) {
                return i;
            }
        }
        return 0;
    }

    private static CaptureFrame faceChannelId(int channel) {
        return CaptureFrame.fromString(String.format("00000001-0000-0000-0000-%012X", channel));
    }

    /** Asks the face library's groups (4180). */
    public boolean requestGroupList() {
        return sendCommand(XML_FACE_GROUPS, "queryFaceGroup", "");
    }

    /** Asks a page (from 1) of the face library's names (4181). */
    public boolean requestNameList(int page, int pageSize) {
        return sendCommand(XML_FACE_NAMES, "queryFaceNameList", "<condition><pageIndex>" + page
                + "</pageIndex><pageSize>" + pageSize + "</pageSize></condition>");
    }

    /** Asks a page of the people of the groups whose name contains name (4182). */
    public boolean searchFaceByName(ArrayList<String> groupIds, String name, int page, int pageSize) {
        StringBuilder b = new StringBuilder("<condition><name>").append(PlayerConstants.encodeName(name)).append("</name><groups>");
        if (groupIds != null) {
            for (String id : groupIds) {
                b.append("<group>").append(PlayerConstants.encodeName(id)).append("</group>");
            }
        }
        b.append("</groups><pageIndex>").append(page).append("</pageIndex><pageSize>").append(pageSize)
                .append("</pageSize></condition>");
        return sendCommand(XML_FACE_BY_NAME, "searchFaceByName", b.toString());
    }

    /** Asks a person's picture (4183); it comes to onCapture with frame. */
    public boolean requestFaceImage(String faceId, CaptureFrame frame) {
        return sendCommand(XML_FACE_IMAGE, "queryFaceImage", "<condition><id>" + PlayerConstants.encodeName(faceId)
                + "</id><frame>" + frame + "</frame></condition>");
    }

    /**
     * Searches the snapshots from start to end ("yyyy-MM-dd HH:mm:ss") like the picture (JPEG,
     * width x height) or, without one, like the people faceIds, at least similarity percent alike,
     * at most limit, page (from 1) of pageSize; eventType narrows them (null: all) (4184).
     */
    public boolean searchFaceByImage(String start, String end, byte[] image, int width, int height, int similarity,
            int limit, int page, int pageSize, ArrayList<String> faceIds, String eventType) {
        StringBuilder b = new StringBuilder("<condition><startTime>").append(start).append("</startTime><endTime>")
                .append(end).append("</endTime><similarity>").append(similarity).append("</similarity><resultLimit>")
                .append(limit).append("</resultLimit><pageIndex>").append(page).append("</pageIndex><pageSize>")
                .append(pageSize).append("</pageSize><eventType>").append(eventType == null ? "" : eventType)
                .append("</eventType>");
        if (image != null) {
            b.append("<image width=\"").append(width).append("\" height=\"").append(height).append("\">")
                    .append(android.util.Base64.encodeToString(image, android.util.Base64.NO_WRAP)).append("</image>");
        }
        if (faceIds != null) {
            b.append("<faceIds>");
            for (String id : faceIds) {
                b.append("<item>").append(PlayerConstants.encodeName(id)).append("</item>");
            }
            b.append("</faceIds>");
        }
        return sendCommand(XML_FACE_BY_IMAGE, "searchByImage", b.append("</condition>").toString());
    }

    /** Searches the events from start to end of the channels, triggers and targets checked (their keys), at most limit (4185). */
    public boolean searchEventByTarget(String start, String end, int limit, ArrayList<OptionItem> channels,
            ArrayList<OptionItem> triggers, ArrayList<OptionItem> targets, String plateNumber) {
        StringBuilder b = new StringBuilder("<condition><startTime>").append(start).append("</startTime><endTime>")
                .append(end).append("</endTime><resultLimit>").append(limit).append("</resultLimit>");
        String[] tags = {"chls", "events", "targets"};
        ArrayList<?>[] lists = {channels, triggers, targets};
        for (int i = 0; i < tags.length; i++) {
            b.append('<').append(tags[i]).append('>');
            for (Object o : lists[i]) {
                OptionItem item = (OptionItem) o;
                if (item.checked) {
                    b.append("<item>").append(PlayerConstants.encodeName(item.key)).append("</item>");
                }
            }
            b.append("</").append(tags[i]).append('>');
        }
        b.append("<plateNumber>").append(PlayerConstants.encodeName(plateNumber)).append("</plateNumber></condition>");
        return sendCommand(XML_FACE_EVENTS, "searchEvent", b.toString());
    }

    /** Asks a snapshot's picture (4186); it comes to listener with the key "picId=..,chlId=..,frameTime=..". */
    public boolean requestFaceInfo(String picId, String channelId, String frameTime, FaceQueryService.FaceQueryListener listener) {
        return requestSnap(XML_FACE_SNAP, picId, channelId, frameTime,
                String.format("picId=%s,chlId=%s,frameTime=%s", picId, channelId, frameTime), listener);
    }

    /** The same for a thumbnail of a group's (group, child) snapshot; the key carries both positions. */
    public boolean requestGroupFaceImage(String picId, String channelId, String frameTime, int group, int child,
            FaceQueryService.FaceQueryListener listener) {
        return requestSnap(XML_FACE_SNAP, picId, channelId, frameTime, String.format(
                "picId=%s,chlId=%s,frameTime=%s,groupPosition=%s,childPosition=%s", picId, channelId, frameTime, group, child),
                listener);
    }

    /** Asks an event's snapshot with its trigger and target (4187). */
    public boolean requestEventInfo(FaceModels.FaceMatchResult.FaceRecord record, FaceQueryService.FaceQueryListener listener) {
        String picId = String.valueOf(record.picId);
        return requestSnap(XML_EVENT_SNAP, picId, record.channelId, record.frameTime,
                String.format("picId=%s,chlId=%s,frameTime=%s", picId, record.channelId, record.frameTime), listener);
    }

    private boolean requestSnap(int code, String picId, String channelId, String frameTime, String key,
            FaceQueryService.FaceQueryListener listener) {
        Object[] query = new Object[] {key, listener};
        synchronized (faceQueries) {
            faceQueries.add(query);
        }
        boolean sent = sendCommand(code, code == XML_FACE_SNAP ? "queryFaceSnap" : "queryEventSnap", "<condition><picId>" + picId
                + "</picId><chlId>" + PlayerConstants.encodeName(channelId) + "</chlId><frameTime>"
                + PlayerConstants.encodeName(frameTime) + "</frameTime></condition>");
        if (!sent) {
            synchronized (faceQueries) {
                faceQueries.remove(query);
            }
        }
        return sent;
    }

    /**
     * Adds a person to the face library (4188): their details, the group (key, id, name, type),
     * the time they are let in ("0" without limit) and the picture (JPEG, width x height).
     */
    public boolean createFaceFeature(String name, String sex, String birthday, String nativePlace, String idType,
            String idNumber, String phone, String number, String groupKey, int groupId, String groupName,
            String groupType, String startTime, String endTime, byte[] image, int width, int height) {
        String body = "<content><name>" + PlayerConstants.encodeName(name) + "</name><sex>" + sex + "</sex><birthday>"
                + birthday + "</birthday><nativePlace>" + PlayerConstants.encodeName(nativePlace)
                + "</nativePlace><certificateType>" + idType + "</certificateType><certificateNum>"
                + PlayerConstants.encodeName(idNumber) + "</certificateNum><mobile>" + PlayerConstants.encodeName(phone)
                + "</mobile><number>" + PlayerConstants.encodeName(number) + "</number><group id=\"" + groupKey
                + "\"><groupId>" + groupId + "</groupId><name>" + PlayerConstants.encodeName(groupName) + "</name><property>"
                + groupType + "</property><startTime>" + startTime + "</startTime><endTime>" + endTime
                + "</endTime></group><image width=\"" + width + "\" height=\"" + height + "\">"
                + (image == null ? "" : android.util.Base64.encodeToString(image, android.util.Base64.NO_WRAP))
                + "</image></content>";
        return sendCommand(XML_FACE_CREATE, "createFace", body);
    }

    /** The action chosen for a face-match alarm: openDoor, closeDoor, localAlarm or sensor (4189). */
    public boolean sendFaceAlarmAction(String action) {
        return sendCommand(XML_FACE_ALARM_ACTION, "faceAlarmAction", "<content><action>" + action + "</action></content>");
    }

    /**
     * A face reply: the groups, names, people and snapshots found go to the ChannelCallback's face
     * methods, a person's picture to its onCapture, a snapshot's to the listener that asked for it.
     */
    private void onFaceReply(int code, String xml, ChannelCallback page) {
        int error = errorCode(xml);
        if (code == XML_FACE_GROUPS && page != null) {
            page.onFaceConfig(getAddress(), error, FaceModels.FaceConfig.parse(xml));
        } else if (code == XML_FACE_NAMES && page != null) {
            page.onFaceSearchEvent(getAddress(), error, FaceModels.FaceSearchResult.parse(xml));
        } else if (code == XML_FACE_BY_NAME && page != null) {
            page.onFaceSearchResult(getAddress(), error, FaceModels.FaceSearchResult.parse(xml));
        } else if ((code == XML_FACE_BY_IMAGE || code == XML_FACE_EVENTS) && page != null) {
            page.onFaceMatchResult(getAddress(), error, FaceModels.FaceMatchResult.parse(xml));
        } else if (code == XML_FACE_IMAGE && page != null) {
            FaceModels.FaceImageData data = FaceModels.FaceImageData.parse(xml);
            page.onCapture(data.imageData, CaptureFrame.fromString(FaceModels.text(xml, "frame")));
        } else if (code == XML_FACE_SNAP || code == XML_EVENT_SNAP) {
            Object[] query;
            synchronized (faceQueries) {
                query = faceQueries.poll();
            }
            if (query != null) {
                ((FaceQueryService.FaceQueryListener) query[1]).onFaceInfo(error, (String) query[0],
                        FaceModels.FaceImageData.parse(xml));
            }
        }
    }

    /** An XML reply's errorCode, -1 without one. */
    public static int errorCode(String xml) {
        try {
            return (int) Long.parseLong(FaceModels.text(xml, "errorCode"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The id of a type-10 device's channel (1-based) from its channel list, null while unknown. */
    public CaptureFrame getFrame(int channel) {
        ArrayList<ChannelStatus> list = channelStatus;
        return channel >= 1 && channel <= list.size() ? list.get(channel - 1).id : null;
    }

    /** Sends a channel's (1-based) request code with its record and number (command 41 POSITION). */
    public void sendCommand(int channel, int code, byte[] data, int number) throws IOException {
        ByteBuffer request = ByteBuffer.allocate(12 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        request.putInt(channel).putInt(code).putInt(number).put(data);
        if (!send(CMD_POSITION, request.array())) {
            throw new IOException("not connected");
        }
    }

    /** Sends control id with its value (command 6), e.g. 531 / 532 and an alarm output mask. */
    public boolean sendCommand(int id, long value) {
        byte[] request = new byte[12];
        ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN).putInt(id).putLong(value);
        return send(CMD_CONTROL, request);
    }

    /**
     * Sends XML command code named name with body (the request's inner XML, may be empty); the
     * reply comes to the ChannelCallback's onCommandResponse, and an edit's (a name starting with
     * "edit") also to its onActiveChanged (true: its errorCode is 0, saved).
     */
    public boolean sendCommand(int code, String name, String body) {
        if (name.startsWith("edit")) {
            pendingEdits.add(code);
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><request url=\"" + name + "\">"
                + (body == null ? "" : body) + "</request>";
        byte[] text = xml.getBytes(StandardCharsets.UTF_8);
        ByteBuffer request = ByteBuffer.allocate(4 + text.length).order(ByteOrder.LITTLE_ENDIAN);
        request.putInt(code).put(text);
        return send(CMD_XML, request.array());
    }

    /** Asks a type-10 device for alarm output id's name (XML 8214), which comes to onCommandResponse. */
    public boolean sendCommand(String id) {
        return sendCommand(8214, "queryAlarmOutParam", "<condition><id>" + id + "</id></condition>");
    }

    /**
     * Switches alarm output index (0-based) on or off by manual alarm (controls 531 / 532), for
     * the devices that have no XML alarm-output commands.
     */
    public boolean setAlarmOutput(boolean on, int index) {
        return sendCommand(on ? 531 : 532, 1L << index);
    }

    /** Whether the user may move channel's (1-based) PTZ (the device's PTZ right, DeviceInfo). */
    public boolean hasPtzPermission(int channel) {
        return deviceInfo.ptzAuthEnabled && (deviceInfo.ptzAuthMask & 1L << channel - 1) != 0;
    }

    /** Whether channel (1-based) was available when the login listed the channels. */
    public boolean isChannelAvailable(int channel) {
        return (availableChannels & 1L << channel - 1) != 0;
    }

    /** Whether channel (1-based) has an audio input (the login's first audioChannelCount channels). */
    public boolean hasAudioInput(int channel) {
        return channel <= deviceInfo.audioChannelCount;
    }

    /** Whether the user may hear channel (1-based): his audio channels (DeviceInfo). */
    public boolean hasAudioAuthority(int channel) {
        return deviceInfo.audioAuthEnabled && (deviceInfo.audioAuthMask & 1L << channel - 1) != 0;
    }

    /** The picture width the device reported at login, 0 before it. */
    public int getVideoWidth() {
        return deviceInfo.device == null ? 0 : deviceInfo.device.videoWidth;
    }

    /** Asks a type-10 device for channel's (1-based) image settings (XML 4160). */
    public boolean requestVideoParam(int channel) {
        return sendCommand(4160, "queryChlVideoParam", "<condition><chlId>{" + channel + "}</chlId></condition>");
    }

    /** Asks a type-10 device for channel's (1-based) lens settings (XML 4152). */
    public boolean requestLensParam(int channel) {
        return sendCommand(4152, "queryCameraLensCtrlParam", "<condition><chlId>{" + channel + "}</chlId></condition>");
    }

    /**
     * Sends channel's (0-based) colour with mode 0 get, 1 show, 2 default or 3 save (command 20);
     * the colour of a get or a default comes to the ChannelCallback's onDeviceEvent.
     */
    public boolean setChannelColor(int channel, int color, int mode) {
        byte[] request = new byte[12];
        ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN).putInt(channel).putInt(color).putInt(mode);
        return send(CMD_COLOR, request);
    }

    /**
     * Opens or closes talk with the device (command 21), with channel (1-based) when byChannel,
     * otherwise with the whole device. While it is open the microphone is read, and its audio sent
     * while setTalkMode(true).
     */
    public boolean setTalkState(boolean open, boolean byChannel, int channel) {
        final int target = byChannel ? channel - 1 : -1;
        byte[] request = new byte[8];
        ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN).putInt(open ? 1 : 0).putInt(target);
        // The capture thread of an earlier talk sees this and stops and releases its recorder.
        talkRecorder = null;
        talkSpeaking = false;
        if (open) {
            final android.media.AudioRecord recorder = new android.media.AudioRecord(
                    android.media.MediaRecorder.AudioSource.MIC, 8000, android.media.AudioFormat.CHANNEL_IN_MONO,
                    android.media.AudioFormat.ENCODING_PCM_16BIT, 1600 * 4);
            talkRecorder = recorder;
            Thread capture = new Thread(new Runnable() {
                @Override
                public void run() {
                    recorder.startRecording();
                    byte[] pcm = new byte[1600];
                    while (talkRecorder == recorder) {
                        long start = System.currentTimeMillis();
                        int n = recorder.read(pcm, 0, pcm.length);
                        if (n <= 0) {
                            break;
                        }
                        if (talkSpeaking) {
                            ByteBuffer frame = ByteBuffer.allocate(4 + n).order(ByteOrder.LITTLE_ENDIAN);
                            frame.putInt(target).put(pcm, 0, n);
                            send(CMD_AUDIO, frame.array());
                        }
                        // 1600 bytes are 100 ms of audio; a microphone that answers at once is
                        // read at that pace.
                        long left = 100 - (System.currentTimeMillis() - start);
                        if (left > 0) {
                            try {
                                Thread.sleep(left);
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                    }
                    recorder.release();
                }
            }, "ServerClient-talk");
            capture.setDaemon(true);
            capture.start();
        }
        boolean sent = send(CMD_TALK, request);
        if (!sent && open) {
            talkRecorder = null;
        }
        return sent;
    }

    /**
     * Opens channel's (1-based) live stream, the main stream when mainStream, else the sub stream;
     * its frames come to the ChannelCallback's onFrameReceived. autoCruise and restart are the
     * callers' and do not change the request.
     */
    public boolean requestStream(int channel, boolean autoCruise, boolean restart, boolean mainStream) {
        openChannels.add(channel);
        if (mainStream) {
            mainStreamChannels.add(channel);
        } else {
            mainStreamChannels.remove(channel);
        }
        return sendStream(channel, 1, mainStream ? 0 : 1, 0);
    }

    /** Closes the live streams of the channels set in mask (bit 0 channel 1); the flags are the callers'. */
    public boolean closeChannels(long mask, boolean autoCruise, boolean restart, boolean keepConnection) {
        boolean sent = true;
        for (int channel = 1; channel <= 64; channel++) {
            if ((mask & 1L << channel - 1) != 0) {
                sent &= stopChannel(channel);
            }
        }
        return sent;
    }

    /** Closes the live streams of the listed channels (1-based); the flags are the callers'. */
    public boolean closeChannels(ArrayList<Integer> channels, boolean autoCruise, boolean restart, boolean keepConnection) {
        boolean sent = true;
        for (Integer channel : channels) {
            sent &= stopChannel(channel);
        }
        return sent;
    }

    /** Closes channel's live stream. */
    public boolean stopChannel(int channel) {
        openChannels.remove(channel);
        return sendStream(channel, 0, 0, 0);
    }

    /** Turns the sound of channel (1-based) on, in place of another one, or off; keepConnection is the callers'. */
    public synchronized void setAudioEnabled(int channel, boolean enabled, boolean keepConnection) {
        if (enabled || audioChannel == channel) {
            audioChannel = enabled ? channel : 0;
        }
        if (audioChannel == 0 && audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * Whether the sound of channel (1-based) can be opened, as the login reported: the channel has
     * an audio input and the user the audio right.
     */
    public boolean isAudioOpen(int channel) {
        return hasAudioInput(channel) && deviceInfo.hasAudioRight;
    }

    /** Notes whether channel's stream is open, without asking the device. */
    public void setChannelOpen(int channel, boolean open) {
        if (open) {
            openChannels.add(channel);
        } else {
            openChannels.remove(channel);
        }
    }

    /** Whether channel's live stream is open. */
    public boolean isChannelOpen(int channel) {
        return openChannels.contains(channel);
    }

    /** Asks the device for a key frame of channel now (a decoder switch or a recording starts on one). */
    public boolean requestKeyFrame(int channel) {
        return sendStream(channel, 2, 0, 0);
    }

    /** Tells the device that frame frameSeq of channel's stream was taken (playback pacing). */
    public boolean requestIFrame(int channel, int frameSeq, int streamIndex) {
        return sendStream(channel, 3, streamIndex, frameSeq);
    }

    private boolean sendStream(int channel, int action, int stream, int frameSeq) {
        byte[] request = new byte[16];
        ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN).putInt(channel).putInt(action).putInt(stream).putInt(frameSeq);
        return send(CMD_STREAM, request);
    }

    /** Asks the recordings of day (seconds since 1970, its first second) of the channels (1-based). */
    public boolean searchRecords(ArrayList<Integer> channels, long day) {
        ByteBuffer request = ByteBuffer.allocate(12 + 4 * channels.size()).order(ByteOrder.LITTLE_ENDIAN);
        request.putLong(day).putInt(channels.size());
        for (Integer channel : channels) {
            request.putInt(channel);
        }
        return send(CMD_RECORDS, request.array());
    }

    /** The recordings of channel (1-based) in a RECORDS reply's records, times in seconds since 1970. */
    public static ArrayList<PlaybackSegment> parseRecords(byte[] data, int length, int channel) {
        ArrayList<PlaybackSegment> list = new ArrayList<PlaybackSegment>();
        ByteBuffer in = ByteBuffer.wrap(data, 0, length).order(ByteOrder.LITTLE_ENDIAN);
        for (int at = 0; at + 24 <= length; at += 24) {
            if (in.getInt(at) == channel) {
                list.add(new PlaybackSegment(in.getLong(at + 8), in.getLong(at + 16), in.getInt(at + 4)));
            }
        }
        return list;
    }

    /** Opens channel's playback at time (seconds since 1970); its frames come to the playback callback. */
    public boolean openPlayback(int channel, long time) {
        playbackChannels.add(channel);
        return sendPlayback(channel, 1, time);
    }

    public boolean closePlayback(int channel) {
        playbackChannels.remove(channel);
        return sendPlayback(channel, 0, 0);
    }

    public boolean seekPlayback(int channel, long time) {
        return sendPlayback(channel, 2, time);
    }

    public boolean pausePlayback(int channel, boolean pause) {
        return sendPlayback(channel, 3, pause ? 1 : 0);
    }

    /** The playback's speed in percent of real time (25 to 400). */
    public boolean setPlaybackSpeed(int channel, int percent) {
        return sendPlayback(channel, 4, percent);
    }

    /** One frame on, while the playback is paused. */
    public boolean stepPlayback(int channel) {
        return sendPlayback(channel, 5, 0);
    }

    private boolean sendPlayback(int channel, int action, long value) {
        byte[] request = new byte[16];
        ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN).putInt(channel).putInt(action).putLong(value);
        return send(CMD_PLAYBACK, request);
    }

    /** Asks count pictures of channel's recordings, step seconds apart from from (seconds since 1970). */
    public boolean requestThumbnails(int channel, long from, int count, int step) {
        byte[] request = new byte[20];
        ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN).putInt(channel).putLong(from).putInt(count).putInt(step);
        return send(CMD_THUMBS, request);
    }

    /** Push to talk: the microphone's audio goes to the device while speaking is true. */
    public void setTalkMode(boolean speaking) {
        talkSpeaking = speaking;
    }

    /** The request name of an XML query code this client asks. */
    private static String xmlName(int code) {
        switch (code) {
            case 4103:
                return "queryChlStatus";
            case 4104:
                return "queryRecStatus";
            case 4106:
                return "queryAlarmStatus";
            case XML_DISK_STATUS:
                return "queryDiskStatus";
            case XML_DISK_LIST:
                return "queryDiskList";
            case 4109:
                return "queryDeviceInfo";
            case XML_NET_PORT:
                return "queryNetPortCfg";
            case XML_DISK_DETAIL:
                return "queryDiskDetail";
            case XML_NET_STATUS:
                return "queryNetStatus";
            case XML_UPGRADE_INFO:
                return "queryUpgradeInfo";
            case XML_START_UPGRADE:
                return "startUpgrade";
            case 4141:
                return "getAlarmOutStatus";
            default:
                return "query" + code;
        }
    }

    /** True when the device upgrades its firmware from the upgrade server (ext capability bit 0). */
    public boolean isCloudCapable() {
        DeviceDetailPacket device = deviceInfo.device;
        return device != null && (device.extFlags & 1) != 0;
    }

    /** True once the device has said whether a newer firmware is available. */
    public boolean hasFirmwareInfo() {
        return firmwareInfo != null;
    }

    /** The device's last answer about its firmware, or null before the first. */
    public FirmwareInfo getFirmwareInfo() {
        return firmwareInfo;
    }

    /**
     * Asks a cloud-capable type-10 device to upgrade its firmware (XML 4137). Its answer
     * (upgrading to a version, or already the latest) becomes the firmware information and is
     * reported as event 17; the end of the upgrade comes later as event 18.
     */
    public boolean startUpgrade() {
        if (type != 10 || !isCloudCapable()) {
            return false;
        }
        upgrading = true;
        if (!sendCommand(XML_START_UPGRADE, xmlName(XML_START_UPGRADE), "")) {
            upgrading = false;
            return false;
        }
        return true;
    }

    /** The upgrade is over: the firmware information now says the device runs the latest. */
    public void finishUpgrade() {
        FirmwareInfo info = firmwareInfo;
        if (info != null && !info.isLatest) {
            FirmwareInfo done = new FirmwareInfo();
            done.state = "done";
            done.isLatest = true;
            done.versionName = info.versionName;
            firmwareInfo = done;
        }
    }

    /**
     * Ends this client's part in an upgrade: a later "done" from the device is then reported as
     * plain firmware information (17), not as this client's upgrade being over (18).
     */
    public void cancelUpgrade() {
        upgrading = false;
    }

    byte[] getRecvBuffer() {
        return recvBuffer;
    }

    int getRecvOffset() {
        return recvOffset;
    }

    /**
     * The engine has put n more bytes into the receive buffer at the offset: handle each whole
     * frame and keep the rest at the start of the buffer.
     */
    void onDataReceived(SocketEngine socket, byte[] data, int n) {
        recvOffset += n;
        ByteBuffer in = ByteBuffer.wrap(recvBuffer, 0, recvOffset).order(ByteOrder.LITTLE_ENDIAN);
        int start = 0;
        while (recvOffset - start >= HEADER_SIZE) {
            if (in.getInt(start) != MAGIC) {
                onConnectionChanged(false, -1);
                return;
            }
            int length = in.getInt(start + 12);
            if (recvOffset - start < HEADER_SIZE + length) {
                break;
            }
            byte[] payload = new byte[length];
            System.arraycopy(recvBuffer, start + HEADER_SIZE, payload, 0, length);
            onFrame(in.getInt(start + 4), payload);
            start += HEADER_SIZE + length;
        }
        System.arraycopy(recvBuffer, start, recvBuffer, 0, recvOffset - start);
        recvOffset -= start;
    }

    /** A whole frame from the device. */
    protected void onFrame(int command, byte[] payload) {
        try {
            ResultPacket result = ResultPacket.parse(payload, 0);
            if (command == CMD_LOGIN) {
                onLoginReply(result, payload);
            } else if (command == CMD_CHANNELS) {
                onChannelsReply(result, payload);
            } else if (command == CMD_CONFIG) {
                onConfigReply(result, payload);
            } else if (command == CMD_XML) {
                onXmlReply(payload);
            } else if (command == CMD_STATUS) {
                onStatusReply(result, payload);
            } else if (command == CMD_LIVE_AUDIO) {
                onLiveAudio(payload);
            } else if (command == CMD_FRAME || command == CMD_PB_FRAME) {
                onStreamFrame(command, payload);
            } else if (command == CMD_RECORDS || command == CMD_THUMBS) {
                onPlaybackReply(command, result, payload);
            } else if (command == CMD_COLOR || command == CMD_AUDIO) {
                onChannelReply(command, result, payload);
            }
        } catch (IOException e) {
            onConnectionChanged(false, -1);
        }
    }

    private void onLoginReply(ResultPacket result, byte[] payload) throws IOException {
        if (result.resultCode != 0) {
            deviceInfo.errorCode = result.resultCode;
            // The address tells the listeners which login was refused.
            deviceInfo.address = address;
            release();
            report(1);
            return;
        }
        deviceInfo.device = DeviceDetailPacket.parse(payload, 16);
        deviceInfo.serverType = type;
        // What the info page shows (DeviceInfoPanel); type-10 devices overwrite the texts from XML
        // 4109 when the page asks.
        DeviceDetailPacket detail = deviceInfo.device;
        deviceInfo.deviceName = new String(detail.nameBytes, StandardCharsets.UTF_8).split("\0", 2)[0].trim();
        deviceInfo.macAddress = String.format("%02X:%02X:%02X:%02X:%02X:%02X", detail.macAddress[0],
                detail.macAddress[1], detail.macAddress[2], detail.macAddress[3], detail.macAddress[4],
                detail.macAddress[5]);
        int at = 16 + 240 + StorageInfoPacket.getSize() + 8;
        DeviceDetail about = payload.length > at
                ? DeviceDetail.parse(new String(payload, at, payload.length - at, StandardCharsets.UTF_8)) : null;
        if (about != null) {
            deviceInfo.deviceId = about.deviceId;
            deviceInfo.hardwareVersion = about.hardwareVersion;
            deviceInfo.mcuVersion = about.mcuVersion;
            deviceInfo.kernelVersion = about.kernelVersion;
            deviceInfo.firmwareVersion = about.firmwareVersion;
            deviceInfo.launchDate = about.launchDate;
            deviceInfo.protocolInfo = FaceModels.text(new String(payload, at, payload.length - at, StandardCharsets.UTF_8),
                    "protocolVersion");
        }
        deviceInfo.alarmEnabled = detail.alarmFlags != 0;
        deviceInfo.recordEnabled = detail.storageFlags != 0;
        deviceInfo.networkEnabled = detail.netFlags != 0;
        deviceInfo.supportsPtz = detail.ptzFlags != 0;
        deviceInfo.supportAudio = detail.audioChannels > 0;
        deviceInfo.audioChannelCount = detail.audioChannels;
        ByteBuffer rights = ByteBuffer.wrap(detail.authBlock).order(ByteOrder.LITTLE_ENDIAN);
        deviceInfo.hasAudioRight = (rights.getInt(0) & 0x400) != 0;
        deviceInfo.audioAuthEnabled = (rights.getInt(0) & 0x40) != 0;
        deviceInfo.audioAuthMask = rights.getLong(8);
        deviceInfo.localChannelCount = Integer.bitCount(detail.channelMask);
        deviceInfo.channelOffset = deviceInfo.localChannelCount;
        channelAbilitySupported = (detail.extFlags & 32) != 0;
        channelStateSupported = (detail.extFlags & 64) != 0;
        deviceInfo.isPushDevice = (detail.extFlags & 2048) != 0;
        deviceInfo.capability = (detail.alarmFlags != 0 ? 1 : 0) | (detail.storageFlags != 0 ? 2 : 0)
                | (detail.ptzFlags != 0 ? 4 : 0) | (detail.netFlags != 0 ? 8 : 0) | (detail.extFlags != 0 ? 16 : 0);
        deviceInfo.address = address;
        send(CMD_CHANNELS, new byte[0]);
    }

    private void onChannelsReply(ResultPacket result, byte[] payload) throws IOException {
        deviceInfo.channelNames.clear();
        availableChannels = 0;
        for (int at = 16; at + CHANNEL_RECORD_SIZE + CHANNEL_NAME_SIZE <= 16 + result.length;
                at += CHANNEL_RECORD_SIZE + CHANNEL_NAME_SIZE) {
            int n = 0;
            int nameAt = at + CHANNEL_RECORD_SIZE;
            while (n < CHANNEL_NAME_SIZE && payload[nameAt + n] != 0) {
                n++;
            }
            if (ChannelInfoPacket2.parse(payload, at).enableFlag != 0) {
                availableChannels |= 1L << deviceInfo.channelNames.size();
            }
            deviceInfo.channelNames.add(new String(payload, nameAt, n, StandardCharsets.UTF_8));
        }
        deviceInfo.channelCount = deviceInfo.channelNames.size();
        deviceInfo.remoteChannelCount = deviceInfo.channelCount - deviceInfo.localChannelCount;
        deviceInfo.client = this;
        deviceInfo.online = true;
        loggedIn = true;
        report(0);
        if (type == 10 && isCloudCapable()) {
            sendCommand(XML_UPGRADE_INFO, "queryUpgradeInfo", "");
        }
    }

    /**
     * A CONFIG reply: a get's container goes to the ChannelCallback's onPacket and, with this
     * client, its onClientData (CONFIG_DATA), a set's result to its onActiveChanged, a test's to its
     * onFlagChanged.
     */
    private void onConfigReply(ResultPacket result, byte[] payload) {
        ChannelCallback page = clientCallback;
        Integer op = pendingConfig.remove(result.sequence);
        if (op != null) {
            if (page != null && op == CONFIG_SET) {
                page.onActiveChanged(result.resultCode == 0);
            } else if (page != null) {
                page.onFlagChanged(result.resultCode == 0);
            }
            return;
        }
        if (result.resultCode != 0 || result.length <= 0 || page == null) {
            return;
        }
        int n = Math.min(result.length, payload.length - 16);
        byte[] container = new byte[n];
        System.arraycopy(payload, 16, container, 0, n);
        page.onPacket(address, CMD_CONFIG, "", container, n);
        page.onClientData(this, CONFIG_DATA, container, n);
    }

    /** A STATUS reply: the record goes to the ChannelCallback's onCommandResponse. */
    private void onStatusReply(ResultPacket result, byte[] payload) {
        ChannelCallback page = clientCallback;
        if (result.resultCode != 0 || payload.length < 20 || page == null) {
            return;
        }
        int id = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getInt(16);
        byte[] data = new byte[payload.length - 20];
        System.arraycopy(payload, 20, data, 0, data.length);
        page.onCommandResponse(id, data, data.length);
    }

    /**
     * A frame of an open channel (command 31), to the ChannelCallback's onFrameReceived, or of an
     * open playback (52), to the playback callback's.
     */
    private void onStreamFrame(int command, byte[] payload) {
        ChannelCallback page = command == CMD_FRAME ? clientCallback : playbackCallback;
        if (payload.length < 64 || page == null) {
            return;
        }
        ByteBuffer in = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        int channel = in.getInt(16);
        if (!(command == CMD_FRAME ? openChannels : playbackChannels).contains(channel)) {
            return;
        }
        byte[] data = new byte[payload.length - 64];
        System.arraycopy(payload, 64, data, 0, data.length);
        page.onFrameReceived(channel, data, data.length, in.getLong(48), in.getInt(40) == 1, in.getInt(32),
                in.getInt(36), in.getLong(56), this, in.getInt(20), in.getInt(24), in.getInt(28));
    }

    /** Live audio (command 32) of the channel whose sound is on: played, and to the ChannelCallback's onFrameData. */
    private void onLiveAudio(byte[] payload) {
        ByteBuffer in = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        ChannelCallback page = clientCallback;
        if (payload.length < 36) {
            return;
        }
        int channel = in.getInt(16);
        byte[] pcm = new byte[payload.length - 36];
        System.arraycopy(payload, 36, pcm, 0, pcm.length);
        synchronized (this) {
            if (channel != audioChannel || !openChannels.contains(channel)) {
                return;
            }
            if (audioTrack == null) {
                audioTrack = new android.media.AudioTrack(android.media.AudioManager.STREAM_MUSIC, 8000,
                        android.media.AudioFormat.CHANNEL_OUT_MONO, android.media.AudioFormat.ENCODING_PCM_16BIT,
                        pcm.length * 4, android.media.AudioTrack.MODE_STREAM);
                audioTrack.play();
            }
            audioTrack.write(pcm, 0, pcm.length);
        }
        if (page != null) {
            page.onFrameData(channel, pcm, pcm.length, in.getLong(20), in.getLong(28));
        }
    }

    /** Recordings (50) or thumbnails (53) found: their data to the playback callback's onClientData. */
    private void onPlaybackReply(int command, ResultPacket result, byte[] payload) {
        ChannelCallback page = playbackCallback;
        if (result.resultCode != 0 || page == null) {
            return;
        }
        byte[] data = new byte[payload.length - 16];
        System.arraycopy(payload, 16, data, 0, data.length);
        page.onClientData(this, command, data, data.length);
    }

    /**
     * A colour of a channel (command 20), to the ChannelCallback's onDeviceEvent, or the device's
     * talk audio (22), to its onRawData.
     */
    private void onChannelReply(int command, ResultPacket result, byte[] payload) {
        ChannelCallback page = clientCallback;
        if (result.resultCode != 0 || page == null) {
            return;
        }
        ByteBuffer in = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        if (command == CMD_COLOR && payload.length >= 28) {
            page.onDeviceEvent(address, in.getInt(16) + 1, in.getInt(20), in.getInt(24), false);
        } else if (command == CMD_AUDIO && payload.length > 20) {
            byte[] pcm = new byte[payload.length - 20];
            System.arraycopy(payload, 20, pcm, 0, pcm.length);
            page.onRawData(pcm, pcm.length, CMD_AUDIO, this);
        }
    }

    /**
     * An XML reply or device message: the firmware answers update the firmware information, and
     * every one goes to the ChannelCallback's onCommandResponse and, with this client, its
     * onClientData; a disk list is followed by the questions about the disks.
     */
    private void onXmlReply(byte[] payload) {
        if (payload.length < 20) {
            return;
        }
        int code = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getInt(16);
        byte[] xml = new byte[payload.length - 20];
        System.arraycopy(payload, 20, xml, 0, xml.length);
        if (code == XML_UPGRADE_INFO || code == XML_START_UPGRADE) {
            FirmwareInfo info = FirmwareInfo.parse(new String(xml, StandardCharsets.UTF_8));
            if (info != null) {
                firmwareInfo = info;
                report(info.state.equals("done") && upgrading ? EVENT_UPGRADE_DONE : EVENT_FIRMWARE);
            }
        }
        if (code == XML_PUSH_CONFIG || code == XML_PUSH_SET) {
            onPushReply(code, new String(xml, StandardCharsets.UTF_8));
        }
        if (code == 4103) {
            channelStatus = ChannelStatus.parseList(new String(xml, StandardCharsets.UTF_8));
        }
        ChannelCallback page = clientCallback;
        if (code >= XML_FACE_GROUPS && code <= XML_FACE_ALARM_ACTION) {
            onFaceReply(code, new String(xml, StandardCharsets.UTF_8), page);
        }
        if (page != null) {
            page.onCommandResponse(code, xml, xml.length);
            page.onClientData(this, code, xml, xml.length);
        }
        if (pendingEdits.remove(code) && page != null) {
            org.w3c.dom.NodeList error = FaceModels.getNodes(new String(xml, StandardCharsets.UTF_8), "errorCode");
            page.onActiveChanged(error != null && error.getLength() > 0 && error.item(0).getTextContent().trim().equals("0"));
        }
        if (code == XML_DISK_LIST) {
            sendCommand(XML_DISK_STATUS, xmlName(XML_DISK_STATUS), "");
            for (DiskInfo disk : DiskInfo.parseList(new String(xml, StandardCharsets.UTF_8))) {
                sendCommand(XML_DISK_DETAIL, xmlName(XML_DISK_DETAIL),
                        "<condition><id>{" + disk.identity + "}</id></condition>");
            }
        }
    }

    /**
     * The engine lost the connection (code -1 broken, -2 traversal silent, -3 traversal refused).
     */
    void onConnectionChanged(boolean connected, int code) {
        if (connected || engine == null) {
            return;
        }
        release();
        connector.setErrorCode(code);
        deviceInfo.online = false;
        if (loggedIn) {
            loggedIn = false;
            report(3);
        } else {
            deviceInfo.address = address;
            report(101);
        }
    }

    private void report(int event) {
        connector.onConnectEvent(this, deviceInfo, event);
        if (callback != null) {
            callback.onEvent(this, deviceInfo, event);
        }
        ChannelCallback page = clientCallback;
        if (page != null) {
            page.onDeviceStatus(this, deviceInfo, event);
        }
    }
}
