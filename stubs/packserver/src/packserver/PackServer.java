/*
 * Stand-in for the studio's and the packs' web sites (www.devstudio.example, www.packs.example),
 * which cannot be reached here. It serves a folder by the request's path, whatever the host:
 * GET answers with the file, HEAD with its Last-Modified, and a missing file gets 404. The app
 * reaches it as an HTTP proxy (http.proxyHost/http.proxyPort), so the hosts it names stay.
 *
 * By hand: java stubs/packserver/src/packserver/PackServer.java stubs/packserver/www 8080
 */
package packserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PackServer {
	private final File mRoot;
	private final HttpServer mServer;

	/**
	 * Starts serving root on 127.0.0.1; port 0 takes a free one.
	 */
	public PackServer(File root, int port) throws IOException {
		mRoot = root;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		// A proxied request carries the whole URL; only its path names the file.
		String path = ex.getRequestURI().getPath();
		File f = new File(mRoot, path);
		boolean inside = f.getCanonicalPath().startsWith(mRoot.getCanonicalPath() + File.separator);
		if (!inside || !f.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		http.setTimeZone(TimeZone.getTimeZone("GMT"));
		ex.getResponseHeaders().set("Last-Modified", http.format(new Date(f.lastModified())));
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(200, -1);
		} else {
			ex.sendResponseHeaders(200, f.length());
			try (OutputStream out = ex.getResponseBody()) {
				Files.copy(f.toPath(), out);
			}
		}
		ex.close();
	}

	public static void main(String[] args) throws IOException {
		PackServer s = new PackServer(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Serving " + args[0] + " on 127.0.0.1:" + s.getPort());
	}
}
