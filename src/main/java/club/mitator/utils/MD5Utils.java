/*
 * Hashes a file's bytes with MD5 in 8 KB chunks and returns the 32-character lower-case hex
 * digest.
 */
package club.mitator.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex text.
 */
public class MD5Utils {

	/**
	 * Returns null when the file cannot be read.
	 */
	public static String getFileMD5(File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				digest.update(buffer, 0, count);
			}

			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest.digest()) {
				// Masking with 0xFF keeps each byte positive, so -1 prints as ff rather than a
				// sign-extended value.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();

		} catch (Exception e) {
			return null;
		}
	}
}
