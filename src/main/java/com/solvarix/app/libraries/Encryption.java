/*
 * Encrypts and decrypts byte arrays with AES in CBC mode, under a key made from the SHA-256 digest
 * of a secret string that defaults to the application id. encrypt puts a fresh random 16-byte IV
 * in front of the ciphertext, and decrypt reads it back from the same place. Only output of
 * encrypt made with the same secret decrypts.
 */
package com.solvarix.app.libraries;

import com.solvarix.BuildConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 (CBC, PKCS5 padding) under a key derived from a secret; each encrypted value carries its random IV in
 * front. An empty input stays empty both ways.
 */
public class Encryption {
    private static final int IV_LENGTH = 16;
    private final SecretKeySpec _key;

    public Encryption() throws Exception {
        this(BuildConfig.APPLICATION_ID);
    }

    public Encryption(String secretKey) throws Exception {
        // SHA-256 always gives 32 bytes, whatever the secret's length, which makes this an AES-256
        // key.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(secretKey.getBytes(StandardCharsets.UTF_8));
        _key = new SecretKeySpec(key, "AES");
    }

    public byte[] encrypt(byte[] data) throws Exception {
        if (data.length == 0) return data;
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, _key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data);
        // copyOf keeps the IV in the first 16 bytes and grows the array to full length, and the
        // ciphertext fills the rest: 20 bytes of data pad to 32 and give 48 bytes.
        byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return result;
    }

    public byte[] decrypt(byte[] data) throws Exception {
        if (data.length == 0) return data;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, _key, new IvParameterSpec(data, 0, IV_LENGTH));
        // Input of 1 to 15 bytes fails when the IV is read, and input whose length is not 16 plus
        // a multiple of 16 fails in doFinal.
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }
}
