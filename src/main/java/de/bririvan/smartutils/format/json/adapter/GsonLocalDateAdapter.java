/*
 * Writes a LocalDate as an ISO-8601 year-month-day string and parses it back with the same
 * formatter; null maps to JSON null in both directions.
 */
package de.bririvan.smartutils.format.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class GsonLocalDateAdapter extends TypeAdapter<LocalDate> {

    @Override
    public void write(JsonWriter out, LocalDate value) throws IOException {
        String formatted = null;
        if (value != null) { formatted = DateTimeFormatter.ISO_LOCAL_DATE.format(value); }
        out.value(formatted);
    }

    @Override
    public LocalDate read(JsonReader in) throws IOException {
        // Consuming the null token keeps the reader in step; skipping it would leave the next read
        // on the null.
        if (in.peek() == JsonToken.NULL) {in.nextNull(); return null;}

        String formatted = in.nextString();
        if (formatted == null) {return null;}
        return DateTimeFormatter.ISO_LOCAL_DATE.parse(formatted, LocalDate::from);
    }

}
