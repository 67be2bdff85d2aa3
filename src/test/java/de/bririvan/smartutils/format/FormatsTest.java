/*
 * Tests the JSON and XML helpers: the Gson built by JsonUtil handles Instant and LocalDate, and a
 * Double adapter writes two decimals in any locale. It also checks XMLInstantAdapter and the
 * HvsCrypter encode and decode round trip on bytes.
 */
package de.bririvan.smartutils.format;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bririvan.smartutils.crypt.HvsCrypter;
import de.bririvan.smartutils.format.json.JsonUtil;
import de.bririvan.smartutils.format.json.adapter.GsonNumeric2DecimalsAdapter;
import de.bririvan.smartutils.format.xml.adapter.XMLInstantAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class FormatsTest {

	/**
	 * Fields left unset stay null, and Gson omits null fields, which is why amount never shows in
	 * the date JSON.
	 */
	static class Order {
		Instant created;
		LocalDate due;
		Double amount;
	}

	@Test
	void gsonWritesAndReadsInstantAndLocalDate() {
		Order o = new Order();
		o.created = Instant.parse("2024-03-05T09:15:30.123Z");
		o.due = LocalDate.of(2024, 4, 1);
		// Without arguments the output is compact; createGson(true) pretty-prints with two-space
		// indentation.
		Gson gson = JsonUtil.createGson();
		String json = gson.toJson(o);
		// The Instant keeps its milliseconds in ISO-8601 form and the LocalDate is written as
		// yyyy-MM-dd.
		assertEquals("{\"created\":\"2024-03-05T09:15:30.123Z\",\"due\":\"2024-04-01\"}", json);
		Order back = gson.fromJson(json, Order.class);
		assertEquals(o.created, back.created);
		assertEquals(o.due, back.due);
		assertEquals("{\n  \"due\": \"2024-04-01\"\n}", JsonUtil.createGson(true).toJson(gson.fromJson("{\"due\":\"2024-04-01\"}", Order.class)));
		// a JSON null reads back as null, in a field and in a list that Gson wrote itself
		Order nulls = gson.fromJson("{\"created\":null,\"due\":null}", Order.class);
		assertTrue(nulls.created == null && nulls.due == null);
		// The anonymous TypeToken subclass keeps the generic element type, so the list is read
		// back as LocalDate values.
		Type listType = new TypeToken<List<LocalDate>>() {}.getType();
		// Arrays.asList allows a null element, unlike List.of.
		List<LocalDate> dates = Arrays.asList(null, o.due);
		assertEquals(dates, gson.fromJson(gson.toJson(dates, listType), listType));
	}

	@Test
	void numericAdapterWritesTwoDecimalsInAnyLocale() {
		Locale before = Locale.getDefault();
		// The German locale uses a comma as decimal separator, so this proves the JSON still uses
		// a dot.
		Locale.setDefault(Locale.GERMANY);
		try {
			Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new GsonNumeric2DecimalsAdapter()).create();
			Order o = new Order();
			o.amount = 3.14159;
			String json = gson.toJson(o);
			// 3.14159 is written with two decimals, 3.14, as a JSON number rather than a string.
			assertEquals("{\"amount\":3.14}", json);
			assertEquals(3.14, gson.fromJson(json, Order.class).amount);
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	void xmlInstantAdapter() throws Exception {
		XMLInstantAdapter adapter = new XMLInstantAdapter();
		Instant t = Instant.parse("2024-03-05T09:15:30Z");
		// The Instant has no fraction of a second, so none is written.
		assertEquals("2024-03-05T09:15:30Z", adapter.marshal(t));
		assertEquals(t, adapter.unmarshal("2024-03-05T09:15:30Z"));
	}

	@Test
	void hvsCrypterRoundTripKeepsLineEnds() {
		byte[] plain = "line one\r\nline two".getBytes(StandardCharsets.UTF_8);
		byte[] encoded = HvsCrypter.encode(ByteBuffer.wrap(plain)).array();
		// The first byte is the bitwise complement of 'l'.
		assertEquals((byte) ~'l', encoded[0]);
		// "line one" is 8 bytes long, so CR and LF sit at indexes 8 and 9 and are kept unchanged.
		assertEquals('\r', encoded[8]);
		assertEquals('\n', encoded[9]);
		assertArrayEquals(plain, HvsCrypter.decode(ByteBuffer.wrap(encoded)).array());
	}
}
