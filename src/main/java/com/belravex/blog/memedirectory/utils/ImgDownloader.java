package com.belravex.blog.memedirectory.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImgDownloader {

	/**
	 * Saves url as name + its extension (".png" of ".../abc.png") in the favourites images
	 * folder. False on any failure, a 404 included.
	 */
	public static Boolean downloadAndSave(String url, String name, Context c) {
		try {
			String last = url.substring(url.lastIndexOf('/') + 1);
			String ext = last.lastIndexOf('.') >= 0 ? last.substring(last.lastIndexOf('.')) : "";
			save(url, new File(ResourcesMemes.getPathFavImages(c), name + ext));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes what url serves into f; a 404 or any other failure throws.
	 */
	static void save(String url, File f) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream is = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(f);
		byte buffer[] = new byte[4096];
		int dataSize;
		while ((dataSize = is.read(buffer)) > 0)
			out.write(buffer, 0, dataSize);
		out.close();
		is.close();
		conn.disconnect();
	}
}
