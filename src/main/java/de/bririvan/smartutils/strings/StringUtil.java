/*
 * Static helpers for removing or replacing a character, collapsing spaces, padding and trimming by
 * a given character, digit checks, regex extraction and length-limited cutting. Most operations
 * come in pairs: one copies the String into a StringBuilder and returns the result, the other
 * edits the caller's StringBuilder in place with the same loop. No method keeps state between
 * calls.
 */
package de.bririvan.smartutils.strings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	public static String deleteAll(String data, char searchChar) {
		final StringBuilder dest = new StringBuilder(data);
		final String searchString = "" + searchChar; 
      // After each deletion the search restarts from the beginning; deleted chars cannot come
      // back, so the loop ends, e.g. "a-b-c" with '-' gives "abc".
      int charIndex = dest.indexOf(searchString);
      while (charIndex >= 0) {
      	dest.deleteCharAt(charIndex);
         charIndex = dest.indexOf(searchString);
      }
      return dest.toString();        
	}
	
	public static void deleteAll(StringBuilder data, char searchChar) {
		final String searchString = "" + searchChar;
		int charIndex = data.indexOf(searchString);
		while (charIndex >= 0) {
			data.deleteCharAt(charIndex);
			charIndex = data.indexOf(searchString);
		}
	}
	
	public static String replaceAll(String data, char searchChar, String replaceString) {
		final StringBuilder dest = new StringBuilder(data);
		final String searchString = "" + searchChar; 
      int charIndex = dest.indexOf(searchString);
      while (charIndex >= 0) {
      	dest.replace(charIndex, charIndex + (searchString.length()), replaceString);
         // The next search starts after the inserted text, so a replacement containing searchChar
         // is not replaced again; e.g. '.' to ".." on "a.b" gives "a..b". An empty replaceString
         // resumes at the same index, where the following char now sits.
         charIndex = dest.indexOf(searchString, charIndex + replaceString.length());
      }
      return dest.toString();        
	}
	
	public static void replaceAll(StringBuilder data, char searchChar, String replaceString) {
		final String searchString = "" + searchChar; 
		int charIndex = data.indexOf(searchString);
		while (charIndex >= 0) {
			data.replace(charIndex, charIndex + (searchString.length()), replaceString);
			charIndex = data.indexOf(searchString, charIndex + replaceString.length());
		}
	}
	
	public static String trimMultipleSpacesToOne(String data) {
		final StringBuilder dest = new StringBuilder(data);
      int charIndex = dest.indexOf(" ");
      // Only the ' ' char counts, not tabs. A space in the last position ends the loop, since no
      // run can follow it.
      while (charIndex >= 0 && charIndex + 1 < dest.length()) {
      	int lastIndex = charIndex + 1; 
      	while(lastIndex < dest.length() && dest.charAt(lastIndex) == ' ') {
      		lastIndex++;
      	}
      	// Replaces the run from the first space up to the first non-space with one space, e.g. "a
      	// b" becomes "a b". The search then resumes after that space.
      	dest.replace(charIndex, lastIndex, " ");
         charIndex = dest.indexOf(" ", charIndex + 1);
      }
      return dest.toString();        
	}
	
	public static void trimMultipleSpacesToOne(StringBuilder data) {
      int charIndex = data.indexOf(" ");
      while (charIndex >= 0 && charIndex + 1 < data.length()) {
      	int lastIndex = charIndex + 1; 
      	while(lastIndex < data.length() && data.charAt(lastIndex) == ' ') {
      		lastIndex++;
      	}
      	data.replace(charIndex, lastIndex, " ");
         charIndex = data.indexOf(" ", charIndex + 1);
      }
	}
	
	public static String leftPad(String data, char toPad, int size) {
		// Prepends one char per step until data reaches size, and the i < size bound also ends the
		// loop. Longer input is returned unchanged, never cut; e.g. leftPad("7", '0', 3) gives
		// "007".
		for(int i = 0; i < size && (data.length() < size); i++) {
			data = toPad + data;
		}
		return data;
	}
	
	public static String rightPad(String data, char toPad, int size) {
		// Same rule as leftPad, appending instead; e.g. rightPad("ab", '.', 4) gives "ab..".
		for(int i = 0; i < size && (data.length() < size); i++) {
			data = data + toPad;
		}
		return data;
	}
	
	public static String leftTrim(String data, char toTrim) {
		int i = 0; 
		// Counts the leading toTrim chars, so an all-toTrim string becomes ""; e.g.
		// leftTrim("0042", '0') gives "42".
		for(; i < data.length() && data.charAt(i) == toTrim; i++);
		if(i > 0) {
			return data.substring(i);
		}
		return data;
	}
	
	public static String rightTrim(String data, char toTrim) {
		int i = data.length() - 1;
		// i ends on the last char that is not toTrim, or at -1, and substring(0, i + 1) keeps
		// 0..i; e.g. "4200" with '0' gives "42".
		for(; i >= 0 && data.charAt(i) == toTrim; i--); 
		if(i < data.length() - 1) {
			return data.substring(0, i + 1);
		}
		return data;
	}
	
	public static boolean isNumeric(String data) {
		if(data == null || data.isEmpty()) {
			return false;
		}
		
		boolean numeric = true;
		for(char c : data.toCharArray()) {
			// Codes strictly between '/' and ':' are exactly '0' to '9', so signs, decimal points
			// and non-ASCII digits all give false.
			numeric = (c > '/' && c < ':');
			if(!numeric) {
				break;
			}
		}
		
		return numeric;
	}
	
	public static String getStringPartFirst(String data, String regex) {
		return getStringPartFirst(data, regex, -1, -1);
	}

	public static String getStringPartFirst(String data, String regex, int offset) {
		return getStringPartFirst(data, regex, offset, -1);
	}
	
	public static String getStringPartFirst(String data, String regex, int offset, int length) {
		final Pattern pattern = Pattern.compile(regex);
		final Matcher matcher = pattern.matcher(data);
		if (matcher.find()) {
			// A negative offset with length below 1 returns the whole first match; offset alone
			// returns its tail from offset; otherwise substring(offset, offset + length) is taken.
			// E.g. regex "\d+" on "ab1234" with offset 1 and length 2 gives "23".
			if(offset < 0 && length < 1) {
				return matcher.group();
			} else if(offset >= 0 && length < 1) {
				return matcher.group().substring(offset);
			} else {
				return matcher.group().substring(offset, offset + length);
			}
		}
		// Returns null, not an empty string, when nothing matches.
		return null;
	}
	
	public static List<String> getStringPart(String data, String regex) {
		return getStringPart(data, regex, -1, -1);
	}
	
	public static List<String> getStringPart(String data, String regex, int offset) {
		return getStringPart(data, regex, offset, -1);
	}
	
	/**
	 * Same offset and length rules as getStringPartFirst, applied to every match in order. No
	 * match gives an empty list, and the pattern is compiled again on each call.
	 */
	public static List<String> getStringPart(String data, String regex, int offset, int length) {
		final Pattern pattern = Pattern.compile(regex);
		final Matcher matcher = pattern.matcher(data);
		final List<String> matches = new ArrayList<String>();
		while(matcher.find()) {
			if(offset < 0 && length < 1) {
				matches.add(matcher.group());
			} else if(offset >= 0 && length < 1) {
				matches.add(matcher.group().substring(offset));
			} else {
				matches.add(matcher.group().substring(offset, offset+length));
			}
		}
		return matches;
	}
	
	public static String truncate(String data, int length) {
		// A null input gives "" rather than null; otherwise the first length chars are kept.
		if(data == null) {
			return "";
		}
		
		return data.length() > length ? data.substring(0, length) : data;
	}
	
	public static String truncateReverse(String data, int length) {
		if(data == null) {
			return "";
		}
		
		final int len = data.length();
		// Keeps the last length chars, e.g. "abcdef" with 2 gives "ef".
		return len > length ? data.substring(len - length, len) : data;
	}
}
