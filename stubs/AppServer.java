/*
 * Stand-in for the app server that the licence and update checks call; the real one cannot
 * be had here. As a licence server it always refuses: validate and activation answer the
 * status "invalid", whatever the key. The update call answers the latest version given at
 * start. Listens on 127.0.0.1 only and prints each request's path and form field names.
 *
 * Start: java stubs/AppServer.java PORT LATEST_VERSION
 */

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * App server stand-in.
 */
public class AppServer {
	
	/**
	 * Start the server.
	 * 
	 * @param args port and latest version
	 */
	public static void main(String[] args) throws IOException {
		
		final String latestVersion = args[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1",
				Integer.parseInt(args[0])), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				
				String path = exchange.getRequestURI().getPath();
				List<String> fields = new ArrayList<String>();
				for (String pair : new String(exchange.getRequestBody().readAllBytes())
						.split("&")) {
					if (pair.contains("=")) {
						fields.add(pair.substring(0, pair.indexOf('=')));
					}
				}
				System.out.println(exchange.getRequestMethod() + " " + path + " "
						+ fields);
				
				String response = path.startsWith("/update/") ? "{\"version\":\""
						+ latestVersion + "\"}" : "{\"status\":\"invalid\"}";
				byte[] answer = ("{\"response\":" + response + "}\n").getBytes();
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		System.out.println("App server stand-in on http://127.0.0.1:" + args[0]);
	}
	
}
