// Stand-in for the meme site and the store page, for runs and tests here (see the class comment).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the meme site (www.quickmeme.com, images on i.qkme.me) and the store page
 * (play.google.com), for runs and tests here. It is the JVM's HTTP and HTTPS proxy: plain
 * requests come with absolute URLs and are routed by path (host ignored); CONNECT is answered
 * and the request inside is served over TLS.
 *
 * System properties: standin.port (127.0.0.1 port), standin.dir (folder with catalogue.txt and
 * store.txt), standin.keystore and standin.storepass (PKCS12 keystore for play.google.com).
 *
 * Pages, N from 1, 4 posts a page, empty past the end: latest/N, popular/{2days,week,month,alltime}/N,
 * random/N, memes/submissions/N, <slug>/popular/N, /<post id>.png and /cat-<slug>.png,
 * /store/apps/details?id=<package>. Anything else is a 404.
 */
public class StandInSite {

	static final int PAGE = 4;
	static final String SITE = "http://www.quickmeme.com/";
	static final String IMAGES = "http://i.qkme.me/";

	static class Post {
		String id, caption, slug;
		int age, votes;
	}

	private static boolean started;
	private static final Map<String, String> categories = new HashMap<>(); // slug -> name
	private static final List<String> slugs = new ArrayList<>();
	private static final List<Post> posts = new ArrayList<>();
	private static final Map<String, String> store = new HashMap<>();
	private static SSLContext tls;

	public static synchronized void ensureStarted() {
		if (started)
			return;
		try {
			load(Paths.get(System.getProperty("standin.dir", "stubs/site")));
			String keystore = System.getProperty("standin.keystore");
			if (keystore != null) {
				char[] pass = System.getProperty("standin.storepass", "").toCharArray();
				KeyStore ks = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(keystore)) {
					ks.load(in, pass);
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, pass);
				tls = SSLContext.getInstance("TLS");
				tls.init(kmf.getKeyManagers(), null, null);
			}
			ServerSocket server = new ServerSocket();
			try {
				server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"),
						Integer.parseInt(System.getProperty("standin.port"))));
			} catch (BindException e) {
				// Already running: started earlier in this JVM by another class loader.
				server.close();
				started = true;
				return;
			}
			Thread accept = new Thread(() -> {
				while (true) {
					try {
						Socket s = server.accept();
						Thread t = new Thread(() -> handle(s), "standin-conn");
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						return;
					}
				}
			}, "standin-site");
			accept.setDaemon(true);
			accept.start();
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in site can't start", e);
		}
	}

	private static void load(Path dir) throws IOException {
		for (String line : Files.readAllLines(dir.resolve("catalogue.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s*\\|\\s*");
			if (f[0].equals("category")) {
				slugs.add(f[1]);
				categories.put(f[1], f[2]);
			} else if (f[0].equals("post")) {
				Post p = new Post();
				p.id = f[1];
				p.caption = f[2];
				p.slug = f[3];
				p.age = Integer.parseInt(f[4]);
				p.votes = Integer.parseInt(f[5]);
				posts.add(p);
			}
		}
		for (String line : Files.readAllLines(dir.resolve("store.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 2 && !f[0].startsWith("#"))
				store.put(f[0], f[1]);
		}
	}

	private static void handle(Socket s) {
		try (Socket sock = s) {
			String target = readRequest(s.getInputStream());
			if (target.startsWith("CONNECT ")) {
				OutputStream out = s.getOutputStream();
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, "127.0.0.1", s.getPort(), false);
				ssl.setUseClientMode(false);
				try (SSLSocket t = ssl) {
					answer(t.getOutputStream(), readRequest(t.getInputStream()));
				}
			} else {
				answer(s.getOutputStream(), target);
			}
		} catch (Exception e) {
			// Connection dropped: nothing to answer.
		}
	}

	/** Reads the request head and returns "CONNECT host:port" or the GET target. */
	private static String readRequest(InputStream in) throws IOException {
		String first = null;
		StringBuilder line = new StringBuilder();
		while (true) {
			int c = in.read(); // byte by byte: nothing past the head is consumed
			if (c == -1)
				throw new EOFException();
			if (c != '\n') {
				if (c != '\r')
					line.append((char) c);
				continue;
			}
			if (line.length() == 0)
				break;
			if (first == null)
				first = line.toString();
			line.setLength(0);
		}
		String[] req = first.split(" ");
		return req[0].equals("CONNECT") ? "CONNECT " + req[1] : req[1];
	}

	private static void answer(OutputStream out, String target) throws IOException {
		int i = target.indexOf("://");
		if (i >= 0) {
			int j = target.indexOf('/', i + 3);
			target = j < 0 ? "/" : target.substring(j);
		}
		String query = "";
		int q = target.indexOf('?');
		if (q >= 0) {
			query = target.substring(q + 1);
			target = target.substring(0, q);
		}
		String type = "text/html; charset=utf-8";
		byte[] body = null;
		if (target.equals("/store/apps/details") && query.startsWith("id=")) {
			String version = store.get(query.substring(3));
			if (version != null)
				body = storePage(query.substring(3), version);
		} else if (target.endsWith(".png")) {
			String id = target.substring(1, target.length() - 4);
			if (image(id)) {
				body = png(id);
				type = "image/png";
			}
		} else if (target.matches("/.+/[1-9][0-9]{0,5}")) {
			int k = target.lastIndexOf('/');
			body = page(target.substring(1, k), Integer.parseInt(target.substring(k + 1)));
		}
		String status = "200 OK";
		if (body == null) {
			status = "404 Not Found";
			body = html("Not Found", "<h1>404 Not Found</h1>");
		}
		String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
	}

	private static boolean image(String id) {
		if (id.startsWith("cat-"))
			return categories.containsKey(id.substring(4));
		for (Post p : posts)
			if (p.id.equals(id))
				return true;
		return false;
	}

	/** A list page, or null for an unknown list. */
	private static byte[] page(String list, int n) {
		int from = (n - 1) * PAGE;
		StringBuilder sb = new StringBuilder();
		if (list.equals("memes/submissions")) {
			for (int i = from; i < slugs.size() && i < from + PAGE; i++) {
				String slug = slugs.get(i);
				sb.append("<div class=\"meme\"><a href=\"").append(SITE).append(slug).append("/\"><img src=\"")
						.append(IMAGES).append("cat-").append(slug).append(".png\" alt=\"\"/>")
						.append(esc(categories.get(slug))).append("</a></div>\n");
			}
			return html("Memes - page " + n, sb.toString());
		}
		List<Post> l = new ArrayList<>(posts);
		Comparator<Post> byVotes = (a, b) -> b.votes - a.votes;
		switch (list) {
		case "latest":
			l.sort((a, b) -> a.age - b.age);
			break;
		case "popular/2days":
			l.removeIf(p -> p.age >= 48);
			l.sort(byVotes);
			break;
		case "popular/week":
			l.removeIf(p -> p.age >= 7 * 24);
			l.sort(byVotes);
			break;
		case "popular/month":
			l.removeIf(p -> p.age >= 30 * 24);
			l.sort(byVotes);
			break;
		case "popular/alltime":
			l.sort(byVotes);
			break;
		case "random":
			// The fixed seed gives the same order on every request, so this random list repeats
			// from visit to visit.
			Collections.shuffle(l, new Random(7));
			break;
		default:
			String slug = list.substring(0, Math.max(0, list.length() - "/popular".length()));
			if (!list.equals(slug + "/popular") || !categories.containsKey(slug))
				return null;
			l.removeIf(p -> !p.slug.equals(slug));
			l.sort(byVotes);
		}
		for (int i = from; i < l.size() && i < from + PAGE; i++) {
			Post p = l.get(i);
			sb.append("<div class=\"post\" id=\"post-").append(p.id).append("\">\n <img class=\"post-image\" src=\"")
					.append(IMAGES).append(p.id).append(".png\" alt=\"").append(esc(p.caption)).append("\"/>\n")
					.append(" <p class=\"caption\">").append(esc(p.caption)).append("</p>\n")
					.append(" <p class=\"info\"><a href=\"").append(SITE).append(p.slug).append("/\">")
					.append(esc(categories.get(p.slug))).append("</a> - <span class=\"votes\">").append(p.votes)
					.append("</span> votes</p>\n</div>\n");
		}
		return html("quickmeme - " + list + " - page " + n, sb.toString());
	}

	private static byte[] storePage(String pkg, String version) {
		// Only a small metadata block with the current version is served, not a full store page.
		return html(pkg + " - Apps on Google Play", "<div class=\"details-section metadata\"><dl>\n"
				+ "<dt>Updated</dt><dd itemprop=\"datePublished\">June 1, 2013</dd>\n"
				+ "<dt>Current Version</dt><dd itemprop=\"softwareVersion\">" + esc(version) + "</dd>\n"
				+ "</dl></div>");
	}

	private static byte[] html(String title, String body) {
		return ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"/><title>" + esc(title) + "</title></head>\n<body>\n"
				+ body + "</body></html>\n").getBytes(StandardCharsets.UTF_8);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A 16x16 PNG of one colour taken from the id. */
	private static byte[] png(String id) throws IOException {
		// Every image, for a post or a category, is a plain 16x16 block of one colour rather than
		// an actual picture.
		int c = id.hashCode() * 0x9E3779B1;
		byte[] raw = new byte[16 * 49];
		for (int i = 0; i < raw.length; i++) {
			int x = i % 49; // byte 0 of each row is the filter (none)
			raw[i] = x == 0 ? 0 : (byte) (c >> (8 * (3 - (x - 1) % 3)));
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", new byte[] { 0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0 }); // 8-bit RGB
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		DataOutputStream out = new DataOutputStream(png);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
