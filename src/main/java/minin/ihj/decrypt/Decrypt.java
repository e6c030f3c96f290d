package minin.ihj.decrypt;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Stand-in: SplashActivity keeps its wallet address hidden in two byte arrays, and nothing here
 * decodes them. DecryptMessage ignores its arguments and answers the wallet path given by the
 * system property "minin.ihj.wallet" (the stand-in server's, ending in "wallet/").
 */
public class Decrypt {

    public static SecretKey generateKey() throws NoSuchAlgorithmException {
        return KeyGenerator.getInstance("AES").generateKey();
    }

    public static String DecryptMessage(byte[] message, SecretKey key) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        return System.getProperty("minin.ihj.wallet", "");
    }
}
