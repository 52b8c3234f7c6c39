/*
 * Two static helpers that return Base64 text: an AES/ECB decryption with a Base64 key, cut at the
 * first 0x0C byte, and an HMAC-SHA1 signature. Both catch every exception, print it and return
 * null, so a caller must check for null.
 */
package com.demo.YoutubeDownloader.util;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";


    /**
     * Decrypts, despite the name. The decoded key must be 16, 24 or 32 bytes, and the decoded
     * input a multiple of 16 bytes. Returns a Base64 string, or null on any failure.
     */
    public static String AES_ECB_NOPADDING(String input, String key) {
        String result = null;

        try {
            byte[] keyByte;
            // A key of the wrong length surfaces when cipher.init throws InvalidKeyException, and
            // the method then returns null.
            keyByte = Base64.decode(key);

            SecretKeySpec skeySpec = new SecretKeySpec(keyByte, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] decrypted = cipher.doFinal(Base64.decode(input));
            // With no 0x0C byte, the whole output is kept. Example: 16 bytes with 0x0C at index 10
            // yields the first 10 bytes encoded.
            int length = decrypted.length;
            // Cut the output at the first 0x0C byte
            for (int i = 0; i < decrypted.length; i++) {
                // The byte is compared as a signed value, which still matches because 12 fits in a
                // byte.
                if (12 == decrypted[i]) {
                    length = i;
                    break;
                }
            }
            // The kept bytes are Base64-encoded rather than turned into text, so binary content
            // survives; a 0x0C first byte keeps nothing.
            result = new String(Base64.encode(decrypted, 0, length));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }




    /**
     * Base64 of the HMAC-SHA1 of content's bytes in the default charset. Returns null if either
     * argument is null or computing fails.
     */
    public static String HMAC(String content, byte[] keyBytes) {
        String result = null;
        if(content != null && keyBytes != null) {
            try {
                SecretKeySpec signingKey = new SecretKeySpec(keyBytes, HMAC_SHA1_ALGORITHM);
                // A new Mac is created on each call, so separate calls share no state.
                Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
                mac.init(signingKey);
                byte[] rawHmac = mac.doFinal(content.getBytes());
                result = new String(Base64.encode(rawHmac));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
                    return result;
    }




}
