/*
 * Tests FastFileManager's writing, reading and copying, and FileAndPathHelper's path relativizing,
 * file name escaping, empty-directory check and folder deletion. All file cases work inside a
 * JUnit temporary directory; the path cases work on strings and the working directory.
 */
package de.bririvan.smartutils.io.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileHelpersTest {

	@Test
	void writeReadAndCopy(@TempDir Path dir) throws Exception {
		File file = dir.resolve("sub/data.txt").toFile();
		// The parent directory sub does not exist yet, so writeFile must create it.
		FastFileManager.writeFile(file, "äöü text");
		assertEquals("äöü text", FastFileManager.readFileAsString(file, StandardCharsets.UTF_8));
		assertEquals("äöü text", FastFileManager.readFileAsStringUtf8(file));

		File bytes = dir.resolve("bytes.bin").toFile();
		FastFileManager.writeFile(bytes, ByteBuffer.wrap(new byte[] { 'a', (byte) 0x80 }));
		// Read as ASCII, the byte 0x80 comes back as U+FF80, the value of the signed byte -128
		// cast to char.
		assertEquals("a\uff80", FastFileManager.readFileAsStringAscii(bytes));

		File copy = dir.resolve("copy.txt").toFile();
		// A fixed modification time; the copy must carry the same value.
		file.setLastModified(1_000_000_000_000L);
		FastFileManager.copyFile(file, copy);
		assertEquals("äöü text", Files.readString(copy.toPath()));
		assertEquals(file.lastModified(), copy.lastModified());
	}

	@Test
	void copySafeRefusesAnExistingTarget(@TempDir Path dir) throws Exception {
		File in = Files.writeString(dir.resolve("in.txt"), "safe").toFile();
		File out = dir.resolve("out.txt").toFile();
		FastFileManager.copyFileSafe(in, out);
		assertEquals("safe", Files.readString(out.toPath()));
		// After success the source is back under its own name and no .locked file is left beside
		// it.
		assertTrue(in.isFile() && !new File(in.getPath() + ".locked").exists());

		// Without the overwrite flag an existing target is an error; with true it is replaced.
		assertThrows(IOException.class, () -> FastFileManager.copyFileSafe(in, out));
		Files.writeString(in.toPath(), "newer");
		FastFileManager.copyFileSafe(in, out, true);
		assertEquals("newer", Files.readString(out.toPath()));
		// A missing source gives FileNotFoundException even when overwriting is allowed.
		assertThrows(FileNotFoundException.class, () -> FastFileManager.copyFileSafe(dir.resolve("none").toFile(), out, true));
		// a failed copy gives the source its name back
		assertThrows(IOException.class, () -> FastFileManager.copyFileSafe(in, dir.resolve("missing/out.txt").toFile()));
		// The target's directory is missing, so the copy fails, yet in.txt still exists with its
		// content.
		assertEquals("newer", Files.readString(in.toPath()));
	}

	@Test
	void relativizePaths() {
		// Expected values go through Paths.get(...).toString() so they use the platform separator.
		assertEquals(Paths.get("../c/d").toString(), FileAndPathHelper.relativize("/a/b", "/a/c/d"));
		// A trailing slash makes no difference; the same directory gives ".".
		assertEquals(".", FileAndPathHelper.relativize("/a/b", "/a/b/"));
		assertEquals(Paths.get("../../../a").toString(), FileAndPathHelper.relativize("/x/y/z", "/a"));
		// With the extra true, the target comes back as the absolute "/a" instead of the
		// ../../../a climb.
		assertEquals("/a", FileAndPathHelper.relativize("/x/y/z", "/a", true));
		// The one-argument forms relativize against the working directory, for a String, a File
		// and a Path.
		assertEquals(Paths.get("sub", "f.txt").toString(), FileAndPathHelper.relativize(new File("sub/f.txt").getAbsolutePath()));
		assertEquals(new File("sub"), FileAndPathHelper.relativize(new File("sub").getAbsoluteFile()));
		assertEquals(Paths.get("x"), FileAndPathHelper.relativize(Paths.get("x").toAbsolutePath()));
	}

	@Test
	void escapeFileNames() {
		// Backslash and colon become underscores while the forward slash is kept.
		assertEquals("a/b_c_d", FileAndPathHelper.escapeFileName("a\\b/c:d"));
		// Each of < > ? * becomes an underscore, and the space and dot at both ends are removed.
		assertEquals("x_y_z__", FileAndPathHelper.escapeFileName(" .x<y>z?*. "));
		// Of the two leading dots one stays, and the trailing dot is removed.
		assertEquals(".x", FileAndPathHelper.escapeFileName("..x."));
	}

	@Test
	void emptyDirAndDeleteFolder(@TempDir Path dir) throws Exception {
		File root = dir.resolve("root").toFile();
		// A directory that does not exist does not count as empty.
		assertFalse(FileAndPathHelper.isDirEmpty(root));
		root.mkdirs();
		assertTrue(FileAndPathHelper.isDirEmpty(root));
		Files.createDirectories(dir.resolve("root/a/b"));
		Files.writeString(dir.resolve("root/a/b/f.txt"), "x");
		Files.writeString(dir.resolve("root/g.txt"), "x");
		assertFalse(FileAndPathHelper.isDirEmpty(root.toPath()));

		FileAndPathHelper.deleteFolder(root);
		// deleteFolder removes everything inside but keeps the root directory itself; given a
		// plain file, it deletes that file.
		assertTrue(root.isDirectory() && FileAndPathHelper.isDirEmpty(root));
		File single = Files.writeString(dir.resolve("single.txt"), "x").toFile();
		FileAndPathHelper.deleteFolder(single);
		assertFalse(single.exists());
	}
}
