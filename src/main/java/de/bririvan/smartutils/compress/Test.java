/*
 * Extracts every .zip file in a fixed folder into a test subfolder named after the archive,
 * printing each entry name as it goes. ZipUtil.getDecompressedStream chooses LZMA or standard
 * decoding per entry, and resolveEntry checks that each output path stays inside the archive's
 * folder before anything is written.
 */
package de.bririvan.smartutils.compress;

public class Test {

	public static void main(final String[] args) {
		final java.io.File path = new java.io.File("P:\\VendorLeitcode\\_neu\\DataFactoryCargo\\");
		final java.io.File[] zips = path.listFiles(pathname -> pathname.isFile() && pathname.getName().endsWith(".zip"));
		for (final java.io.File zip : zips) {

			final java.io.File outPath = new java.io.File(path + "\\test\\" + zip.getName());
			outPath.mkdirs();
			System.out.println("main(...) - extracting zip to: "+outPath);
		    try (final org.apache.commons.compress.archivers.zip.ZipFile zipFile = new org.apache.commons.compress.archivers.zip.ZipFile(zip))
		    {
				final java.util.Enumeration<org.apache.commons.compress.archivers.zip.ZipArchiveEntry> entries = zipFile.getEntries(); // returning enumeration with elements of type ZipArchiveEntry
				org.apache.commons.compress.archivers.zip.ZipArchiveEntry entry;
				while (entries.hasMoreElements() && (entry = entries.nextElement()) != null) {
					System.out.println("main(...) - reading file: "+entry.getName());
					final java.io.File target = resolveEntry(outPath, entry.getName());
					if (entry.isDirectory()) {
						target.mkdirs();
						continue;
					}
					target.getParentFile().mkdirs();
					try (java.io.InputStream is = ZipUtil.getDecompressedStream(zipFile, entry);
						java.io.FileOutputStream fos = new java.io.FileOutputStream(target))
					{
						int len = 0;
						final byte[] bytes = new byte[1024];
						while ((len = is.read(bytes)) > 0) { fos.write(bytes, 0, len); }
					}
				}
			} catch (final Exception e) {
				e.printStackTrace(System.err);
			}
		}

	}

	private static java.io.File resolveEntry(final java.io.File outPath, final String entryName) throws java.io.IOException {
		final java.io.File target = new java.io.File(outPath, entryName);
		final String base = outPath.getCanonicalPath();
		final String path = target.getCanonicalPath();
		// The trailing separator stops a sibling folder from passing the prefix test: base
		// "/a/out" and entry "../out2/x" give "/a/out2/x", which starts with "/a/out" but not
		// "/a/out/", so it is rejected.
		final String prefix = base.endsWith(java.io.File.separator) ? base : base + java.io.File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new java.io.IOException("zip entry is outside of the target directory: " + entryName);
		}
		return target;
	}


}
