/*
 * Marshals response entities to XML with JAXB, writing UTF-8 and stating it in Content-Type. A
 * static map holds one ConcurrentHolder queue of marshallers per runtime entity class. writeTo
 * borrows a holder or creates one, then releases it in a finally block. Any failure is logged with
 * its message and rethrown as IOException.
 */
package de.bririvan.smartutils.webservice.provider;

import de.bririvan.smartutils.webservice.provider.internal.ConcurrentHolder;

import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyWriter;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Produces({"application/xml", "text/xml"})
public class XMLWriter<T> implements MessageBodyWriter<T> {

    private static final Logger LOG = LogManager.getLogger(XMLWriter.class);
    private static final Map<Class, ConcurrentLinkedQueue<ConcurrentHolder<Marshaller>>> MARSH = new ConcurrentHashMap<>();
    private final boolean prettyPrint;

    public XMLWriter() {
        this.prettyPrint = false;
    }

    public XMLWriter(boolean prettyPrint) {
        this.prettyPrint = prettyPrint;
    }

    @Override
    public boolean isWriteable(Class type, Type genericType, Annotation[] antns, MediaType mt) {
        return mt.isCompatible(MediaType.TEXT_XML_TYPE) || mt.isCompatible(MediaType.APPLICATION_XML_TYPE);
    }

    @Override
    public long getSize(T t, Class<?> type, Type genericType, Annotation[] antns, MediaType mt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void writeTo(T o, Class<?> type, Type genericType, Annotation[] antns, MediaType mt, MultivaluedMap<String, Object> mm, OutputStream out) throws IOException, WebApplicationException {
        try {
            // The suffix is appended to the negotiated type as given; for example, application/xml
            // becomes "application/xml;charset=UTF-8".
            mm.putSingle("Content-Type", mt.toString() + ";charset=UTF-8");
            // The cache key is the runtime class of o, from which a new marshaller is built too. A
            // null o fails here and is reported as "Serialization error for [null]".
            ConcurrentLinkedQueue<ConcurrentHolder<Marshaller>> queue = MARSH.computeIfAbsent(o.getClass(), k -> new ConcurrentLinkedQueue<>());
            ConcurrentHolder<Marshaller> holder = ConcurrentHolder.getHolder(queue);
            if (holder == null) {
                // Each new marshaller costs a JAXBContext built from the runtime class of o; later
                // writes of that class reuse pooled ones once they are released.
                holder = new ConcurrentHolder<>(createMarshaller(o));
                queue.add(holder);
            }
            try {
                holder.getEntity().marshal(o, out);
            } finally {
                // Marks the holder free again after the write, also after a failed one.
                holder.setIsUsed(false);
            }
        } catch (Throwable e) {
            String msg = "Serialization error for " + (o != null ? o.getClass() : "[null]");
            // Example: a JAXBException with message "unknown class" yields "Serialization error
            // for class X", a newline, then "unknown class"; a null or blank message adds nothing.
            if (e.getMessage() != null && !e.getMessage().isBlank()) {
                msg = msg + "\n" + e.getMessage();
            }
            LOG.fatal(msg, e);
            throw new IOException(msg, e);
        }
    }

    private Marshaller createMarshaller(Object o) throws JAXBException {
        JAXBContext jaxbContext = JAXBContext.newInstance(o.getClass());
        Marshaller marshaller = jaxbContext.createMarshaller();
        // Matches the charset stated in Content-Type, so the header and the bytes agree.
        marshaller.setProperty("jaxb.encoding", "UTF-8");
        return marshaller;
    }

}
