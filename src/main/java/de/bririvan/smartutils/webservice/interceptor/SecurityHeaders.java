package de.bririvan.smartutils.webservice.interceptor;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.ext.WriterInterceptor;
import jakarta.ws.rs.ext.WriterInterceptorContext;

import java.io.IOException;

public class SecurityHeaders implements WriterInterceptor {

    @Override
    public void aroundWriteTo(WriterInterceptorContext context) throws IOException, WebApplicationException {

        // putSingle replaces any value a resource set for these headers.
        context.getHeaders().putSingle("X-Frame-Options", "SAMEORIGIN");
        context.getHeaders().putSingle("X-Content-Type-Options", "nosniff");

        // Set cache control headers, if it is not already there
        if (!context.getHeaders().containsKey(HttpHeaders.CACHE_CONTROL)) {
            context.getHeaders().putSingle(HttpHeaders.CACHE_CONTROL, "no-cache, no-store, must-revalidate");
            context.getHeaders().putSingle("Pragma", "no-cache");
        } else {
            // It is there, so just add additional stuff
            String policy = context.getHeaders().getFirst(HttpHeaders.CACHE_CONTROL).toString();
            // If prevent "set-cookie" was not set already, set it
            if (!policy.contains("no-cache=\"Set-Cookie\"")) {
                // A CacheControl object is taken as its header text. Only the first value is kept
                // and extended.
                // Example: "max-age=60" becomes "max-age=60, no-cache="Set-Cookie"".
                context.getHeaders().putSingle(HttpHeaders.CACHE_CONTROL, policy + ", no-cache=\"Set-Cookie\"");
            }
        }

        // Generate a CSP to XSS protection
        StringBuilder csp = new StringBuilder();
        // Directives are joined by ';' with no spaces. The result replaces any policy the resource
        // set.
        csp.append("default-src 'self';");
        csp.append("script-src 'self';");
        csp.append("style-src 'self';");
        csp.append("img-src 'self';");
        csp.append("connect-src 'self';");
        csp.append("font-src 'self';");
        csp.append("manifest-src 'self';");
        csp.append("worker-src 'self';");
        csp.append("object-src 'none';");
        csp.append("prefetch-src 'none';");
        csp.append("frame-src 'none';");
        csp.append("child-src 'none';");
        csp.append("frame-ancestors 'none';");
        context.getHeaders().putSingle("Content-Security-Policy", csp.toString());

        
        // Continue working with the context
        context.proceed();

    }
}
