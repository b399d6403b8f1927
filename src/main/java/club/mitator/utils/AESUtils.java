package club.mitator.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the password's UTF-8 bytes as the key (16, 24 or 32 bytes), ECB mode, PKCS#5 padding.
 */
public class AESUtils {

	/**
	 * Throws when the key has another length, the data is not whole blocks or the padding is wrong.
	 */
	public static byte[] decrypt(byte[] data, String password) throws Exception {
		SecretKeySpec key = new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}
