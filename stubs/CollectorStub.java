/*
 * Stand-in for the collector server, which is another program and can't be had here.
 * It takes the form-encoded POST that Appedo_CI.triggerEvent sends, on any path, prints one
 * line per event with every field it received, and answers 200.
 * Start it from the project root: java stubs/CollectorStub.java
 */
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.function.Consumer;

public class CollectorStub
{
	public static void main(String[] args) throws Exception
	{
		// Listens on the port of the collector URL in the settings file.
		Properties props = new Properties();
		try (InputStream in = new FileInputStream("src/main/resources/appedo_config.properties"))
		{
			props.load(in);
		}
		int port = URI.create(props.getProperty("APPEDO_COLLECTOR_URL")).getPort();
		start(port, event -> System.out.println("event: " + event));
		System.out.println("collector stub listening on port " + port);
	}

	/**
	 * Starts the collector on the port; each event's fields, decoded and in the order received,
	 * are handed to onEvent before the answer is sent.
	 */
	public static HttpServer start(int port, Consumer<Map<String, String>> onEvent) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange ->
		{
			Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
			String body = scanner.hasNext() ? scanner.next() : "";
			Map<String, String> event = new LinkedHashMap<String, String>();
			for (String pair : body.split("&"))
			{
				if (pair.isEmpty())
					continue;
				// A null value is sent as the name alone.
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				event.put(name, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			onEvent.accept(event);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		return server;
	}
}
