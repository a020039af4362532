package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * One-way code of a password, as the gesture password is kept: "salt:hash", the salt 16 random
 * bytes and the hash the SHA-256 of the salt and the password, both in hex. The password cannot
 * be read back; matches tells whether a password gives a code.
 */
public class PasswordCodec {
    private static final int SALT_BYTES = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The code of password with salt (hex); an empty salt takes a new random one, so that the same
     * password gives a different code each time it is set.
     */
    public String encode(String password, String salt) {
        if (salt == null || salt.isEmpty()) {
            byte[] bytes = new byte[SALT_BYTES];
            RANDOM.nextBytes(bytes);
            salt = toHex(bytes);
        }
        return salt + ":" + toHex(sha256(salt + password));
    }

    /** Whether password is the one code was made from (encoded with the code's own salt). */
    public boolean matches(String password, String code) {
        if (password == null || code == null) {
            return false;
        }
        int colon = code.indexOf(':');
        if (colon <= 0) {
            return false;
        }
        byte[] expected = code.getBytes(StandardCharsets.US_ASCII);
        byte[] actual = encode(password, code.substring(0, colon)).getBytes(StandardCharsets.US_ASCII);
        return MessageDigest.isEqual(expected, actual);
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 missing", e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
