/*
 * Renders a throwable and its whole cause chain as a CRLF-separated stack trace string, optionally
 * cut to a maximum length.
 */
package de.bririvan.smartutils.strings;

public class ExceptionUtil {
	public static String convertToString(Throwable error, int maxLength) {
		if(maxLength < 1) {
			return "";
		}
		
		final String errorMessage = ExceptionUtil.convertToString(error);
		if(maxLength < 4) {
			return errorMessage.length() > maxLength ? errorMessage.substring(0, maxLength) : errorMessage;
		}
		// When cutting, the result keeps maxLength - 3 chars plus "...", so it is exactly
		// maxLength long; e.g. maxLength 10 on a 25-char trace gives 7 chars and the dots. Below 4
		// there is no room for the dots, so the text is cut hard.
		return errorMessage.length() > maxLength ? errorMessage.substring(0, maxLength - 3) + "..." : errorMessage;
	}
	
	public static String convertToString(Throwable error) {
		if(error == null) {
			return "";
		}
		
		Throwable t = error;
		String trace = t.toString() + "\r\n";
		for (final StackTraceElement e1 : t.getStackTrace()) {
			trace += "\t at " + e1.toString() + "\r\n";
		}

		// Each cause is appended with its full frame list. Frames shared with the enclosing trace
		// are repeated, not shortened to "... n more" as printStackTrace does.
		while (t.getCause() != null) {
			t = t.getCause();
			trace += "Cause by: " + t.toString() + "\r\n";
			for (final StackTraceElement e1 : t.getStackTrace()) {
				trace += "\t at " + e1.toString() + "\r\n";
			}
		}
		return trace;
	}
}
