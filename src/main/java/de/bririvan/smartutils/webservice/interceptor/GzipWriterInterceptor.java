/*
 * Gzip-compresses response bodies of resources marked with CompressableResponse when the request's
 * Accept-Encoding header names gzip. The injected request headers decide the case. If gzip is
 * named, the entity output stream is swapped for a compressing one and Content-Encoding is set
 * before writing proceeds.
 */
package de.bririvan.smartutils.webservice.interceptor;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.ext.Provider;
import jakarta.ws.rs.ext.WriterInterceptor;
import jakarta.ws.rs.ext.WriterInterceptorContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

@Provider
@CompressableResponse
public class GzipWriterInterceptor implements WriterInterceptor {

    @Context
    private HttpHeaders httpHeaders;

    @Override
    public void aroundWriteTo(WriterInterceptorContext context) throws IOException, WebApplicationException {
        // Null when the client sent no Accept-Encoding header; each list entry is one header
        // value.
        List<String> acceptEncodingHeaders = httpHeaders.getRequestHeaders().get("Accept-Encoding");
        List<String> supportedCompressions = new ArrayList<>();
        if (acceptEncodingHeaders != null) {
            for (String acceptEncodingHeader : acceptEncodingHeaders) {
                // Example: "gzip,deflate" splits into "gzip" and "deflate"; tokens are compared
                // exactly as split.
                if (acceptEncodingHeader.contains(",")) {
                    supportedCompressions.addAll(Arrays.asList(acceptEncodingHeader.split(",")));
                } else {
                    supportedCompressions.add(acceptEncodingHeader);
                }
            }
        }
        if (supportedCompressions.contains("gzip")) {
            // The true flag makes each flush push out the compressed data written so far.
            context.setOutputStream(new GZIPOutputStream(context.getOutputStream(), true));
            context.getHeaders().putSingle(HttpHeaders.CONTENT_ENCODING, "gzip");
        }
        context.proceed();

    }
}
