package de.bririvan.smartutils.compress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.archivers.zip.ZipMethod;

/**
 * <ul>
 * <li>extract an zip archive,</li>
 * <li>extract single files or entries from zip archive</li>
 * <ul>
 *
 *
 */
public class ZipUtil {

	/**
	 * Extracting all files from zip to target directory.
	 *
	 * @param zipFile compressed zip
	 * @param outPath path to extract archive
	 * @throws IOException It is an exception.
	 * @throws Exception It is an exception.
	 */
	public static void extract(final File zipFile, final File outPath) throws IOException, Exception
	{
        // The archive can mix methods. Each entry is decoded according to its own compression
        // method.
        try (final ZipFile zip = new ZipFile(zipFile)) {
            if (!outPath.exists()) {
            	outPath.mkdirs();
            }
			final Enumeration<ZipArchiveEntry> entries = zip.getEntries(); // returning enumeration with elements of type ZipArchiveEntry
			ZipArchiveEntry entry;
			while (entries.hasMoreElements() && (entry = entries.nextElement()) != null) {
				final File target = resolveEntry(outPath, entry.getName());
				// A folder entry becomes a folder. A file's missing parent folders are made first.
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				// LZMA entries are decoded by LzmaUtil, and every other method goes through
				// ZipFile.getInputStream.
				try (InputStream inputStream = entry.getMethod() == ZipMethod.LZMA.getCode() ? LzmaUtil.getDecompressedStream(zip, entry) : zip.getInputStream(entry);
					 FileOutputStream fos = new FileOutputStream(target))
				{
					// A 256 KiB copy buffer that copies until read returns -1.
					final byte[] buffer = new byte[256 * 1024];
                    int n = 0;
                    while (-1 != (n = inputStream.read(buffer))) {
                        fos.write(buffer, 0, n);
                    }
				}
			}
        }
	}

	/**
	 * Extracting all matching (entryNameRegex) files from zip to target directory.
	 *
	 * @param zipFile compressed zip
	 * @param entryNameRegex entries/files to extract
	 * @param outPath path to extract archive
	 * @throws IOException It is an exception.
	 * @throws Exception It is an exception.
	 */
	public static void extract(final File zipFile, final String entryNameRegex, final File outPath) throws IOException, Exception
	{
		try (final ZipFile zip = new ZipFile(zipFile)) {
            if (!outPath.exists()) {
            	outPath.mkdirs();
            }
			final Enumeration<ZipArchiveEntry> entries = zip.getEntries(); // returning enumeration with elements of type ZipArchiveEntry
			ZipArchiveEntry entry;
			while (entries.hasMoreElements() && (entry = entries.nextElement()) != null) {
				// The regex must match the whole entry name, including any directory part.
				if (!entry.getName().matches(entryNameRegex)) {
					continue;
				}
				final File target = resolveEntry(outPath, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				try (final InputStream inputStream = entry.getMethod() == ZipMethod.LZMA.getCode() ? LzmaUtil.getDecompressedStream(zip, entry) : zip.getInputStream(entry);
					 final FileOutputStream fos = new FileOutputStream(target))
				{
					final byte[] buffer = new byte[256 * 1024];
                    int n = 0;
                    while (-1 != (n = inputStream.read(buffer))) {
                        fos.write(buffer, 0, n);
                    }
				}
			}
		}
	}

	/**
	 * Extracting/streaming a single file from zip to output stream.
	 *
	 * @param zip compressed zip
	 * @param entry file to extract
	 * @param outputStream output
	 * @throws IOException It is an exception.
	 * @throws Exception It is an exception.
	 */
	public static void decompress(final ZipFile zip, final ZipArchiveEntry entry, final OutputStream outputStream)
			throws IOException, Exception
	{
		// The caller owns outputStream. Only the decoding stream is closed here.
		try (InputStream inputStream = entry.getMethod() == ZipMethod.LZMA.getCode() ? LzmaUtil.getDecompressedStream(zip, entry) : zip.getInputStream(entry))
		{
			final byte[] buffer = new byte[256 * 1024];
            int n = 0;
            while (-1 != (n = inputStream.read(buffer))) {
                outputStream.write(buffer, 0, n);
            }
		}
	}

	/**
	 * returning decompressed inputstream from zip cargo
	 *
	 * @param zip file as cargo
	 * @param entry zip entry
	 * @return decompressed inpustream
	 * @throws Exception If the lzma entry is not supported.
	 * @throws IOException If we failed to decompress given zip.
	 */
	public static InputStream getDecompressedStream(final ZipFile zip, final ZipArchiveEntry entry) throws IOException, Exception
	{
        // Same method dispatch as in extract, for callers that read an entry directly.
        return entry.getMethod() == ZipMethod.LZMA.getCode() ? LzmaUtil.getDecompressedStream(zip, entry) : zip.getInputStream(entry);
	}

	private static File resolveEntry(final File outPath, final String entryName) throws IOException
	{
		final File target = new File(outPath, entryName);
		final String base = outPath.getCanonicalPath();
		final String path = target.getCanonicalPath();
		// Adding the separator stops "/out2" from counting as inside "/out". A target equal to
		// outPath itself is accepted.
		final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new IOException("zip entry is outside of the target directory: " + entryName);
		}
		return target;
	}

}
