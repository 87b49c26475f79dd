/*
 * encrypt turns UTF-8 text into Base64 ciphertext and decrypt reverses it, each building a fresh
 * cipher per call from the key's UTF-8 bytes.
 */
package cn.jiguang.core.report.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES in CBC mode, the 16-character key serving as its own IV; data in Base64.
public final class Crypto {

    private Crypto() {
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // The same bytes serve as key and IV, and the IV must be 16 bytes, so the key must encode
        // to exactly 16 bytes or init throws.
        byte[] keyBytes = key.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
        return cipher;
    }

    public static String encrypt(String data, String key) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String data, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
    }
}
