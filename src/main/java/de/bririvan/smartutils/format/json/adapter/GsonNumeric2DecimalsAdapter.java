package de.bririvan.smartutils.format.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * TypeAdapter that writes a java double value as a formatted raw JSON value,
 * using '.' as decimal separator. Reading parses the JSON value as double.
 *
 */
public class GsonNumeric2DecimalsAdapter extends TypeAdapter<Double> {

    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        String doubleValue = String.format("%.2f", value).replace(",", ".");
        out.jsonValue(doubleValue);
    }

    @Override
    public Double read(JsonReader in) throws IOException {
        return in.nextDouble();
    }

}
