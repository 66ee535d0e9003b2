/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. The UTF-8 bytes of the key string are the raw key, so they must form a valid AES
 * key length such as 16 bytes, or init throws.
 */
package com.dordevia.kogtest;

import com.android.vending.billing.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UE3JavaCrypto 
{
    /**
     * The plaintext is converted to bytes with the platform default charset, and decrypt rebuilds
     * the string the same way, so both sides must use the same charset.
     */
    public static String encrypt( String text, String key ) throws Exception
    {
        //-- Get AES cipher instance.
        Cipher encrypt_cipher = Cipher.getInstance( "AES/ECB/PKCS5Padding" );

        //-- Create key.
        SecretKeySpec key_spec = new SecretKeySpec( key.getBytes("UTF-8"), "AES" );

        //-- Init cipher with mode and key.
        encrypt_cipher.init( Cipher.ENCRYPT_MODE, key_spec );
        
        //-- Encrypt data.
        String output = Base64.encode( encrypt_cipher.doFinal( text.getBytes() ) );

        return( output );
    }

    public static String decrypt( String encryptedText, String key ) throws Exception
    {
        try
        {
            // Get Cipher instance
            Cipher decrypter = Cipher.getInstance( "AES/ECB/PKCS5PADDING" );
                    
            // Create SecretKeySpec
            SecretKeySpec keySpec = new SecretKeySpec( key.getBytes( "UTF-8" ), "AES" );
        
            // Initialize the Cipher for Decryption
            decrypter.init( Cipher.DECRYPT_MODE, keySpec );

            // A wrong key or damaged input makes doFinal throw, typically a padding error, and the
            // catch below rethrows it unchanged.
            String output = new String( decrypter.doFinal( Base64.decode( encryptedText ) ) );

            return( output );
        }
        catch( Exception e )
        {
            throw e;   
        }

    }
}
