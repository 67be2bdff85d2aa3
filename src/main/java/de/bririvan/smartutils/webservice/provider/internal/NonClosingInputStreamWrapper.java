/*
 * Wraps an input stream so that closing the wrapper leaves the wrapped stream open, while reads
 * and other calls pass through to it.
 */
package de.bririvan.smartutils.webservice.provider.internal;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class NonClosingInputStreamWrapper extends FilterInputStream {

    /**
     * The caller keeps ownership of in and must close it itself, since closing this wrapper never
     * reaches it.
     */
    public NonClosingInputStreamWrapper(InputStream in) {
        super(in);
    }

    @Override
    public void close() throws IOException {
        // the wrapped stream is intentionally left open
    }

}
