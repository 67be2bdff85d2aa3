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
import org.tukaani.xz.LZMAInputStream;

/**
 * <ul>
 * <li>extract an lzma zip archive,</li>
 * <li>extract single files or entries from lzma zip archive</li>
 * <ul>
 *
 *
 */
public class LzmaUtil {

	/**
	 * Extracting all files from lzma zip to target directory.
	 *
	 * @param zipFile lzma compressed zip
	 * @param outPath path to extract archive
	 * @throws IOException It is an exception.
	 * @throws Exception It is an exception.
	 */
	public static void extract(final File zipFile, final File outPath) throws IOException, Exception
	{
        try (final ZipFile zip = new ZipFile(zipFile)) {
            if (!outPath.exists()) {
            	outPath.mkdirs();
            }
			// Entries are written in archive order. resolveEntry rejects any entry whose path leaves
			// outPath before a file is opened.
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
				try (LZMAInputStream lis = getDecompressedStream(zip, entry);
					 FileOutputStream fos = new FileOutputStream(target))
				{
					// A 256 KiB copy buffer. read returns -1 only at the end of the stream.
					final byte[] buffer = new byte[256 * 1024];
                    int n = 0;
                    while (-1 != (n = lis.read(buffer))) {
                        fos.write(buffer, 0, n);
                    }
				}
			}
        }
	}

	/**
	 * Extracting all matching (entryNameRegex) files from lzma zip to target directory.
	 *
	 * @param zipFile lzma compressed zip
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
				// The whole entry name must match, because String.matches anchors the regex at both
				// ends.
				if (!entry.getName().matches(entryNameRegex)) {
					continue;
				}
				final File target = resolveEntry(outPath, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				try (final LZMAInputStream lis = getDecompressedStream(zip, entry);
					 final FileOutputStream fos = new FileOutputStream(target))
				{
					final byte[] buffer = new byte[256 * 1024];
                    int n = 0;
                    while (-1 != (n = lis.read(buffer))) {
                        fos.write(buffer, 0, n);
                    }
				}
			}
		}
	}

	/**
	 * Extracting/streaming a single file from lzma zip to output stream.
	 *
	 * @param zip lzma compressed zip
	 * @param entry file to extract
	 * @param outputStream output
	 * @throws IOException It is an exception.
	 * @throws Exception It is an exception.
	 */
	public static void decompress(final ZipFile zip, final ZipArchiveEntry entry, final OutputStream outputStream)
			throws IOException, Exception
	{
		try (LZMAInputStream lis = getDecompressedStream(zip, entry))
		{
			final byte[] buffer = new byte[256 * 1024];
            int n = 0;
            while (-1 != (n = lis.read(buffer))) {
                outputStream.write(buffer, 0, n);
            }
		}
	}

	/**
	 * Returns a decompressing stream for an lzma compressed zip entry.
	 *
	 * @param zip zip archive
	 * @param entry entry in zip
	 * @return extracted bytes as inoutstream
	 * @throws Exception If we failed to extract the file from zip.
	 * @throws IOException If we failed to extract bytes from file.
	 */
	public static LZMAInputStream getDecompressedStream(final ZipFile zip, final ZipArchiveEntry entry) throws IOException, Exception
	{
		// Only ZIP method LZMA is handled here. Other methods must go through ZipUtil.
		if (entry.getMethod() != ZipMethod.LZMA.getCode()) {
			throw new Exception("Unsupported compression method " + entry.getMethod());
		} else if (entry.getCompressedSize() < 9) {
			throw new Exception("Unsupported stream length");
		}
        // The raw stream stays open: it is closed with the returned stream.
        final InputStream rawInputStream = zip.getRawInputStream(entry);
		final byte[] header = new byte[9]; // zip lzma header: 4 bytes version/properties size, 5 bytes properties
        rawInputStream.read(header, 0, header.length);
        // header[4] is the LZMA properties byte. header[5..8] holds the dictionary size in
        // little-endian order: 00 00 10 00 gives 0x00100000, which is 1 MiB.
        final byte propsByte = header[4];
        int dictSize = 0;
        for (int i = 0; i < 4; ++i)
        {
            dictSize |= (header[i + 5] & 0xFF) << (8 * i);
        }

        // bit 1 of the general purpose flag marks an end-of-stream marker
        final boolean eos = ((entry.getRawFlag() >> 1) & 1) == 1;

        // With an end marker the size is passed as -1, so decoding runs until the marker.
        // Otherwise it stops after the entry's uncompressed size. No preset dictionary is
        // used.
        return new LZMAInputStream(rawInputStream, (eos ? -1 : entry.getSize()), propsByte, dictSize, null);
	}

	/**
	 * Extracting/streaming lzma compressed data to output stream.
	 *
	 * @param inputStream lzma compressed stream
	 * @param outputStream output
	 * @throws IOException It is an exception.
	 * @throws Exception It is an exception.
	 */
	public static void decompress(final InputStream inputStream, final OutputStream outputStream) throws IOException, Exception
	{
		// This constructor expects the standalone .lzma header at the start of the stream, not the
		// ZIP entry layout.
		try (LZMAInputStream lis = new LZMAInputStream(inputStream))
		{
			final byte[] buffer = new byte[256 * 1024];
            int n = 0;
            while (-1 != (n = lis.read(buffer))) {
                outputStream.write(buffer, 0, n);
            }
		}
	}

	/**
	 * Returns a decompressing stream for lzma compressed data.
	 *
	 * @param inputStream lzma compressed stream
	 * @return extracted bytes as inoutstream
	 * @throws Exception It is an exception.
	 * @throws IOException If we failed to read the lzma header.
	 */
	public static InputStream getDecompressedStream(final InputStream inputStream) throws IOException, Exception
	{
        return new LZMAInputStream(inputStream);
	}

	private static File resolveEntry(final File outPath, final String entryName) throws IOException
	{
		final File target = new File(outPath, entryName);
		final String base = outPath.getCanonicalPath();
		final String path = target.getCanonicalPath();
		// The separator is appended so that a sibling such as "/out2" does not pass the prefix
		// test for base "/out". The base directory itself is allowed.
		final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new IOException("zip entry is outside of the target directory: " + entryName);
		}
		return target;
	}

}
