/*
 * Stand-in for the app's content servers (mobile.pruvodce.example, mobile.download.example,
 * downloads.example), which can't be reached here. It serves the files of a folder laid out by host
 * name and path, e.g. <folder>/mobile.pruvodce.example/opavsko/xml/version_check.xml, with their
 * Content-Length, and answers 404 for a file it does not have. The app keeps its addresses: the
 * JVM's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=<port>) send its requests here.
 *
 * Run: java stubs/server/ContentServer.java <folder> <port>
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public final class ContentServer {

	private final HttpServer server;

	public ContentServer(File folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			// A proxy request names the host in its URI; a direct one only in its Host header.
			String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").split(":")[0];
			File file = new File(new File(folder, host), uri.getPath());
			if (file.isFile()) {
				exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
				try (OutputStream body = exchange.getResponseBody()) {
					Files.copy(file.toPath(), body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ContentServer server = new ContentServer(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("serving " + args[0] + " on 127.0.0.1:" + server.port());
	}
}
