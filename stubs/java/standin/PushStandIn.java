package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A stand-in for the push server, a host the app uses: it listens on 127.0.0.1 (system property
 * push.port; 0, the default, takes any free port), speaks the exchange written at the top of
 * com.beldevo.push.PushMessageService, keeps the push configuration each phone sends (by the
 * phone's id and the device's serial) and its notification method (by the phone's id), and
 * delivers messages (deliver) to the phones connected whose configuration subscribes to them.
 * <p>
 * A configuration lists the device's switched-off events (DevPushMsgCfg: type and channel id; the
 * channel ids are the device stand-in's, {00000001-0000-0000-0000-00000000000n} for channel n,
 * and 32 zeros for the device-wide events); a message goes to a phone whose configuration of its
 * device has PushEnable Y and does not switch its type and channel off, and carries its channel's
 * id (chlId) unless device-wide. The messages delivered are kept, so a phone's getExpiredAlarm is
 * answered with those of that device and time again.
 */
public class PushStandIn {
    private static final String NO_CHANNEL = "00000000000000000000000000000000";

    private final ServerSocket server;
    private final List<Phone> phones = new ArrayList<Phone>();
    /** Phone id, then device serial: the DevPushCfg element's XML. */
    private final Map<String, Map<String, String>> configs = new HashMap<String, Map<String, String>>();
    /** Phone id: its notification method. */
    private final Map<String, String> methods = new HashMap<String, String>();
    private final List<String[]> delivered = new ArrayList<String[]>();
    private int nextMessage = 1;

    private static class Phone {
        final Socket socket;
        String token = "";

        Phone(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(String line) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                // The phone left; its reader ends too.
            }
        }
    }

    public PushStandIn() throws IOException {
        server = new ServerSocket(Integer.getInteger("push.port", 0), 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Phone phone = new Phone(server.accept());
                        synchronized (phones) {
                            phones.add(phone);
                        }
                        Thread reader = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(phone);
                            }
                        }, "PushStandIn phone");
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "PushStandIn");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
        synchronized (phones) {
            for (Phone phone : phones) {
                phone.socket.close();
            }
            phones.clear();
        }
    }

    /** How many phones are connected and registered. */
    public int getPhoneCount() {
        int count = 0;
        synchronized (phones) {
            for (Phone phone : phones) {
                count += phone.token.isEmpty() ? 0 : 1;
            }
        }
        return count;
    }

    /** The configuration (a DevPushCfg element's XML) a phone last sent for the device sn, or null. */
    public synchronized String getConfig(String sn) {
        for (Map<String, String> phone : configs.values()) {
            if (phone.containsKey(sn)) {
                return phone.get(sn);
            }
        }
        return null;
    }

    /** The notification method the phone with id token last set, or null. */
    public synchronized String getMethod(String token) {
        return methods.get(token);
    }

    /**
     * A device (its serial sn) raised an event of type (motion, sensor, diskFull, ...) on channel
     * (from 1; 0 for a device-wide event): the message, with content as its text, goes to each
     * phone subscribed, with the time now or at (a message kept back). Returns how many phones it went to.
     */
    public int deliver(String sn, String type, int channel, String content) {
        return deliver(sn, type, channel, content, new Date());
    }

    public int deliver(String sn, String type, int channel, String content, Date at) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(at);
        String[] message;
        synchronized (this) {
            message = new String[] {"m" + nextMessage++, sn, type, String.valueOf(channel), time, content};
            delivered.add(message);
        }
        int count = 0;
        synchronized (phones) {
            for (Phone phone : phones) {
                if (send(phone, message)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Sends message to phone when its configuration subscribes to it. */
    private boolean send(Phone phone, String[] message) {
        String config;
        synchronized (this) {
            Map<String, String> phoneConfigs = configs.get(phone.token);
            config = phoneConfigs == null ? null : phoneConfigs.get(message[1]);
        }
        Element cfg = config == null ? null : parse(config);
        if (cfg == null || !"Y".equals(text(cfg, "PushEnable"))) {
            return false;
        }
        int channel = Integer.parseInt(message[3]);
        String channelId = channel == 0 ? NO_CHANNEL : String.format("{%08X-0000-0000-0000-%012X}", 1, channel);
        NodeList off = cfg.getElementsByTagName("DevPushMsgCfg");
        for (int i = 0; i < off.getLength(); i++) {
            Element item = (Element) off.item(i);
            if (message[2].equals(text(item, "PushMsgType")) && channelId.equalsIgnoreCase(text(item, "ChannelID"))
                    && "N".equals(text(item, "PushEnable"))) {
                return false;
            }
        }
        String name = text(cfg, "DevName");
        phone.send("<message><id>" + message[0] + "</id><type>" + esc(message[2]) + "</type><subType></subType><DevSN>"
                + esc(message[1]) + "</DevSN><DevName>" + esc(name) + "</DevName><time>" + message[4]
                + "</time><content>" + esc(message[5]) + "</content><params><param>" + message[3]
                + "</param></params>" + (channel == 0 ? "" : "<chlId>" + channelId + "</chlId>") + "</message>");
        return true;
    }

    /** Reads a phone's requests until it leaves. */
    private void serve(Phone phone) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(phone.socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                Element request = parse(line);
                if (request == null) {
                    continue;
                }
                String id = request.getAttribute("id");
                String url = request.getAttribute("url");
                String content = "";
                int error = 0;
                if (url.equals("register")) {
                    phone.token = text(request, "token");
                } else if (url.equals("setPushCfg")) {
                    NodeList list = request.getElementsByTagName("DevPushCfg");
                    synchronized (this) {
                        Map<String, String> phoneConfigs = configs.get(phone.token);
                        if (phoneConfigs == null) {
                            phoneConfigs = new HashMap<String, String>();
                            configs.put(phone.token, phoneConfigs);
                        }
                        for (int i = 0; i < list.getLength(); i++) {
                            Element cfg = (Element) list.item(i);
                            phoneConfigs.put(text(cfg, "DevSN"), between(line, i));
                        }
                    }
                } else if (url.equals("setPushMethod")) {
                    synchronized (this) {
                        methods.put(phone.token, text(request, "method"));
                    }
                } else if (url.equals("getPushCfg")) {
                    StringBuilder c = new StringBuilder("<content><DevPushCfgs>");
                    NodeList sns = request.getElementsByTagName("DevSN");
                    synchronized (this) {
                        Map<String, String> phoneConfigs = configs.get(phone.token);
                        for (int i = 0; i < sns.getLength(); i++) {
                            String cfg = phoneConfigs == null ? null : phoneConfigs.get(sns.item(i).getTextContent());
                            if (cfg != null) {
                                c.append(cfg);
                            }
                        }
                    }
                    content = c.append("</DevPushCfgs></content>").toString();
                } else if (url.equals("getExpiredAlarm")) {
                    String sn = text(request, "DevSN");
                    String from = text(request, "from");
                    String to = text(request, "to");
                    List<String[]> again = new ArrayList<String[]>();
                    synchronized (this) {
                        for (String[] message : delivered) {
                            if (message[1].equals(sn) && message[4].compareTo(from) >= 0 && message[4].compareTo(to) <= 0) {
                                again.add(message);
                            }
                        }
                    }
                    for (String[] message : again) {
                        send(phone, message);
                    }
                } else {
                    error = -1;
                }
                phone.send("<response id=\"" + id + "\"><errorCode>" + error + "</errorCode>" + content + "</response>");
            }
        } catch (IOException e) {
            // The phone left.
        }
        synchronized (phones) {
            phones.remove(phone);
        }
    }

    /** The XML of the i-th DevPushCfg element in line, as the phone wrote it. */
    private static String between(String line, int i) {
        int start = -1;
        for (int n = 0; n <= i; n++) {
            start = line.indexOf("<DevPushCfg>", start + 1);
        }
        return line.substring(start, line.indexOf("</DevPushCfg>", start) + "</DevPushCfg>".length());
    }

    private static Element parse(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
