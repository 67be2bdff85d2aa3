/*
 * Tests ByteUtil's splitting and prefix and suffix checks, the output of its TestByteUtil demo,
 * and IOUtils's stream copy, line counting, resource reading and BOM removal. Expected split
 * results are written as lists of Byte lists built by bytes.
 */
package de.bririvan.smartutils.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ByteUtilAndIOUtilsTest {

	/**
	 * Each int is cast to a byte, so values above 127 wrap to negatives, e.g. 200 becomes -56.
	 */
	private static List<Byte> bytes(int... values) {
		Byte[] b = new Byte[values.length];
		for (int i = 0; i < values.length; i++) {
			b[i] = (byte) values[i];
		}
		return List.of(b);
	}

	@Test
	void splitOnDelimiters() {
		byte[] three = { 3 };
		// Two adjacent delimiters leave an empty part between them; with the last argument true,
		// empty parts are dropped.
		assertEquals(List.of(bytes(1), bytes(), bytes(2)), ByteUtil.split(new byte[] { 1, 3, 3, 2 }, three, false));
		assertEquals(List.of(bytes(1), bytes(2)), ByteUtil.split(new byte[] { 1, 3, 3, 2 }, three, true));
		// a trailing delimiter closes an empty last part
		assertEquals(List.of(bytes(1), bytes()), ByteUtil.split(new byte[] { 1, 3 }, three, false));
		// The two-byte delimiter 3,4 is found at index 1 of 3,3,4, leaving 3 as the only part.
		assertEquals(List.of(bytes(3)), ByteUtil.split(new byte[] { 3, 3, 4 }, new byte[] { 3, 4 }, true));
		// split also accepts a List<Byte>; two leading delimiters give two empty parts before 9,8.
		assertEquals(List.of(bytes(), bytes(), bytes(9, 8)), ByteUtil.split(bytes(5, 6, 5, 6, 9, 8), new byte[] { 5, 6 }, false));
		assertEquals(List.of(bytes(9, 8)), ByteUtil.split(bytes(5, 6, 5, 6, 9, 8), new byte[] { 5, 6 }, true));
		// Empty input yields no parts at all.
		assertEquals(List.of(), ByteUtil.split(new byte[0], three, true));
	}

	@Test
	void startsAndEndsWith() {
		byte[] data = { 1, 2, 3, 4 };
		assertTrue(ByteUtil.startsWith(data, new byte[] { 1, 2 }));
		assertFalse(ByteUtil.startsWith(data, new byte[] { 2 }));
		// The third argument is the offset where the prefix is sought: data[2] is 3.
		assertTrue(ByteUtil.startsWith(data, new byte[] { 3 }, 2));
		assertTrue(ByteUtil.endsWith(data, new byte[] { 3, 4 }));
		// A suffix longer than the data never matches.
		assertFalse(ByteUtil.endsWith(data, new byte[] { 0, 1, 2, 3, 4 }));
	}

	@Test
	void demoMainPrintsTheParts() {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// System.out is swapped to capture the demo's output and restored in finally even if main
		// throws.
		System.setOut(new PrintStream(captured, true));
		try {
			TestByteUtil.main();
		} finally {
			System.setOut(out);
		}
		// The platform line separator is turned into \n before comparing.
		assertEquals("\r\n--- 0\n\r\n--- 1\n\r\n--- 2\n\r\n--- 3\n\r\n--- 4\n 1\r\n--- ---\n", captured.toString().replace(System.lineSeparator(), "\n"));
	}

	@Test
	void copyReadAndCount(@TempDir Path dir) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// copy returns the number of bytes copied, 5 for "hello"; a null input stream is reported
		// as an IOException.
		assertEquals(5, IOUtils.copy(new ByteArrayInputStream("hello".getBytes()), out));
		assertEquals("hello", out.toString());
		assertThrows(IOException.class, () -> IOUtils.copy(null, out));

		// line terminators of all three kinds, plus one
		Path file = Files.writeString(dir.resolve("lines.txt"), "a\r\nb\rc\n");
		// a, b and c end with \r\n, \r and \n; the empty text after the last \n counts as a fourth
		// line, just as an empty file counts as 1.
		assertEquals(4, IOUtils.countLines(file.toFile()));
		assertEquals(1, IOUtils.countLines(Files.writeString(dir.resolve("empty.txt"), "").toFile()));
		assertArrayEquals("a\r\nb\rc\n".getBytes(), IOUtils.readFileBytes(file.toString()));
	}

	@Test
	void resourcesAndByteOrderMark() {
		// Read from the test classpath as one string with two property lines.
		assertEquals("shared=second\nonly2=two\n", IOUtils.readResourceString("de/bririvan/smartutils/bundle/TestBundle2.properties"));
		// A missing resource gives null rather than an exception.
		assertNull(IOUtils.readResourceBytes("no/such/resource"));

		byte[] withBom = { (byte) 0xef, (byte) 0xbb, (byte) 0xbf, 'x' };
		assertArrayEquals(new byte[] { 'x' }, IOUtils.removeUTF8Bom(withBom));
		byte[] plain = "xyz".getBytes(StandardCharsets.UTF_8);
		// Without the three BOM bytes the very same array comes back, not a copy.
		assertSame(plain, IOUtils.removeUTF8Bom(plain));
	}
}
