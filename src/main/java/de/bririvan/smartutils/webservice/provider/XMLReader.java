/*
 * Unmarshals XML request bodies with JAXB through a namespace-aware SAX parser that has external
 * entity and DTD loading turned off. Unmarshallers are pooled in a static map holding one queue of
 * ConcurrentHolder entries per target class. readFrom takes a holder through
 * ConcurrentHolder.getHolder, builds and enqueues a new one when none is returned, and clears the
 * holder's in-use flag afterwards. Parsing and binding failures become IOException.
 */
package de.bririvan.smartutils.webservice.provider;

import de.bririvan.smartutils.webservice.provider.internal.ConcurrentHolder;
import de.bririvan.smartutils.webservice.provider.internal.NonClosingInputStreamWrapper;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyReader;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@Consumes({"application/xml", "text/xml"})
public class XMLReader implements MessageBodyReader {

    private static final Logger LOG = LogManager.getLogger(XMLReader.class);
    // Shared by all instances and keyed by the class passed to readFrom; this class adds keys on
    // first use and never removes them.
    private static final Map<Class, ConcurrentLinkedQueue<ConcurrentHolder<Unmarshaller>>> UNMARSH = new ConcurrentHashMap<>();

    @Override
    public boolean isReadable(Class type, Type genericType, Annotation[] antns, MediaType mt) {
        return true;
    }

    @Override
    public Object readFrom(Class type, Type genericType, Annotation[] antns, MediaType mt, MultivaluedMap mm, InputStream in) throws IOException, WebApplicationException {
        try {
            // A fresh factory and parser are built for every read; only unmarshallers are pooled.
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            // Resolve no external entities or DTDs from the request body
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Each setFeature call can throw ParserConfigurationException or a SAXException
            // subtype when the parser lacks the feature, and the catch below turns that into
            // IOException.
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXSource source = new SAXSource(parserFactory.newSAXParser().getXMLReader(),
                    new InputSource(new NonClosingInputStreamWrapper(in)));
            // One queue per requested class. The map is filled lazily on first use, once per class
            // also when requests come in at the same time.
            ConcurrentLinkedQueue<ConcurrentHolder<Unmarshaller>> queue = UNMARSH.computeIfAbsent(type, k -> new ConcurrentLinkedQueue<>());
            // A null result leads to a new unmarshaller being added to this class's queue, so the
            // queue grows by one.
            ConcurrentHolder<Unmarshaller> holder = ConcurrentHolder.getHolder(queue);
            if (holder == null) {
                holder = new ConcurrentHolder<>(createUnmarshaller(type));
                queue.add(holder);
            }
            try {
                return holder.getEntity().unmarshal(source);
            } finally {
                // Marks the holder free again once the read is over, also after a failed one.
                holder.setIsUsed(false);
            }
        } catch (JAXBException | ParserConfigurationException | SAXException e) {
            String msg = "Deserialization error for " + type.getName();
            LOG.error(msg, e);
            throw new IOException(msg, e);
        }
    }

    private Unmarshaller createUnmarshaller(Class type) throws JAXBException {
        // Builds a new JAXBContext on every call, which happens only when the pool yields no
        // holder.
        JAXBContext jaxbContext = JAXBContext.newInstance(type);
        return jaxbContext.createUnmarshaller();
    }

}
