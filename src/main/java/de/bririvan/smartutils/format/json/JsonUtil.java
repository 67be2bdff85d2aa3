/*
 * Builds Gson instances that share one setup: java.util.Date uses a fixed pattern ending in a
 * literal Z, and Instant and LocalDate go through the ISO-8601 adapters. createGson() gives
 * compact output; createGson(true) adds pretty printing.
 */
package de.bririvan.smartutils.format.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.bririvan.smartutils.format.json.adapter.GsonInstantAdapter;
import de.bririvan.smartutils.format.json.adapter.GsonLocalDateAdapter;

import java.time.Instant;
import java.time.LocalDate;

public class JsonUtil {

    public static Gson createGson() {
        return createGson(false);
    }

    public static Gson createGson(boolean prettyPrint) {
        GsonBuilder builder = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            .registerTypeAdapter(new TypeToken<Instant>() {}.getType(), new GsonInstantAdapter())
            .registerTypeAdapter(new TypeToken<LocalDate>() {}.getType(), new GsonLocalDateAdapter());

        if (prettyPrint) { builder = builder.setPrettyPrinting(); }
        return builder.create();
    }

}
