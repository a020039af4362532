/*
 * Gson model of a server list, with a version, a phone id and the entries under the JSON key
 * "item"; keys absent from the JSON leave strings and the list null and encryptState 0.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServerConfig {

    @SerializedName("version")
    public String version;

    @SerializedName("phone_id")
    public String phoneId;

    @SerializedName("item")
    public List<ServerItem> items;

    /**
     * One server entry; each field maps to the JSON key in its annotation, e.g. "UUID" fills uuid.
     */
    public static class ServerItem {

        @SerializedName("UUID")
        public String uuid;

        @SerializedName("serverName")
        public String serverName;

        @SerializedName("serverAddress")
        public String serverAddress;

        @SerializedName("userName")
        public String userName;

        @SerializedName("password")
        public String password;

        @SerializedName("encryptState")
        public int encryptState;
    }
}
