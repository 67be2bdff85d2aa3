/*
 * Tests ZipUtil and LzmaUtil on archives built here with Commons Compress. Deflated entries are
 * written the normal way; LZMA entries are written raw behind a header built by hand. The tests
 * cover full and pattern-based extraction, folder entries and missing parent folders, refusal of
 * names that leave the target, decompression of single entries and standalone .lzma streams, and
 * that no file stays open afterwards. Other tests also use openHandles and the writers;
 * openHandles needs Linux's /proc.
 */
package de.bririvan.smartutils.compress;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bririvan.smartutils.io.file.FileAndPathHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.CRC32;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.archivers.zip.ZipMethod;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

public class ZipUtilTest {

	/**
	 * Both texts are repeated, so each method really has something to compress.
	 */
	private static final String DEFLATED = "deflated text\n".repeat(50);
	private static final String LZMA = "lzma text, several times. ".repeat(80);

	/** An entry of ZIP method 14: LZMA version, properties size, properties, then the raw LZMA data. */
	private static void addLzmaEntry(ZipArchiveOutputStream zip, String name, byte[] data) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		LZMA2Options options = new LZMA2Options();
		int props;
		// This writes raw LZMA data with no .lzma header and no end marker; the entry header and
		// the sizes set below describe it instead.
		try (LZMAOutputStream lzma = new LZMAOutputStream(raw, options, false)) {
			lzma.write(data);
			props = lzma.getProps();
		}
		int dict = options.getDictSize();
		ByteArrayOutputStream entryData = new ByteArrayOutputStream();
		// The dictionary size from the options follows the properties byte as four bytes, lowest
		// byte first.
		entryData.write(new byte[] { 16, 2, 5, 0, (byte) props, (byte) dict, (byte) (dict >> 8), (byte) (dict >> 16), (byte) (dict >> 24) });
		raw.writeTo(entryData);

		// addRawArchiveEntry copies the bytes unchanged, so the CRC of the uncompressed data and
		// both sizes are set on the entry beforehand.
		CRC32 crc = new CRC32();
		crc.update(data);
		ZipArchiveEntry entry = new ZipArchiveEntry(name);
		entry.setMethod(ZipMethod.LZMA.getCode());
		entry.setSize(data.length);
		entry.setCompressedSize(entryData.size());
		entry.setCrc(crc.getValue());
		zip.addRawArchiveEntry(entry, new ByteArrayInputStream(entryData.toByteArray()));
	}

	/** The handles this JVM holds open on files under the path. */
	public static long openHandles(File path) throws IOException {
		// The path is made canonical because the links in /proc/self/fd hold resolved absolute
		// paths.
		String prefix = path.getCanonicalPath();
		// Each entry is a link named after one descriptor of this process; the descriptor of this
		// listing points into /proc and is not counted.
		try (var fds = Files.list(Path.of("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).toString().startsWith(prefix);
				} catch (IOException e) {
					// A descriptor closed between listing and reading is not counted.
					return false;
				}
			}).count();
		}
	}

	private static void addDeflatedEntry(ZipArchiveOutputStream zip, String name, byte[] data) throws IOException {
		// ZipArchiveOutputStream deflates by default, so this entry is compressed the normal way.
		zip.putArchiveEntry(new ZipArchiveEntry(name));
		zip.write(data);
		zip.closeArchiveEntry();
	}

	/**
	 * The entry names are parameters, so the same writer also builds archives whose names start
	 * with ../.
	 */
	static File writeZip(File file, String deflatedName, String lzmaName) throws IOException {
		try (ZipArchiveOutputStream zip = new ZipArchiveOutputStream(new FileOutputStream(file))) {
			addDeflatedEntry(zip, deflatedName, DEFLATED.getBytes(StandardCharsets.UTF_8));
			addLzmaEntry(zip, lzmaName, LZMA.getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	/** As zip -r makes it: a folder entry, a file in it, and a file whose folders have no entry. */
	static File writeTreeZip(File file) throws IOException {
		try (ZipArchiveOutputStream zip = new ZipArchiveOutputStream(new FileOutputStream(file))) {
			// A zero-length entry whose name ends in / is a folder entry.
			addDeflatedEntry(zip, "docs/", new byte[0]);
			addLzmaEntry(zip, "docs/a.txt", LZMA.getBytes(StandardCharsets.UTF_8));
			// No entries exist for logs/ or logs/2024/, so the extractor has to create those
			// folders itself.
			addLzmaEntry(zip, "logs/2024/app.log", LZMA.getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	@Test
	void extractsDeflatedAndLzmaEntriesAllOrByPattern(@TempDir Path dir) throws Exception {
		File zip = writeZip(dir.resolve("mixed.zip").toFile(), "a.txt", "b.txt");
		File all = dir.resolve("all").toFile();
		ZipUtil.extract(zip, all);
		assertEquals(DEFLATED, Files.readString(new File(all, "a.txt").toPath()));
		assertEquals(LZMA, Files.readString(new File(all, "b.txt").toPath()));

		File some = dir.resolve("some").toFile();
		// The pattern matches only b.txt, so that is the only file written.
		ZipUtil.extract(zip, "b\\..*", some);
		assertArrayEquals(new String[] { "b.txt" }, some.list());

		try (ZipFile zf = new ZipFile(zip)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// decompress writes a single entry to a stream, and it handles LZMA as well.
			ZipUtil.decompress(zf, zf.getEntry("b.txt"), out);
			assertEquals(LZMA, out.toString(StandardCharsets.UTF_8));
			// getDecompressedStream also gives a readable stream for a deflated entry.
			assertEquals(DEFLATED, new String(ZipUtil.getDecompressedStream(zf, zf.getEntry("a.txt")).readAllBytes(), StandardCharsets.UTF_8));
			// LzmaUtil takes LZMA entries only
			Exception e = assertThrows(Exception.class, () -> LzmaUtil.getDecompressedStream(zf, zf.getEntry("a.txt")));
			// Method 8 is deflate, which LzmaUtil rejects with this message.
			assertEquals("Unsupported compression method 8", e.getMessage());
		}
	}

	@Test
	void folderEntriesBecomeFoldersAndParentFoldersAreMade(@TempDir Path dir) throws Exception {
		File zip = writeTreeZip(dir.resolve("tree.zip").toFile());
		// Both utilities extract the same archive into separate folders and must give the same
		// tree.
		ZipUtil.extract(zip, dir.resolve("zip").toFile());
		LzmaUtil.extract(zip, dir.resolve("lzma").toFile());
		for (String out : new String[] { "zip", "lzma" }) {
			assertEquals(LZMA, Files.readString(dir.resolve(out + "/docs/a.txt")));
			assertEquals(LZMA, Files.readString(dir.resolve(out + "/logs/2024/app.log")));
		}
		// This pattern matches the folder entry and docs/a.txt.
		ZipUtil.extract(zip, "docs/.*", dir.resolve("zipSome").toFile());
		// This pattern names the folder entry docs/ and everything under logs/; the checks below
		// expect the folder and the log file.
		LzmaUtil.extract(zip, "docs/|logs/.*", dir.resolve("lzmaSome").toFile());
		assertEquals(LZMA, Files.readString(dir.resolve("zipSome/docs/a.txt")));
		assertTrue(Files.isDirectory(dir.resolve("lzmaSome/docs")));
		assertEquals(LZMA, Files.readString(dir.resolve("lzmaSome/logs/2024/app.log")));
		// the archive is closed again
		assertEquals(0, openHandles(zip));
	}

	@Test
	void refusesEntriesOutsideTheTarget(@TempDir Path dir) throws Exception {
		// Both names start with ../ and would land in dir itself, the parent of out.
		File zip = writeZip(dir.resolve("evil.zip").toFile(), "../x.txt", "../y.txt");
		File out = dir.resolve("out").toFile();
		// Extracting everything fails on ../x.txt.
		assertThrows(IOException.class, () -> ZipUtil.extract(zip, out));
		// The pattern selects only ../y.txt, so the target check also covers selected entries.
		assertThrows(IOException.class, () -> ZipUtil.extract(zip, "\\.\\./y.*", out));
		assertThrows(IOException.class, () -> LzmaUtil.extract(zip, "\\.\\./y.*", out));
		// Nothing was written next to out.
		assertFalse(dir.resolve("x.txt").toFile().exists() || dir.resolve("y.txt").toFile().exists());
		// The archive is closed even when extraction fails.
		assertEquals(0, openHandles(zip));
	}

	@Test
	void lzmaUtilExtractsAndDecompressesLzmaStreams(@TempDir Path dir) throws Exception {
		File zip = dir.resolve("lzma.zip").toFile();
		try (ZipArchiveOutputStream out = new ZipArchiveOutputStream(new FileOutputStream(zip))) {
			addLzmaEntry(out, "one.txt", "one".getBytes(StandardCharsets.UTF_8));
			addLzmaEntry(out, "two.txt", LZMA.getBytes(StandardCharsets.UTF_8));
		}
		LzmaUtil.extract(zip, dir.resolve("x").toFile());
		assertEquals("one", Files.readString(dir.resolve("x/one.txt")));
		assertEquals(LZMA, Files.readString(dir.resolve("x/two.txt")));

		// a standalone .lzma stream with its own header and end marker
		ByteArrayOutputStream lzma = new ByteArrayOutputStream();
		// With size -1 the encoder writes a .lzma header with unknown size and ends the data with
		// an end marker.
		try (LZMAOutputStream o = new LZMAOutputStream(lzma, new LZMA2Options(), -1)) {
			o.write(LZMA.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		// decompress copies into a stream; getDecompressedStream on a fresh copy of the bytes
		// gives the same text.
		LzmaUtil.decompress(new ByteArrayInputStream(lzma.toByteArray()), plain);
		assertEquals(LZMA, plain.toString(StandardCharsets.UTF_8));
		assertEquals(LZMA, new String(LzmaUtil.getDecompressedStream(new ByteArrayInputStream(lzma.toByteArray())).readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	void demoMainExtractsEveryZipOfItsFolder() throws Exception {
		// Where the separator is /, this name with backslashes is one entry in the working
		// directory that starts with "P:". So is every path built from it below, which is why the
		// finally block deletes by that prefix.
		File folder = new File("P:\\VendorLeitcode\\_neu\\DataFactoryCargo\\");
		// The results name ends with a backslash, so each archive's folder is that name followed
		// directly by the zip's name.
		File results = new File(folder + "\\test\\");
		try {
			folder.mkdirs();
			writeZip(new File(folder, "first.zip"), "a.txt", "b.txt");
			writeTreeZip(new File(folder, "second.zip"));
			// The demo main is expected to extract every zip of the folder into a folder named
			// after that zip under results.
			de.bririvan.smartutils.compress.Test.main(new String[0]);
			assertEquals(LZMA, Files.readString(new File(results + "first.zip", "b.txt").toPath()));
			assertEquals(DEFLATED, Files.readString(new File(results + "first.zip", "a.txt").toPath()));
			assertEquals(LZMA, Files.readString(new File(results + "second.zip", "logs/2024/app.log").toPath()));
			assertTrue(new File(results + "second.zip", "docs/a.txt").isFile());
		} finally {
			for (File f : new File(".").listFiles((d, name) -> name.startsWith("P:"))) {
				FileAndPathHelper.deleteFolder(f);
				f.delete();
			}
		}
	}
}
