/*
 * Encrypts and decrypts strings with DES using the shared static key, with Base64 text as the
 * ciphertext form. Both methods return their input unchanged when it is null or blank, or when one
 * of the caught crypto exceptions occurs. A failure therefore yields the input back rather than an
 * exception. key must be set before either method sees non-blank input.
 */
package com.pelletix.us.migraineediary.reminder;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Crypto {
    /**
     * Its UTF-8 bytes form the DES key. DESKeySpec uses the first 8 bytes and rejects shorter keys
     * with InvalidKeyException, and a null key throws before the try can return anything.
     */
    public static String key;

    public static String encrypt(String plain)
    {
        try
        {
            if (plain != null && !plain.trim().isEmpty())
            {
                // The key material is rebuilt on every call, so it always reflects the current
                // value of key.
                DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF8"));
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey desKey = keyFactory.generateSecret(keySpec);
                byte[] plainText = plain.getBytes("UTF8");

                javax.crypto.Cipher cipher = Cipher.getInstance("DES");

                cipher.init(Cipher.ENCRYPT_MODE, desKey);
                byte[] encryptedText = cipher.doFinal(plainText);

                // Base64.DEFAULT wraps long output with line breaks and ends it with a newline;
                // decrypt decodes with the same flag, which accepts them.
                return Base64.encodeToString(encryptedText, Base64.DEFAULT);
            }
        }
        catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException | BadPaddingException | NoSuchPaddingException | IllegalBlockSizeException e)
        {
            Logger.logError(e.getMessage());
        }
        catch (InvalidKeySpecException e)
        {
        }

        // Reached for null or blank input and after any caught exception, including
        // InvalidKeySpecException, which is swallowed without logging.
        return plain;
    }

    public static String decrypt(String encryptedText)
    {
        try
        {
            if (encryptedText != null && !encryptedText.trim().isEmpty())
            {
                DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF8"));
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                SecretKey desKey = keyFactory.generateSecret(keySpec);

                byte[] encryptedBytes = Base64.decode(encryptedText, Base64.DEFAULT);
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.DECRYPT_MODE, desKey);
                byte[] plainText = cipher.doFinal(encryptedBytes);

                // Turns the decrypted bytes back into text with the platform default charset.
                return new String(plainText);
            }
        }
        catch (InvalidKeyException | InvalidKeySpecException | UnsupportedEncodingException | BadPaddingException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException e)
        {
            Logger.logError(e.getMessage());
        }
        // Hands back the input as given when it is null or blank, or when decryption throws one of
        // the caught exceptions.
        return encryptedText;
    }
}
