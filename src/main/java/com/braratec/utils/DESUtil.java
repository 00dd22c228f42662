/*
 * Static DES helper; SdkTest checks that Utils.getEncryption equals encryptDES of the joined
 * pairs.
 */
package com.braratec.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtil {

    /**
     * DES (ECB, PKCS5 padding) of the UTF-8 data under the first 8 bytes of the key, as Base64.
     */
    public static String encryptDES(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        // NO_WRAP keeps the Base64 text on one line.
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
