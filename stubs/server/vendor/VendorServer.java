// Stand-in for the vendor's update-config server (www.vendor.example) and licence server
// (www.license-server.example), which can't be had here. It serves app_config from a plain file
// (default stubs/server/app_config, or -Dvendor.config=FILE) and, as licence server, always refuses.

package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VendorServer {

	static final String REFUSAL = "{\"resultMsg\":\"fail\",\"resultCode\":\"401\",\"expiryDate\":\"\"}";
	private static HttpsServer server;

	public static synchronized void start(int port, String keystore, String password) throws Exception {
		char[] pw = password.toCharArray();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(KeyStore.getInstance(new File(keystore), pw), pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/update/smarteye/app_config", ex -> {
			String file = System.getProperty("vendor.config", "stubs/server/app_config");
			reply(ex, "text/plain", Files.readAllBytes(Paths.get(file)));
		});
		server.createContext("/serialkey/serialkey-auth.php", ex -> {
			ex.getRequestBody().readAllBytes();
			reply(ex, "application/json", REFUSAL.getBytes(StandardCharsets.UTF_8));
		});
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// Usage: VendorServer keystore password [port (443)] [configFile]
	public static void main(String[] args) throws Exception {
		if (args.length > 3) System.setProperty("vendor.config", args[3]);
		start(args.length > 2 ? Integer.parseInt(args[2]) : 443, args[0], args[1]);
		System.out.println("VendorServer listening on 127.0.0.1");
	}
}
