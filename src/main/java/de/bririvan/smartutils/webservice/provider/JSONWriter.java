/*
 * Serializes response entities to JSON with a shared Gson instance, writing UTF-8. It sets
 * Content-Type to application/json or text/json to match the negotiated media type. Any failure is
 * logged and surfaces as IOException.
 */
package de.bririvan.smartutils.webservice.provider;

import com.google.gson.Gson;

import de.bririvan.smartutils.format.json.JsonUtil;

import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Produces({"application/json", "text/json", "*/*"})
public class JSONWriter<T> implements MessageBodyWriter<T> {

    private static final Logger LOG = LogManager.getLogger(JSONWriter.class);
    private static final Gson GSON = JsonUtil.createGson();
    private static final Charset CS = Charset.forName("UTF-8");

    @Override
    public boolean isWriteable(Class type, Type genericType, Annotation[] antns, MediaType mt) {
        return true;
    }

    @Override
    public long getSize(T t, Class<?> type, Type genericType, Annotation[] antns, MediaType mt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void writeTo(T t, Class<?> type, Type genericType, Annotation[] antns, MediaType mt, MultivaluedMap<String, Object> mm, OutputStream out) throws IOException, WebApplicationException {
        String ct = mt.toString();
        mm.putSingle("Content-Type", (ct.contains("application") ? MediaType.APPLICATION_JSON : "text/json") + ";charset=UTF-8");
        try {
            OutputStreamWriter osw = new OutputStreamWriter(out, CS);
            GSON.toJson(t, osw);
            // Pushes the writer's buffered characters into out without closing the stream.
            osw.flush();
        } catch (Throwable e) {
            String msg = "Serialization error for " + (t != null ? t.getClass() : "[null]");
            LOG.fatal(msg, e);
            throw new IOException(msg, e);
        }
    }
}
