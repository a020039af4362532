package com.beldevo.push;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import unnamed.FaceMessage;
import unnamed.FaceModels;
import unnamed.Logger;
import unnamed.PushMessageManager;

/**
 * The push service: the app's connection to the push server (serverAddress, "host:port", as last
 * set through the main activity's notifyChanged; "" until then). It keeps the connection up
 * (again after the address changes or the connection breaks), sends the app's requests and hands
 * the messages the server delivers to PushMessageManager, on the main thread.
 * <p>
 * The exchange is one UTF-8 line per XML document, both ways:
 * <pre>
 * app:    &lt;request id="n" url="name"&gt;body&lt;/request&gt;
 *         register         &lt;token&gt;the phone's id&lt;/token&gt;, first on each connection
 *         setPushCfg       the push configuration, &lt;DevPushCfgs&gt; (DevPushConfigManager)
 *         getPushCfg       &lt;DevSN&gt;...&lt;/DevSN&gt; per device: the configuration the server keeps
 *         getExpiredAlarm  &lt;DevSN/&gt;&lt;from/&gt;&lt;to/&gt;: deliver the device's alarms of that time again
 *         setPushMethod    &lt;method&gt;...&lt;/method&gt;: the phone's notification method ("" do not disturb, else the sound)
 * server: &lt;response id="n"&gt;&lt;errorCode&gt;0&lt;/errorCode&gt;&lt;content&gt;...&lt;/content&gt;&lt;/response&gt;
 *         &lt;message&gt;&lt;id/&gt;&lt;type/&gt;&lt;subType/&gt;&lt;DevSN/&gt;&lt;DevName/&gt;&lt;time&gt;yyyy-MM-dd HH:mm:ss&lt;/time&gt;
 *         &lt;content/&gt;&lt;params&gt;&lt;param/&gt;...&lt;/params&gt;&lt;chlId/&gt;...&lt;/message&gt;, a push message
 *         (chlId: each channel it names, by the id its device gives the channel, "{guid}"; none for a device-wide event)
 * </pre>
 */
public class PushMessageService {
    public static String serverAddress = "";

    /** A request's answer: errorCode 0 ok, -1 when the server could not be reached; content its XML. */
    public interface ReplyCallback {
        void onReply(int errorCode, String content);
    }

    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    private static final HashMap<Integer, ReplyCallback> pending = new HashMap<Integer, ReplyCallback>();
    private static Thread thread;
    private static String token = "";
    private static volatile OutputStream out;
    private static int nextId;

    /** Starts the service for the phone with id phoneToken (once; later calls change nothing). */
    public static synchronized void start(String phoneToken) {
        token = phoneToken;
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    String address = serverAddress;
                    if (address.contains(":")) {
                        connect(address);
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "PushMessageService");
        thread.setDaemon(true);
        thread.start();
    }

    /** Sends the request url with body; callback (may be null) hears the answer on the main thread. */
    public static void request(final String url, final String body, final ReplyCallback callback) {
        final int id;
        synchronized (pending) {
            id = ++nextId;
            if (callback != null) {
                pending.put(id, callback);
            }
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                OutputStream stream = out;
                try {
                    if (stream == null) {
                        throw new java.io.IOException("not connected");
                    }
                    stream.write(("<request id=\"" + id + "\" url=\"" + url + "\">" + body + "</request>\n")
                            .getBytes(StandardCharsets.UTF_8));
                    stream.flush();
                } catch (java.io.IOException e) {
                    answer(id, -1, "");
                }
            }
        });
    }

    /** Keeps one connection to address until it breaks or serverAddress changes. */
    private static void connect(String address) {
        int colon = address.lastIndexOf(':');
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address.substring(0, colon),
                    Integer.parseInt(address.substring(colon + 1))), 3000);
            socket.setSoTimeout(500);
            out = socket.getOutputStream();
            request("register", "<token>" + token + "</token>", null);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder partial = new StringBuilder();
            while (address.equals(serverAddress)) {
                int c;
                try {
                    c = in.read();
                } catch (SocketTimeoutException e) {
                    continue;
                }
                if (c < 0) {
                    if (partial.length() > 0) {
                        onLine(partial.toString());
                    }
                    break;
                }
                if (c != '\n') {
                    partial.append((char) c);
                    continue;
                }
                if (partial.length() > 0 && partial.charAt(partial.length() - 1) == '\r') {
                    partial.setLength(partial.length() - 1);
                }
                String line = partial.toString();
                partial.setLength(0);
                onLine(line);
            }
        } catch (Exception e) {
            Logger.info("push server " + address + ": " + e);
        }
        out = null;
        // Requests still unanswered will not be.
        synchronized (pending) {
            for (Iterator<Integer> it = pending.keySet().iterator(); it.hasNext(); ) {
                final ReplyCallback callback = pending.get(it.next());
                it.remove();
                post(callback, -1, "");
            }
        }
    }

    private static void onLine(String line) {
        NodeList responses = FaceModels.getNodes(line, "response");
        if (responses != null && responses.getLength() > 0) {
            Element response = (Element) responses.item(0);
            int code = Integer.parseInt(text(response, "errorCode", "-1"));
            NodeList content = response.getElementsByTagName("content");
            String xml = "";
            if (content.getLength() > 0) {
                int start = line.indexOf("<content>");
                int end = line.lastIndexOf("</content>");
                xml = start >= 0 && end > start ? line.substring(start, end + 10) : "";
            }
            answer(Integer.parseInt(response.getAttribute("id")), code, xml);
            return;
        }
        NodeList messages = FaceModels.getNodes(line, "message");
        if (messages != null && messages.getLength() > 0) {
            Element e = (Element) messages.item(0);
            final FaceMessage m = new FaceMessage();
            m.id = text(e, "id", "");
            m.type = text(e, "type", "");
            m.subType = text(e, "subType", "");
            m.deviceId = text(e, "DevSN", "");
            m.name = text(e, "DevName", "");
            m.timestamp = text(e, "time", "");
            m.content = text(e, "content", "");
            m.body = line;
            NodeList params = e.getElementsByTagName("param");
            for (int i = 0; i < params.getLength(); i++) {
                m.params.add(params.item(i).getTextContent());
            }
            NodeList channels = e.getElementsByTagName("chlId");
            for (int i = 0; i < channels.getLength(); i++) {
                m.faceIds.add(channels.item(i).getTextContent());
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PushMessageManager.deliver(m);
                }
            });
        }
    }

    private static String text(Element parent, String tag, String otherwise) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : otherwise;
    }

    private static void answer(int id, int code, String content) {
        ReplyCallback callback;
        synchronized (pending) {
            callback = pending.remove(id);
        }
        post(callback, code, content);
    }

    private static void post(final ReplyCallback callback, final int code, final String content) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onReply(code, content);
                }
            });
        }
    }
}
