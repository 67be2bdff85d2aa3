package de.bririvan.smartutils.io.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

/**
 * Static helpers that read, write and copy whole files through NIO channels.
 */
public class FastFileManager {

    public static ByteBuffer readFile(File inFile) throws IOException {
        ByteBuffer data;
        try (FileInputStream f = new FileInputStream(inFile); FileChannel ch = f.getChannel()) {
            // A 256 KiB chunk buffer is reused for every read; bb is a view over barray, so each
            // read lands in barray.
            byte[] barray = new byte[256 * 1024];
            ByteBuffer bb = ByteBuffer.wrap(barray);
            // The result is sized once from the channel size, so the whole file is held in memory
            // as one array.
            data = ByteBuffer.allocate((int) ch.size());

            int nRead;
            while((nRead = ch.read(bb)) != -1) {
                // Only the nRead bytes of this read are copied; clearing bb afterwards lets the
                // next read fill barray from the start.
                data.put(ByteBuffer.wrap(barray,0, nRead));
                bb.clear();
            }
        }

        // The position is left at the end; the callers here use array(), which ignores position
        // and limit.
        return data;
    }

    public static String readFileAsStringAscii(File inFile) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Each byte becomes one char: bytes 0 to 127 map to the same ASCII char, and higher bytes
        // sign-extend to chars from U+FF80 up.
        for(byte b : readFile(inFile).array()) {
            sb.append((char)b);
        }
        return sb.toString();
    }

    public static String  readFileAsStringUtf8(File inFile) throws IOException {
        return new String(readFile(inFile).array(), Charset.forName("UTF-8"));
    }

    public static String readFileAsString(File inFile,Charset stringCharset) throws IOException {
        return new String(readFile(inFile).array(), stringCharset);
    }

    public static void writeFile(File outFile,String data) throws IOException {
        // getBytes() without an argument encodes with the platform default charset.
        writeFile(outFile, ByteBuffer.wrap(data.getBytes()));
    }

    public static void writeFile(File outFile,ByteBuffer data) throws IOException {
        // getParentFile() is null for a bare name such as "a.txt", which is written relative to
        // the working directory.
        if(outFile.getParentFile()!=null) {
            outFile.getParentFile().mkdirs();
        }
        try (FileOutputStream f = new FileOutputStream(outFile);
            FileChannel ch = f.getChannel()){
            // Rewinding writes the buffer from index 0 up to its limit, whatever position an
            // earlier read left.
            data.rewind();
            ch.write(data);
        }
    }

    public static void copyFile(File inFile,File outFile) throws IOException {
        try (FileChannel inCh  = new FileInputStream(inFile).getChannel();
            FileChannel outCh = new FileOutputStream(outFile).getChannel()) {
            outCh.transferFrom(inCh, 0, inCh.size());

            // take the last modified date
            outFile.setLastModified(inFile.lastModified());
        }
    }

    /**
     * Safely copy a file. The file may exist on the same pc or be mounted
     * on a filesystem.
     * The file is temporarily changed via rename to ensure, that it cannot
     * be accessed during copy operation.
     * If the source file could not be accessed, an {@link IOException} is thrown, too.
     *
     * @param inFile  source file
     * @param outFile destination file
     * @throws IOException
     */
    public static void copyFileSafe(File inFile, File outFile) throws IOException {
        copyFileSafe(inFile, outFile, false);
    }

    /**
     * Safely copy a file. The file may exist on the same pc or be mounted
     * on a filesystem.
     * The file is temporarily changed via rename to ensure, that it cannot
     * be accessed during copy operation.
     * If the source file could not be accessed, an {@link IOException} is thrown, too.
     *
     * @param inFile  source file
     * @param outFile destination file
     * @param replaceOld if true, the old file will be replaced; if false, the method
     *                   will fail with an {@link IOException} if the dest. file already exists
     * @throws IOException
     */
    public static void copyFileSafe(File inFile, File outFile, boolean replaceOld) throws IOException {
        if(!inFile.exists() || !inFile.isFile()) {
            throw new FileNotFoundException("File '" + inFile + "' not found!");
        }

        if(!replaceOld && outFile.exists()) {
            throw new IOException("File '"+outFile.getCanonicalPath()+"' already exists!");
        }

        // Opening the source in "rw" mode and closing it again fails with FileNotFoundException
        // when the file cannot be opened for writing, before any rename is tried.
        FileChannel channel = new RandomAccessFile(inFile, "rw").getChannel();
        if(channel != null) {
            channel.close();
        }

        // While copying, the source exists only under its canonical path plus ".locked".
        File lockedFile = new File(inFile.getCanonicalPath() + ".locked");
        if(inFile.renameTo(lockedFile)) {
            try {
                FastFileManager.copyFile(lockedFile, outFile);
            } finally {
                // Also after a failed copy the source gets its own name back.
                if(!lockedFile.renameTo(inFile)) {
                    throw new IOException("File '"+lockedFile.getCanonicalPath()+"' could not be renamed!");
                }
            }
        }
        else {
            throw new IOException("File '"+inFile.getCanonicalPath()+"' could not be renamed!");
        }
    }
}
