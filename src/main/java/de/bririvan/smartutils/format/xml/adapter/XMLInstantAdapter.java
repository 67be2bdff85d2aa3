/*
 * Lets JAXB map an Instant to text as an ISO-8601 UTC string, matching the JSON adapter, and parse
 * the same form back on unmarshal.
 */
package de.bririvan.smartutils.format.xml.adapter;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import java.time.Instant;
import java.time.format.DateTimeFormatter;

public class XMLInstantAdapter extends XmlAdapter<String, Instant> {

    @Override
    public Instant unmarshal(String v) throws Exception {
        return DateTimeFormatter.ISO_INSTANT.parse(v, Instant::from);
    }

    @Override
    public String marshal(Instant v) throws Exception {
        return DateTimeFormatter.ISO_INSTANT.format(v);
    }
}
