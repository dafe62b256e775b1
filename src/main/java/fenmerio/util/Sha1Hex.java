/*
 * Returns the SHA-1 digest of a string's UTF-8 bytes as 40 lowercase hex digits, or an empty
 * string if the digest cannot be computed.
 */
package fenmerio.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Hex {
    public static String makeSHA1Hash(String input) {
        String sha1 = "";
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA1");
            crypt.reset();
            crypt.update(input.getBytes("UTF-8"));
            byte[] digest = crypt.digest();

            for (int i=0; i<digest.length; i++) {
                // Adding 0x100 forces three hex digits, then the leading 1 is cut: byte 0x0a gives
                // 10a and keeps 0a.
                sha1 += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
            }
        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch(Throwable e) {

        }
        return sha1;
    }

}
