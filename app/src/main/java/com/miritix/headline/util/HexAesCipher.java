/*
 * A lazily created singleton holding two AES ciphers, one for encryption and one for decryption,
 * both initialised once with a fixed key. encryptToHex encrypts UTF-8 text and renders the
 * ciphertext bytes as lowercase hex. The plain "AES" transformation leaves the mode and padding to
 * the provider's default.
 */
package com.miritix.headline.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class HexAesCipher {
    private static HexAesCipher INSTANCE = null;

    private Cipher encryptCipher;
    private Cipher decryptCipher;

    /**
     * Not synchronized, so concurrent first calls may each build an instance. If construction
     * throws, null is returned and the next call tries again.
     */
    public static HexAesCipher getInstance() {
        if (INSTANCE == null) {
            try {
                INSTANCE = new HexAesCipher("PLACEHOLDER_KEY!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return INSTANCE;
    }

    private HexAesCipher(String key) throws Exception {
        // Only logs when the length is not a multiple of 8; the actual requirement of 16, 24 or 32
        // key bytes is enforced by init.
        if (key.length() % 8 != 0) {

            System.out.println("ken length = " + key.length());

        }
        SecretKeySpec securekey = new SecretKeySpec(key.getBytes("utf-8"),
                "AES");// 设置秘钥
        encryptCipher = Cipher.getInstance("AES");// 创建密码器
        encryptCipher.init(Cipher.ENCRYPT_MODE, securekey);// 初始化
        decryptCipher = Cipher.getInstance("AES");
        decryptCipher.init(Cipher.DECRYPT_MODE, securekey);
    }

    /**
     * Reuses one Cipher object; doFinal resets it, so repeated sequential calls work.
     */
    public final String encryptToHex(final String orgStr) throws Exception {
        byte[] org = orgStr.getBytes("utf-8");
        byte[] buf = encryptCipher.doFinal(org);
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < buf.length; i++) {
            int value = buf[i] & 0xff;
            String str = Integer.toHexString(value);
            // Pads single-digit values with a leading zero so every byte becomes two characters,
            // for example 0x0a gives "0a".
            if (str.length() == 1) {
                hex.append("0");
                hex.append(str);
            } else {
                hex.append(str);
            }
        }
        return hex.toString();
    }
}
