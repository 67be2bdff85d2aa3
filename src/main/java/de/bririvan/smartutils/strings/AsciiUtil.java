/*
 * Turns control characters into readable abbreviations. getCodeAsString maps one code, and
 * replaceNotPrintableChars calls it for each control character of a string.
 */
package de.bririvan.smartutils.strings;

public class AsciiUtil {
	/**
	 * Abbreviations of the control codes 0 to 31, index is the code.
	 */
	private static final String[] CONTROL_CODES = { "NUL", "SOH", "STX", "ETX", "EOT", "ENQ", "ACK", "BEL", "BS", "HT", "LF", "VT", "FF", "CR", "SO", "SI",
	                                                 "DLE", "DC1", "DC2", "DC3", "DC4", "NAK", "SYN", "ETB", "CAN", "EM", "SUB", "ESC", "FS", "GS", "RS", "US" };
	private static final String DEL = "DEL";

	/**
	 * Text for a byte value: the abbreviation of a control code (13 gives "CR", 127 "DEL"),
	 * otherwise the character itself (65 gives "A").
	 */
	public static String getCodeAsString(int code) {
		// Codes 0 to 31 index the table directly; a negative code skips the table and is cast to a
		// char below.
		if(code >= 0 && code < CONTROL_CODES.length) {
			return CONTROL_CODES[code];
		}
		// Any other code is cast to a single character, e.g. 32 gives a space.
		return code == 127 ? DEL : String.valueOf((char) code);
	}

	/**
	 * Replaces each control character by its abbreviation in angle brackets, e.g. ESC by "<ESC>".
	 * keepCrLf leaves CR and LF as they are, keepTab leaves TAB; null gives "".
	 */
	public static String replaceNotPrintableChars(String data, boolean keepCrLf, boolean keepTab) {
		if(data == null) {
			return "";
		}

		final StringBuilder dest = new StringBuilder(data.length());
		for(char c : data.toCharArray()) {
			// Control means below 32 or exactly 127, so characters above 127 are kept unchanged.
			final boolean control = c < CONTROL_CODES.length || c == 127;
			if(!control || (keepCrLf && (c == '\r' || c == '\n')) || (keepTab && c == '\t')) {
				dest.append(c);
			} else {
				// With keepCrLf false a CR becomes "<CR>"; with keepTab false a TAB becomes
				// "<HT>".
				dest.append('<').append(getCodeAsString(c)).append('>');
			}
		}
		return dest.toString();
	}
}
