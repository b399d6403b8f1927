package club.mitator.utils;

/**
 * Hex text to bytes.
 */
public class HexUtils {

	/**
	 * Two hex digits per byte, either case; any other text throws IllegalArgumentException.
	 */
	public static byte[] decode(String hex) {
		// Null throws NullPointerException; empty text gives an empty array.
		int length = hex.length();
		// Checked before any byte is decoded.
		if (length % 2 != 0) {
			throw new IllegalArgumentException("odd hex length: " + length);
		}
		byte[] data = new byte[length / 2];
		for (int i = 0; i < length; i += 2) {
			int high = Character.digit(hex.charAt(i), 16);
			int low = Character.digit(hex.charAt(i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("not a hex digit at " + i);
			}
			// Example: "a5" gives high 10, low 5, byte 0xA5, which is -91 as a Java byte.
			data[i / 2] = (byte) ((high << 4) | low);
		}
		return data;
	}
}
