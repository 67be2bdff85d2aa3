/*
 * Writes an Instant as an ISO-8601 UTC string and parses it back with the same formatter; null
 * maps to JSON null in both directions.
 */
package de.bririvan.smartutils.format.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.Instant;
import java.time.format.DateTimeFormatter;

public class GsonInstantAdapter extends TypeAdapter<Instant> {

    @Override
    public void write(JsonWriter out, Instant value) throws IOException {
        String formatted = null;
        if (value != null) { formatted = DateTimeFormatter.ISO_INSTANT.format(value); }
        out.value(formatted);
    }

    @Override
    public Instant read(JsonReader in) throws IOException {
        // The null token must be consumed, or the reader stays on it and the next read fails.
        if (in.peek() == JsonToken.NULL) {in.nextNull(); return null;}

        String formatted = in.nextString();
        if (formatted == null) {return null;}
        return DateTimeFormatter.ISO_INSTANT.parse(formatted, Instant::from);
    }

}
