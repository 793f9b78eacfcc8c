/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns the ciphertext
 * Base64-encoded without line wraps. The key is the UTF-8 bytes of the caller's string, so it must
 * be 16, 24 or 32 bytes long for AES to accept it. The IV comes from JniKeys.getInitAlias.
 */
package com.miritix.headline.util;

import android.util.Base64;

import com.miritix.headline.config.keys.JniKeys;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher
{
    /**
     * JCE transformation; because CBC needs an IV, one is passed to init.
     */
    private static String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(final String value, final String key) throws
            InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        byte[] clean = value.getBytes(StandardCharsets.UTF_8);
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        // No key derivation is done: a key string of any other byte length makes init throw
        // InvalidKeyException.
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");

        // IV comes from JniKeys; an empty IV is used when it is unavailable
        String aesIv = JniKeys.getInitAlias();
        byte[] iv = new byte[]{};
        if(aesIv!=null){
            iv = aesIv.getBytes(StandardCharsets.UTF_8);
        }
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);

        // CBC with AES requires a 16-byte IV, so the JniKeys value must encode to exactly 16 UTF-8
        // bytes or init throws InvalidAlgorithmParameterException.
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
        // Encrypt.
        byte[] encrypted = cipher.doFinal(clean);

        // NO_WRAP leaves out line breaks, so the result is a single line however long the input
        // is.
        byte[] temp = Base64.encode(encrypted,Base64.NO_WRAP);
        // Base64 output is pure ASCII, so decoding it with the platform default charset gives the
        // same text.
        return new String(temp);
    }
}
