/*
 * Stores string values in a private SharedPreferences file, encrypting each with AES in CBC mode
 * under a key made from the constructor's secret. putEncrypted and getEncrypted must share that
 * secret and layout: decryption takes the first 16 bytes as the IV and the rest as cipher text.
 * getDeviceId builds on both to keep one generated id per file.
 */
package tr.com.cyriro.lib.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Preferences file whose values are stored AES-encrypted with a key made from the given secret.
 * A stored value is Base64 of a random IV followed by the cipher text.
 */
public class SecurePreferences {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final int IV_LENGTH = 16;

    private final SharedPreferences preferences;
    private final SecretKeySpec secretKey;

    public SecurePreferences(Context context, String name, String secret) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        try {
            // The key is the first 16 bytes of the SHA-256 digest of the secret's UTF-8 bytes, so
            // AES runs with a 128-bit key whatever the secret's length.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(UTF8));
            secretKey = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A null value removes the key.
     */
    public void putEncrypted(String key, String value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
            return;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV for each write makes the same value, stored twice, give different
            // text.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(UTF8));
            // copyOf grows the IV array to the full length and arraycopy fills the tail; a 5-byte
            // value pads to one 16-byte block, so 32 bytes are stored as 44 Base64 characters.
            byte[] stored = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, stored, IV_LENGTH, encrypted.length);
            preferences.edit().putString(key, Base64.encodeToString(stored, Base64.NO_WRAP)).apply();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null when the key is absent or its value cannot be decrypted with this secret.
     */
    public String getEncrypted(String key) {
        String stored = preferences.getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // A string that is not Base64, or is too short for the IV, throws
            // IllegalArgumentException and is caught below as null.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(bytes, 0, IV_LENGTH));
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), UTF8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * An id made on first use and kept in this file.
     */
    public synchronized String getDeviceId() {
        // Synchronized so that two callers on this instance cannot each generate and store a
        // different id.
        String deviceId = getEncrypted(KEY_DEVICE_ID);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            putEncrypted(KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }
}
