/*
 * Round-trips UE3JavaCrypto with a 16-character key: nine characters of text encrypt to 16 bytes
 * once Base64 is decoded, and decrypt back with the same key. A different key, or a key of the
 * wrong length, is expected to throw.
 */
package com.dordevia.kogtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.Base64;

public class CryptoTest
{
    private static final String KEY = "0123456789abcdef";

    @Test
    public void encryptedTextDecryptsWithTheSameKey() throws Exception
    {
        String secret = UE3JavaCrypto.encrypt("some text", KEY);
        assertEquals(16, Base64.getDecoder().decode(secret).length);
        assertEquals("some text", UE3JavaCrypto.decrypt(secret, KEY));
        // Different plaintexts under one key must give different ciphertexts.
        assertNotEquals(secret, UE3JavaCrypto.encrypt("other text", KEY));
    }

    @Test
    public void anotherKeyOrABadKeyLengthFails() throws Exception
    {
        String secret = UE3JavaCrypto.encrypt("some text", KEY);
        assertThrows(Exception.class, () -> UE3JavaCrypto.decrypt(secret, "fedcba9876543210"));
        assertThrows(Exception.class, () -> UE3JavaCrypto.encrypt("some text", "short"));
        assertThrows(Exception.class, () -> UE3JavaCrypto.decrypt(secret, "short"));
    }
}
