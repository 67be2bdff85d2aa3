/*
 * Starts a Jersey application on the JDK HTTP server at a free localhost port, with the project's
 * JSON and XML readers and writers and the gzip, security-header and write-failure interceptors
 * registered. The tests then check the raw bytes and headers with java.net.http. start sets the
 * static server and base once; the get, post and send helpers build on base, and stop shuts the
 * server down. The ShopResource methods change what they receive, so each response proves its
 * request body was read and then written.
 */
package de.bririvan.smartutils.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bririvan.smartutils.webservice.interceptor.CompressableResponse;
import de.bririvan.smartutils.webservice.interceptor.GzipWriterInterceptor;
import de.bririvan.smartutils.webservice.interceptor.SecurityHeaders;
import de.bririvan.smartutils.webservice.interceptor.WriterExceptionInterceptor;
import de.bririvan.smartutils.webservice.provider.JSONReader;
import de.bririvan.smartutils.webservice.provider.JSONWriter;
import de.bririvan.smartutils.webservice.provider.XMLReader;
import de.bririvan.smartutils.webservice.provider.XMLWriter;

import com.sun.net.httpserver.HttpServer;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.CacheControl;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A Jersey application on localhost with the project's providers and interceptors registered.
 */
class WebServiceTest {

	/**
	 * Package-private fields with no annotations. The JSON output shows they are still written,
	 * with Instant and LocalDate as ISO strings.
	 */
	public static class Order {
		String note;
		Instant created;
		LocalDate due;
	}

	@XmlRootElement
	public static class Item {
		public String name;
		public int count;
	}

	/**
	 * Returned by "broken". The test expects writing it to fail, leaving a 200 response with an
	 * empty body.
	 */
	public static class Broken {
		Class<?> type = String.class;
	}

	@Path("/")
	public static class ShopResource {
		@POST
		@Path("order")
		@Consumes(MediaType.APPLICATION_JSON)
		@Produces(MediaType.APPLICATION_JSON)
		public Order order(Order order) {
			// Appending "!" proves the note was read. The fixed instant and date make the expected
			// JSON exact. A body of "{}" leaves note null, so this yields "null!".
			order.note = order.note + "!";
			order.created = Instant.parse("2024-03-05T09:15:30Z");
			order.due = LocalDate.of(2024, 4, 1);
			return order;
		}

		@POST
		@Path("item")
		@Consumes(MediaType.APPLICATION_XML)
		@Produces(MediaType.APPLICATION_XML)
		public Item item(Item item) {
			item.count++;
			return item;
		}

		@POST
		@Path("items")
		@Consumes(MediaType.APPLICATION_JSON)
		@Produces(MediaType.APPLICATION_JSON)
		public Order items(List<Item> items) {
			Order o = new Order();
			o.note = items.get(1).name + items.get(1).count;
			return o;
		}

		@GET
		@Path("big")
		@CompressableResponse
		@Produces(MediaType.APPLICATION_JSON)
		public Order big() {
			Order o = new Order();
			o.note = "x".repeat(5000);
			return o;
		}

		@GET
		@Path("plain")
		@Produces(MediaType.APPLICATION_JSON)
		public Order plain() {
			// The same entity as big() but without the annotation, so it is never gzipped.
			return big();
		}

		@GET
		@Path("cached")
		@Produces(MediaType.APPLICATION_JSON)
		public Response cached() {
			// Sets Cache-Control as a raw header string.
			return Response.ok(big()).header("Cache-Control", "max-age=60").build();
		}

		@GET
		@Path("controlled")
		@Produces(MediaType.APPLICATION_JSON)
		public Response controlled() {
			// Sets cache control as a CacheControl object, the other form the security headers
			// must extend.
			return Response.ok(plain()).cacheControl(CacheControl.valueOf("max-age=60")).build();
		}

		@GET
		@Path("broken")
		@Produces(MediaType.APPLICATION_JSON)
		public Broken broken() {
			return new Broken();
		}
	}

	private static HttpServer server;
	private static String base;
	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	@BeforeAll
	static void start() {
		ResourceConfig app = new ResourceConfig(ShopResource.class).register(JSONReader.class).register(JSONWriter.class).register(XMLReader.class)
				.register(XMLWriter.class).register(GzipWriterInterceptor.class).register(SecurityHeaders.class).register(WriterExceptionInterceptor.class);
		// Port 0 lets the OS choose a port; base is built from the port actually bound.
		server = JdkHttpServerFactory.createHttpServer(URI.create("http://localhost:0/"), app);
		base = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@AfterAll
	static void stop() {
		// A delay of 0 stops the server without waiting for open exchanges.
		server.stop(0);
	}

	private static HttpResponse<byte[]> send(HttpRequest.Builder request) throws Exception {
		return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	private static HttpRequest.Builder get(String path) {
		return HttpRequest.newBuilder(URI.create(base + path));
	}

	private static HttpRequest.Builder post(String path, String contentType, byte[] body) {
		return HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", contentType).POST(HttpRequest.BodyPublishers.ofByteArray(body));
	}

	@Test
	void jsonBodiesInTheirCharsetAndOutAsIso() throws Exception {
		// The request declares ISO-8859-1 and its umlauts are encoded that way. The response comes
		// back as UTF-8, so the request charset was honoured when reading.
		HttpResponse<byte[]> r = send(post("order", "application/json; charset=ISO-8859-1", "{\"note\":\"Grüße\"}".getBytes(StandardCharsets.ISO_8859_1)));
		assertEquals(200, r.statusCode());
		assertEquals("application/json;charset=UTF-8", r.headers().firstValue("Content-Type").get());
		assertEquals("{\"note\":\"Grüße!\",\"created\":\"2024-03-05T09:15:30Z\",\"due\":\"2024-04-01\"}", new String(r.body(), StandardCharsets.UTF_8));

		// Truncated JSON gives an error status, while an empty object is accepted.
		assertTrue(send(post("order", "application/json", "{\"note\":".getBytes())).statusCode() >= 400);
		assertEquals(200, send(post("order", "application/json", "{}".getBytes())).statusCode());
		// read with the parameter's generic type
		r = send(post("items", "application/json", "[{\"name\":\"pen\",\"count\":1},{\"name\":\"ink\",\"count\":2}]".getBytes()));
		assertEquals("{\"note\":\"ink2\"}", new String(r.body(), StandardCharsets.UTF_8));
	}

	@Test
	void xmlBodiesGoInAndOutTwice() throws Exception {
		// Runs twice so the XML reader and writer are shown to work on repeated requests; each
		// count i comes back as i + 1.
		for (int i = 1; i <= 2; i++) {
			HttpResponse<byte[]> r = send(post("item", "application/xml", ("<item><name>pen</name><count>" + i + "</count></item>").getBytes()));
			assertEquals(200, r.statusCode());
			String xml = new String(r.body(), StandardCharsets.UTF_8);
			// endsWith leaves room for anything written before the element, such as an XML
			// declaration.
			assertTrue(xml.endsWith("<item><name>pen</name><count>" + (i + 1) + "</count></item>"), xml);
		}
	}

	@Test
	void compressableAnswersAreGzippedOnlyWhenAsked() throws Exception {
		// A gzip body needs both the annotation and a gzip Accept-Encoding; the two requests that
		// follow each lack one of them.
		HttpResponse<byte[]> zipped = send(get("big").header("Accept-Encoding", "gzip"));
		assertEquals("gzip", zipped.headers().firstValue("Content-Encoding").get());
		String json = new String(new GZIPInputStream(new ByteArrayInputStream(zipped.body())).readAllBytes(), StandardCharsets.UTF_8);
		assertEquals("{\"note\":\"" + "x".repeat(5000) + "\"}", json);
		assertTrue(zipped.body().length < 1000);

		HttpResponse<byte[]> plain = send(get("big"));
		assertFalse(plain.headers().firstValue("Content-Encoding").isPresent());
		assertEquals(json, new String(plain.body(), StandardCharsets.UTF_8));

		HttpResponse<byte[]> unmarked = send(get("plain").header("Accept-Encoding", "gzip"));
		assertFalse(unmarked.headers().firstValue("Content-Encoding").isPresent());
		assertEquals(json, new String(unmarked.body(), StandardCharsets.UTF_8));
	}

	@Test
	void securityHeadersAreSetOrExtended() throws Exception {
		HttpResponse<byte[]> r = send(get("plain"));
		assertEquals("SAMEORIGIN", r.headers().firstValue("X-Frame-Options").get());
		assertEquals("nosniff", r.headers().firstValue("X-Content-Type-Options").get());
		assertEquals("no-cache, no-store, must-revalidate", r.headers().firstValue("Cache-Control").get());
		assertEquals("no-cache", r.headers().firstValue("Pragma").get());
		assertTrue(r.headers().firstValue("Content-Security-Policy").get().startsWith("default-src 'self';"));

		// A resource's own max-age is kept, and no-cache="Set-Cookie" is appended after a comma.
		assertEquals("max-age=60, no-cache=\"Set-Cookie\"", send(get("cached")).headers().firstValue("Cache-Control").get());
		// a CacheControl object set by the resource is extended as its header text
		r = send(get("controlled"));
		assertEquals("max-age=60, no-cache=\"Set-Cookie\"", r.headers().firstValue("Cache-Control").get());
		assertTrue(r.headers().firstValue("Content-Security-Policy").isPresent());
		// Extending the headers must leave the body the same as for "plain".
		assertEquals(new String(send(get("plain")).body(), StandardCharsets.UTF_8), new String(r.body(), StandardCharsets.UTF_8));
	}

	@Test
	void writeFailuresAreSwallowed() throws Exception {
		// A failed write still answers 200, with an empty body. The next request shows the server
		// keeps serving.
		HttpResponse<byte[]> r = send(get("broken"));
		assertEquals(200, r.statusCode());
		assertEquals(0, r.body().length);
		assertEquals(200, send(get("plain")).statusCode());
	}
}
