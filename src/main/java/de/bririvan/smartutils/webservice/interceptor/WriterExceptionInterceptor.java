/*
 * Wraps the writer interceptors and body writer that run after it, so that a MappableException
 * raised while writing a response is logged and swallowed instead of propagating.
 */
package de.bririvan.smartutils.webservice.interceptor;

import jakarta.annotation.Priority;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.ext.Provider;
import jakarta.ws.rs.ext.WriterInterceptor;
import jakarta.ws.rs.ext.WriterInterceptorContext;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.server.internal.process.MappableException;

/**
 * Priority 1 sorts it ahead of interceptors with higher values, so its catch encloses them.
 */
@Provider
@Priority(1)
public class WriterExceptionInterceptor implements WriterInterceptor {

    /**
     * Named under org.glassfish.jersey so Log4j settings for that prefix also govern it.
     */
    private static final Logger LOG = LogManager.getLogger("org.glassfish.jersey." + WriterExceptionInterceptor.class.getSimpleName());

    @Override
    public void aroundWriteTo(WriterInterceptorContext context) throws IOException, WebApplicationException {
        try {
            context.proceed();
        } catch (MappableException e) {
            // The warning carries no stack trace; the full exception appears only at debug level.
            LOG.warn("Error writing a response to a client");
            LOG.debug("Exception thrown during response writing", e);
        }
    }
}
