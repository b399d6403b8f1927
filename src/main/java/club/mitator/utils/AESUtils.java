package club.mitator.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the password as a hex key (16, 24 or 32 bytes, as the codes are hex), ECB mode, PKCS#5
 * padding.
 */
public class AESUtils {

	/**
	 * Throws when the password is not hex, the key has another length, the data is not whole blocks
	 * or the padding is wrong.
	 */
	public static byte[] decrypt(byte[] data, String password) throws Exception {
		SecretKeySpec key = new SecretKeySpec(HexUtils.decode(password), "AES");
		// ECB encrypts each 16-byte block alone; the key length selects AES-128, -192 or -256.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		// The result is 1 to 16 bytes shorter than the input, by the padding.
		return cipher.doFinal(data);
	}
}
