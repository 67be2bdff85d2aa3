/*
 * Pins down the behaviour of StringUtil, ExceptionUtil and AsciiUtil with literal inputs and
 * expected outputs, including the edge cases: empty, null, all-trimmed and zero-length.
 */
package de.bririvan.smartutils.strings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class StringsTest {

	@Test
	void stringUtil() {
		assertEquals("abc", StringUtil.deleteAll("a-b-c-", '-'));
		assertEquals("aa.aa", StringUtil.replaceAll("a.a", 'a', "aa"));
		StringBuilder sb = new StringBuilder("x  y   z ");
		// The StringBuilder overload changes the builder in place. A single trailing space is
		// kept.
		StringUtil.trimMultipleSpacesToOne(sb);
		assertEquals("x y z ", sb.toString());
		assertEquals("a b", StringUtil.trimMultipleSpacesToOne("a    b"));
		assertEquals("007", StringUtil.leftPad("7", '0', 3));
		assertEquals("7__", StringUtil.rightPad("7", '_', 3));
		// leftTrim removes only leading occurrences and rightTrim only trailing ones. A string
		// made only of the character trims to "".
		assertEquals("1200", StringUtil.leftTrim("001200", '0'));
		assertEquals("0012", StringUtil.rightTrim("001200", '0'));
		assertEquals("", StringUtil.rightTrim("000", '0'));
		assertTrue(StringUtil.isNumeric("0123"));
		// Only digits count: a minus sign, the empty string and null all give false.
		assertFalse(StringUtil.isNumeric("-1") || StringUtil.isNumeric("") || StringUtil.isNumeric(null));
		// Takes the first match, "id=12", and cuts it from index 3, giving "12". With the further
		// argument 1 it is shortened to "1".
		assertEquals("12", StringUtil.getStringPartFirst("id=12;id=34", "id=\\d+", 3));
		assertEquals("1", StringUtil.getStringPartFirst("id=12;id=34", "id=\\d+", 3, 1));
		// No match gives null, not an empty string.
		assertNull(StringUtil.getStringPartFirst("none", "\\d"));
		assertEquals(List.of("id=12", "id=34"), StringUtil.getStringPart("id=12;id=34", "id=\\d+"));
		assertEquals(List.of("12", "34"), StringUtil.getStringPart("id=12;id=34", "id=\\d+", 3));
		assertEquals("ab", StringUtil.truncate("abc", 2));
		// truncateReverse keeps the last n characters ("abcdef", 2 gives "ef"). truncate of null
		// gives "".
		assertEquals("ef", StringUtil.truncateReverse("abcdef", 2));
		assertEquals("", StringUtil.truncate(null, 2));
	}

	@Test
	void exceptionTextIsCut() {
		Exception e = new IllegalStateException("outer", new IllegalArgumentException("inner"));
		String full = ExceptionUtil.convertToString(e);
		// The format is the class name and message, then CRLF, a tab, a space and "at" for each
		// frame. Each cause line starts with "Cause by: ".
		assertTrue(full.startsWith("java.lang.IllegalStateException: outer\r\n\t at ") && full.contains("Cause by: java.lang.IllegalArgumentException: inner\r\n"), full);
		// A limit of 10 keeps 7 characters and adds "..." so the total is 10. A limit of 3 leaves
		// no room for the dots, so it gives just "jav". A limit of 0 gives "".
		assertEquals(full.substring(0, 7) + "...", ExceptionUtil.convertToString(e, 10));
		assertEquals("jav", ExceptionUtil.convertToString(e, 3));
		assertEquals("", ExceptionUtil.convertToString(e, 0));
		assertEquals("", ExceptionUtil.convertToString(null));
	}

	@Test
	void asciiNames() {
		// Codes 0 to 31 and 127 map to their control names. 32 and above map to the character
		// itself, including 0xe4 outside ASCII.
		assertEquals("NUL", AsciiUtil.getCodeAsString(0));
		assertEquals("CR", AsciiUtil.getCodeAsString(13));
		assertEquals("US", AsciiUtil.getCodeAsString(31));
		assertEquals("DEL", AsciiUtil.getCodeAsString(127));
		assertEquals(" ", AsciiUtil.getCodeAsString(32));
		assertEquals("A", AsciiUtil.getCodeAsString(65));
		assertEquals("ä", AsciiUtil.getCodeAsString(0xe4));

		String text = "a\u001b[1m\tb\r\nc\u007f";
		// The first flag keeps CR and LF and the second keeps the tab, as the three calls show.
		// ESC and DEL are replaced in every case.
		assertEquals("a<ESC>[1m\tb\r\nc<DEL>", AsciiUtil.replaceNotPrintableChars(text, true, true));
		assertEquals("a<ESC>[1m<HT>b<CR><LF>c<DEL>", AsciiUtil.replaceNotPrintableChars(text, false, false));
		assertEquals("a<ESC>[1m<HT>b\r\nc<DEL>", AsciiUtil.replaceNotPrintableChars(text, true, false));
	}
}
