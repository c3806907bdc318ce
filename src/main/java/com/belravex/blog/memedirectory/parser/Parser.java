package com.belravex.blog.memedirectory.parser;

import android.util.Log;

import com.belravex.blog.memedirectory.database.Meme;
import com.belravex.blog.memedirectory.vistas.Vineta;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the meme site's pages and picks out their posts (div.post with an img.post-image) and
 * their meme categories (div.meme holding a link with an img and the name).
 */
public class Parser {

	private static final String TAG = "Parser";
	private static Parser parser;

	public static synchronized Parser getParser() {
		if (parser == null)
			parser = new Parser();
		return parser;
	}

	/**
	 * The page's text, read as UTF-8. A 404 or any other failure throws.
	 */
	public static String getHtml(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			Reader in = new InputStreamReader(con.getInputStream(), "UTF-8");
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				sb.append(buf, 0, n);
			in.close();
			return sb.toString();
		} finally {
			con.disconnect();
		}
	}

	/**
	 * The posts of one list page, caption from the image's alt. Past the last page the list is
	 * empty; null when the page can't be read.
	 */
	public List<Vineta> getImages(String url) {
		try {
			TagNode root = new HtmlCleaner().clean(getHtml(url));
			List<Vineta> lv = new ArrayList<Vineta>();
			for (TagNode post : root.getElementsByAttValue("class", "post", true, false)) {
				TagNode img = post.findElementByAttValue("class", "post-image", true, false);
				if (img == null)
					continue;
				Vineta v = new Vineta();
				v.setNombre(img.getAttributeByName("alt"));
				v.setImgUrl(new URL(new URL(url), img.getAttributeByName("src")).toString());
				lv.add(v);
			}
			return lv;
		} catch (IOException e) {
			Log.w(TAG, "can't read " + url, e);
			return null;
		}
	}

	/**
	 * The meme categories of a memes/submissions page. The category url loses its trailing slash,
	 * as callers append "/popular/N". Empty when the page can't be read.
	 */
	public List<Meme> getMemes(String url) {
		List<Meme> lm = new ArrayList<Meme>();
		try {
			TagNode root = new HtmlCleaner().clean(getHtml(url));
			for (TagNode meme : root.getElementsByAttValue("class", "meme", true, false)) {
				TagNode a = meme.findElementByName("a", true);
				TagNode img = meme.findElementByName("img", true);
				if (a == null || img == null)
					continue;
				String link = new URL(new URL(url), a.getAttributeByName("href")).toString();
				if (link.endsWith("/"))
					link = link.substring(0, link.length() - 1);
				String imagen = new URL(new URL(url), img.getAttributeByName("src")).toString();
				lm.add(new Meme(a.getText().toString().trim(), imagen, link));
			}
		} catch (IOException e) {
			Log.w(TAG, "can't read " + url, e);
		}
		return lm;
	}
}
