/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, using a key built
 * directly from the bytes of a fixed string. Text is encoded as UTF-8 before encrypting and
 * decoded as UTF-8 after decrypting, so encryptMsg and decryptMsg round-trip when both use the key
 * from generateKey.
 */
package fenmerio.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    public static SecretKey generateKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        String password="YOUR_AES_KEY_16B"; // AES: 16, 24 o 32 bytes
        // There is no derivation step: the string's bytes in the platform default charset are the
        // key, so their count decides the AES key size.
        SecretKey sKey = new SecretKeySpec( password.getBytes(), "AES");
        return sKey;
    }
    public static byte[] encryptMsg(String message, SecretKey secret)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidParameterSpecException,
            IllegalBlockSizeException, BadPaddingException,
            UnsupportedEncodingException {

        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secret );

        // PKCS5 padding rounds the output up to the next 16-byte block, so a 5-byte message gives
        // 16 bytes and a 16-byte message gives 32.
        byte[] cipherText = cipher.doFinal(message.getBytes("UTF-8"));
        return cipherText;
    }
    public static String decryptMsg(byte[] cipherText, SecretKey secret)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidParameterSpecException, InvalidAlgorithmParameterException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException {

        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secret  );
        byte[] decipheredText = cipher.doFinal(cipherText);
        return new String(decipheredText, "UTF-8");

    }
}
