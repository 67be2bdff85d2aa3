/*
 * Deserializes JSON request bodies with a shared Gson instance. readFrom first picks the charset
 * from the Content-Type header through getCharset, defaulting to UTF-8. Gson then parses the
 * stream into the requested generic type, and syntax errors are logged and rethrown as
 * IOException.
 */
package de.bririvan.smartutils.webservice.provider;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.bririvan.smartutils.format.json.JsonUtil;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Consumes({"application/json", "text/json"})
public class JSONReader<T> implements MessageBodyReader<T> {

    private static final Logger LOG = LogManager.getLogger(JSONReader.class);
    private static final Gson GSON = JsonUtil.createGson();
    // Group 2 takes the charset value up to whitespace, comma, caret or semicolon; for example,
    // "application/json; charset=ISO-8859-1" yields "ISO-8859-1".
    private static final Pattern PAT = Pattern.compile("(charset=)([^\\s,^;]+)");
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public boolean isReadable(Class type, Type genericType, Annotation[] antns, MediaType mt) {
        // Accepts every type; only the media types listed in Consumes limit where it is used.
        return true;
    }

    @Override
    public T readFrom(Class<T> type, Type genericType, Annotation[] antns, MediaType mt, MultivaluedMap<String, String> mm, InputStream in) throws IOException, WebApplicationException {
        Charset cs = getCharset(mm);
        try {
            InputStreamReader isr = new InputStreamReader(in, cs);
            // Passing genericType rather than type keeps type arguments such as List<Item> for
            // Gson.
            return GSON.fromJson(isr, genericType);
        } catch (JsonSyntaxException e) {
            String msg = "Deserialization error for " + type.getName();
            LOG.error(msg, e);
            throw new IOException(msg, e);
        }
    }

    private Charset getCharset(MultivaluedMap<String, String> mm) {
        String contentType = mm.getFirst("Content-Type");
        try {
            Matcher m = PAT.matcher(contentType);
            if (m.find()) {
                String matched = m.group(2);
                return (matched == null) ? UTF8 : Charset.forName(matched);
            }
        } catch (Exception e) {
            String msg = "Invalid charset detected in header (" + contentType + "). Assuming UTF-8";
            LOG.warn(msg, e);
        }
        return UTF8;
    }

}
