package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The first step of a login by address: an HTTP request to the device's web port that tells its
 * protocol type and its command and data ports. The reply body is lines of "key=value" with the
 * keys type, cmdPort and dataPort. User name and password are checked by the device at the
 * protocol login (ServerClient), not here.
 */
public class LoginAttempt {
    private static final int TIMEOUT_MS = 10000;
    private static final int FIRST_TIMEOUT_MS = 3000;

    private int serverType;
    private int cmdPort;
    private int dataPort;

    /** Asks the device at "http://host[:port]"; true when it answered with its type and ports. */
    public boolean login(String url, String userName, String password) {
        return probe(url, TIMEOUT_MS);
    }

    /** The same question with a short wait, tried first on a wide-area network. */
    public boolean loginFirst(String url, String userName, String password) {
        return probe(url, FIRST_TIMEOUT_MS);
    }

    private boolean probe(String url, int timeoutMs) {
        HttpURLConnection http = null;
        try {
            http = (HttpURLConnection) new URL(url.endsWith("/") ? url + "device" : url + "/device").openConnection();
            http.setConnectTimeout(timeoutMs);
            http.setReadTimeout(timeoutMs);
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq == -1) {
                    continue;
                }
                String key = line.substring(0, eq).trim();
                int value = Integer.parseInt(line.substring(eq + 1).trim());
                if (key.equals("type")) {
                    serverType = value;
                } else if (key.equals("cmdPort")) {
                    cmdPort = value;
                } else if (key.equals("dataPort")) {
                    dataPort = value;
                }
            }
            return serverType > 0 && cmdPort > 0;
        } catch (Exception e) {
            Logger.debug("LoginAttempt " + url + ": " + e);
            return false;
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
    }

    public int getServerType() {
        return serverType;
    }

    public int getCmdPort() {
        return cmdPort;
    }

    public int getDataPort() {
        return dataPort;
    }
}
