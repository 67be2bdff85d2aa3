package de.bririvan.smartutils.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.logging.log4j.LogManager;

public class IOUtils {

    /**
     * Copy chunks of 4096 bytes.
     */
    private static final int BUFFER_SIZE = 0x1000;

    public static byte[] readFully(InputStream in) throws IOException {
        // available() only sizes the initial buffer; it may be 0 and the buffer grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(in.available());
        copy(in, out);
        return out.toByteArray();
    }

    /**
     * Copies until end of stream and returns the byte count; neither stream is closed. Null
     * streams and runtime exceptions are thrown as IOException.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        if (in != null && out != null) {
            try {
                long copied = 0L;
                byte[] buffer = new byte[BUFFER_SIZE];

                int size;
                while ((size = in.read(buffer)) != -1) {
                    out.write(buffer, 0, size);
                    copied += size;
                }

                return copied;
            } catch (RuntimeException e) {
                throw new IOException(e);
            }
        } else {
            throw new IOException("Null pointer received");
        }
    }


    public static int countLines(File file) throws IOException {
        try( FileReader fr = new FileReader(file); LineNumberReader lnr = new LineNumberReader(fr) ) {
            //noinspection StatementWithEmptyBody
            while( lnr.skip(Long.MAX_VALUE) != 0 );
            // Terminators plus one, so a last line without terminator counts. An empty file gives
            // 1, and a trailing newline adds one. FileReader uses the default charset.
            return lnr.getLineNumber() + 1;
        }
    }

    public static byte[] readFileBytes(String filename) throws IOException {
        return readFileBytes(new File(filename));
    }

    public static byte[] readFileBytes(File file) throws IOException {
        try (FileInputStream fis = new FileInputStream(file)) {
            return readFully(fis);
        }
    }

    /**
     * Reads all bytes of an resource determined by the resource name.
     * @param resourceName The name of the resource
     * @return The content of the resource as byte array or null if an error occurred.
     */
    public static byte[] readResourceBytes(String resourceName) {
        // A null resource is allowed in try-with-resources and is then not closed.
        try( InputStream sourceFile = getResourceStream(resourceName) ) {
            if( sourceFile == null )
                return null;
            return readFully(sourceFile);
        } catch(Exception e) {
            LogManager.getLogger(IOUtils.class).fatal("Unable to read resource " + resourceName, e);
            return null;
        }
    }

    /**
     * Reads all bytes of a resource determined by the resource name as string with charset UTF-8.
     * @param resourceName The name of the resource
     * @return The content of the resource as string with charset UTF-8 or null if an error occurred.
     */
    public static String readResourceString(String resourceName) {
        byte[] bytes = readResourceBytes(resourceName);
        if( bytes == null )
            return null;
        return new String(bytes, Charset.forName("UTF-8"));
    }

    /**
     * Determines an input stream for a resource.
     * If the context class loader does not find the resource, this class is asked for it.
     * @param resourceName The name of the resource
     * @return An input stream on the resource
     * @throws IOException If an error occurred
     */
    public static InputStream getResourceStream(String resourceName) throws IOException {
        ClassLoader clsLoader = Thread.currentThread().getContextClassLoader();
        // The class loader takes names without a leading slash, while IOUtils.class resolves
        // relative names against its own package. So the fallback may look up a different path.
        URL resource = clsLoader.getResource(resourceName);
        if (resource == null)
            return IOUtils.class.getResourceAsStream(resourceName);

        return resource.openStream();
    }

    /**
     * Removes the UTF8 byte order mark ef bb bf from a byte array
     * @param content The byte array to remove BOM from
     * @return The byte array without a BOM
     */
    public static byte[] removeUTF8Bom(byte[] content) {
        // Null, or shorter than the mark, is returned unchanged.
        if( content == null || content.length < 3 )
            return content;
        byte[] BYTE_ORDER_MARK = new byte[] {(byte) 0xef, (byte) 0xbb, (byte) 0xbf};
        boolean isBOM = true;
        for( int i = 0; i<BYTE_ORDER_MARK.length; i++ )
            if( content[i] != BYTE_ORDER_MARK[i] ) {
                isBOM = false;
                break;
            }
        // Returns a new array three bytes shorter; without a mark the same array is returned.
        if( isBOM ) {
            byte[] newResp = new byte[content.length - BYTE_ORDER_MARK.length];
            for( int i = BYTE_ORDER_MARK.length; i<content.length; i++ )
                newResp[i-BYTE_ORDER_MARK.length] = content[i];
            return newResp;
        }
        return content;
    }
}
