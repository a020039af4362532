/*
 * Decrypts hex-encoded AES text with a key derived from a user id. decrypt turns the id's bytes
 * into a 128-bit key through a SHA1PRNG SecureRandom seeded with them, converts the hex text to
 * bytes, and runs AES in ECB mode with PKCS5 padding. CryptoProvider registers the SHA1PRNG
 * implementation used for that derivation.
 */
package unnamed;

import android.content.Context;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
	static CryptoUtil instance = null;

	public static CryptoUtil getInstance() {
		synchronized (CryptoUtil.class) {
			if (instance == null) {
				instance = new CryptoUtil();
			}
		}
		return instance;
	}
	
	public void init(Context context, String key){
		setup(context, key);
	}
	
	private void setup(Context context, String key){
	}
	
	/**
	 * Returns null instead of throwing when any step fails, such as a null id, a wrong key or bad
	 * padding; the result is decoded with the platform default charset.
	 */
	public static String decrypt(String userId, String line){
		String strDecrypt = "";
		try {
			byte[] decryptedBytes = aesDecrypt(deriveKey(userId.getBytes()), hexToBytes(line));
			strDecrypt = new String(decryptedBytes);
		} catch(Exception ex){
			ex.printStackTrace();
			strDecrypt = null;
		}
		
		return strDecrypt;
	}
	
	private static byte[] deriveKey(byte[] password) throws NoSuchAlgorithmException {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
        // The seed is set before any random output is drawn, so the same id gives the same key
        // each time and text encrypted under it can be decrypted.
        sr.setSeed(password);
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }
	
	public static class CryptoProvider extends Provider {
        public CryptoProvider() {
            super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
            put("SecureRandom.SHA1PRNG",  "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl"); 
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
        }
    }
	
	private static byte[] aesDecrypt(byte[] keyBytes, byte[] clear) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Key key = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(clear);
    }
	
	/**
	 * Reads two hex digits per byte and ignores an odd trailing character, so "0a1" gives the
	 * single byte 0x0a; a pair that is not hex throws NumberFormatException.
	 */
	private static byte[] hexToBytes(String encoded) {
        int nChars = encoded.length() / 2;
        byte[] bytes = new byte[nChars];
        for(int i = 0; i < nChars; i++) {
            int idx = i * 2;
            bytes[i] = Integer.valueOf(encoded.substring(idx, idx + 2),16).byteValue();
        }//for
        return bytes;
    }
}
