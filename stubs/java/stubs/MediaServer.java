/*
 * Stand-in for the studio's media server, media.example, which can't be had here. It serves the
 * files under a folder over HTTP on port 80 (stubs/hosts points media.example at this machine):
 * the whole file with Content-Length, a "Range: bytes=a-b" request with 206 and those bytes, a
 * range past the end with 416 and a missing file with 404. It can pace its answers to a set rate,
 * as a slow network would.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts serving as soon as it is built. Each request runs on a pool thread in answer, which maps
 * the request path onto root, works out the byte span from any Range header and passes it to send
 * to stream in paced slices. Call stop to free port 80 and the threads.
 */
public class MediaServer {
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private final File root;
	private final int bytesPerSecond;
	private final HttpServer server;
	private final ExecutorService threads = Executors.newCachedThreadPool();

	/** Serves root at once; bytesPerSecond 0 sends as fast as the connection takes. */
	public MediaServer(File root, int bytesPerSecond) throws IOException {
		this.root = root;
		this.bytesPerSecond = bytesPerSecond;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::answer);
		server.setExecutor(threads);
		server.start();
	}

	public void stop() {
		server.stop(0);
		threads.shutdownNow();
	}

	private void answer(HttpExchange exchange) throws IOException {
		try {
			File file = new File(root, exchange.getRequestURI().getPath());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			long length = file.length();
			long first = 0;
			long last = length - 1;
			int status = 200;
			String range = exchange.getRequestHeaders().getFirst("Range");
			Matcher m = range == null ? null : RANGE.matcher(range.trim());
			if (m != null && m.matches()) {
				first = Long.parseLong(m.group(1));
				if (!m.group(2).isEmpty()) {
					last = Math.min(last, Long.parseLong(m.group(2)));
				}
				if (first >= length || first > last) {
					exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
					exchange.sendResponseHeaders(416, -1);
					return;
				}
				status = 206;
				exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + length);
			}
			long count = last - first + 1;
			exchange.sendResponseHeaders(status, count == 0 ? -1 : count);
			send(file, first, count, exchange.getResponseBody());
		} catch (IOException e) {
			// The client went away before the end, as a size request or a stopped download does.
		} finally {
			exchange.close();
		}
	}

	private void send(File file, long first, long count, OutputStream out) throws IOException {
		// Paced answers go out in tenths of a second's worth.
		byte[] buffer = new byte[bytesPerSecond > 0 ? Math.max(1, bytesPerSecond / 10) : 65536];
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(first);
			while (count > 0) {
				int len = in.read(buffer, 0, (int) Math.min(buffer.length, count));
				if (len < 0) {
					break;
				}
				out.write(buffer, 0, len);
				out.flush();
				count -= len;
				if (bytesPerSecond > 0) {
					Thread.sleep(100);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		out.close();
	}
}
