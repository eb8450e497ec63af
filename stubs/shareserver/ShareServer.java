/*
 * Stand-in for the share server that ShareActivity posts to (the real one can't be had here).
 * POST /share takes the URL-encoded form: painting and sketch (Base64 of PNG bytes), authorName,
 * description and versionName. It stores the pictures as N-painting.png and N-sketch.png and the
 * text fields as N.txt in its folder, and answers {"status":1}; {"status":0} when a picture is
 * missing or is not a PNG.
 * Run: java stubs/shareserver/ShareServer.java [port, default 80] [folder, default shared]
 */
package shareserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ShareServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		File folder = new File(args.length > 1 ? args[1] : "shared");
		start(port, folder);
		System.out.println("share server on port " + port + ", storing in " + folder.getAbsolutePath());
	}

	public static HttpServer start(int port, final File folder) throws IOException {
		folder.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/share", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				byte[] answer = ("{\"status\":" + share(parseForm(body), folder) + "}")
						.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		return server;
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static synchronized int share(Map<String, String> form, File folder) throws IOException {
		byte[] painting = decodePng(form.get("painting"));
		byte[] sketch = decodePng(form.get("sketch"));
		if (painting == null || sketch == null) {
			return 0;
		}
		int n = 1;
		while (new File(folder, n + ".txt").exists()) {
			n++;
		}
		Files.write(new File(folder, n + "-painting.png").toPath(), painting);
		Files.write(new File(folder, n + "-sketch.png").toPath(), sketch);
		String text = "authorName: " + form.get("authorName") + "\ndescription: " + form.get("description")
				+ "\nversionName: " + form.get("versionName") + "\n";
		Files.write(new File(folder, n + ".txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
		System.out.println("shared " + n + " by " + form.get("authorName"));
		return 1;
	}

	// the PNG bytes, or null when the field is missing or holds no PNG picture
	private static byte[] decodePng(String base64) {
		if (base64 == null) {
			return null;
		}
		try {
			byte[] bytes = Base64.getMimeDecoder().decode(base64);
			boolean png = bytes.length > 8 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
			return png && ImageIO.read(new ByteArrayInputStream(bytes)) != null ? bytes : null;
		} catch (IllegalArgumentException | IOException e) {
			return null;
		}
	}
}
