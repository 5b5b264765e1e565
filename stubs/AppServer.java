/*
 * Stand-in for the app platform's server (api.example and download.example), not the real one.
 * Started in-process by the tests and by AppRun; it speaks HTTPS with a certificate for both hosts that
 * it makes with keytool and has the JVM trust, and points the JVM's HTTPS proxy at a tunnel to itself,
 * so the hosts in the code stay as they are.
 * GET /Default.aspx?type=app&id=N answers {"Table":[record]} from apps/N.json, with isTimeOut always
 * "1": the stand-in never confirms the app's service. Any other GET serves the file under stubs/,
 * and X.zip, where folder X exists, is that folder zipped on the fly.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class AppServer {
	static final Path ROOT = Paths.get("stubs");

	public static void start() throws Exception {
		if (System.getProperty("https.proxyHost") != null) {
			return;
		}
		File store = Files.createTempDirectory("stub").resolve("stub.p12").toFile();
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "stub", "-keyalg", "EC",
				"-dname", "CN=api.example", "-ext", "SAN=dns:api.example,dns:download.example", "-keystore", store.toString(),
				"-storepass", "stubpass").start().waitFor();
		KeyStore keys = KeyStore.getInstance(store, "stubpass".toCharArray());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "stubpass".toCharArray());
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		SSLContext.setDefault(ssl);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", AppServer::handle);
		server.start();
		ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		run(() -> {
			while (true) {
				tunnel(proxy.accept(), new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort()));
			}
		});
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
	}

	interface Job {
		void run() throws Exception;
	}

	static void run(Job job) {
		Thread thread = new Thread(() -> {
			try {
				job.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/** Answers the client's CONNECT, then passes bytes both ways between it and the server. */
	static void tunnel(Socket client, Socket server) throws IOException {
		InputStream in = client.getInputStream();
		for (int last = 0, c = in.read(); c >= 0 && !(last == '\n' && c == '\r'); last = c, c = in.read()) {
		}
		in.read();
		client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		run(() -> in.transferTo(server.getOutputStream()));
		run(() -> server.getInputStream().transferTo(client.getOutputStream()));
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
