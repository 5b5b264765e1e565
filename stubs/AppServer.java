/*
 * Stand-in for the app platform's server (api.example and download.example), not the real one.
 * Started in-process by the tests and by AppRun; it points the JVM's HTTP proxy at itself, so the
 * hosts in the code stay as they are and each request arrives here with its whole URL.
 * GET /Default.aspx?type=app&id=N answers {"Table":[record]} from apps/N.json, with isTimeOut always
 * "1": the stand-in never confirms the app's service. Any other GET serves the file under stubs/,
 * and X.zip, where folder X exists, is that folder zipped on the fly.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class AppServer {
	static final Path ROOT = Paths.get("stubs");

	public static void start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", AppServer::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	static void handle(HttpExchange exchange) throws IOException {
		byte[] body = null;
		try {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getQuery();
			Path file = ROOT.resolve(path.substring(1));
			Path folder = Paths.get(file.toString().replaceAll("\\.zip$", ""));
			if (path.equals("/Default.aspx") && query != null && query.startsWith("type=app&id=")) {
				Path app = ROOT.resolve("apps/" + query.substring(12) + ".json");
				if (Files.isRegularFile(app)) {
					JSONObject record = new JSONObject(Files.readString(app)).put("isTimeOut", "1");
					body = ("{\"Table\":[" + record + "]}").getBytes(StandardCharsets.UTF_8);
				}
			} else if (path.endsWith(".zip") && Files.isDirectory(folder)) {
				body = zip(folder);
			} else if (Files.isRegularFile(file)) {
				body = Files.readAllBytes(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	static byte[] zip(Path dir) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(dir)) {
			List<Path> files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
			for (Path f : files) {
				zip.putNextEntry(new ZipEntry(dir.relativize(f).toString().replace(File.separatorChar, '/')));
				zip.write(Files.readAllBytes(f));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}
}
