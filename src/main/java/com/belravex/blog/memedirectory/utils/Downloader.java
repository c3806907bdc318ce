/*
 * Downloads images from URLs into the images folder given by ResourcesMemes and writes a square
 * thumbnail of each into the thumbnails folder. downloadFiles and downloadFile take the local name
 * from the URL's last path segment and pass it to DownloadFromUrl. DownloadFromUrl skips the fetch
 * when both files exist; otherwise it saves the image and calls createThumbnailFrom. PNG quality
 * comes from the calidad_vinetas and calidad_thumbs preferences.
 */
package com.belravex.blog.memedirectory.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {
	
	
	/**
	 * Sums the byte counts over all URLs; a URL that fails is printed and skipped, so the total
	 * covers only the successful ones. The name is the text after the last slash, e.g.
	 * .../img/a.png gives a.png, used unchanged.
	 */
	public static long downloadFiles(Context c, URL []url) {
		int dBytes = 0;
		for (URL u:url){
			try {
				String[] aux = u.toString().split("/");

				String fileName = aux[aux.length-1];
				dBytes = (int)(dBytes + Downloader.DownloadFromUrl(c, u, fileName));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return dBytes;
	}
	
	/**
	 * Unlike downloadFiles, drops the first three characters of the name through newFileName and
	 * lets failures reach the caller.
	 */
	public static long downloadFile(Context c, URL  url) throws Exception {

		String[] aux = url.toString().split("/");

		String fileName = aux[aux.length-1];
		fileName = Downloader.newFileName(fileName);
		return Downloader.DownloadFromUrl(c, url, fileName);
	}
	
	
	/**
	 * Downloads a file into the images folder and creates its thumbnail,
	 * unless both already exist.
	 * @param c
	 * @param fileUrl URL of the file to be DownLoaded.
	 * @param fileName Local name to save the downloaded file.
	 * @return number of bytes read after decoding, or 0 when both files already exist. An I/O
	 * error is thrown.
	 * @throws Exception
	 */
	private static long DownloadFromUrl(Context c, URL  fileUrl, String fileName) throws Exception {

		Log.i("URL", fileUrl.toString());
		try {
			
			File f = new File(ResourcesMemes.getPathImages(c));
			f.mkdirs();
			f = new File(ResourcesMemes.getPathThumbnails(c));
			f.mkdirs();

			f = new File(ResourcesMemes.getPathImages(c)+fileName);
			File f1 = new File(ResourcesMemes.getPathThumbnails(c)+fileName);
			
		    // Fetches again if either file is missing, rewriting the image as well.
		    if (!f.exists() || !f1.exists()){
				HttpURLConnection conn = (HttpURLConnection) fileUrl
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				// decodeStream reads from the same stream first; the loop below copies whatever it
				// left, and tam counts only those bytes. The PNG is then written into the same
				// file after them.
				Bitmap bmImg = BitmapFactory.decodeStream(is);
	
				FileOutputStream out = new FileOutputStream(ResourcesMemes.getPathImages(c)+fileName);
				byte buffer[] = new byte[1024];
				int dataSize;
				int tam=0;
				
				while ((dataSize = is.read(buffer)) > 0) {
					out.write(buffer, 0, dataSize);
					tam+=dataSize;
				}
	
				is.close();
				bmImg.compress(Bitmap.CompressFormat.PNG, Downloader.getCalidadVinetas(c), out);
				out.flush();
				out.close();
				bmImg.recycle();
				createThumbnailFrom(c, ResourcesMemes.getPathImages(c), fileName);
				return tam;
		    }else{
		    	return 0;
		    }
			
		}catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 *Creates a scaled thumbnail from a file into the thumbnails directory.
	 * @param c
	 * @param path
	 * @param fileName
	 */
	private static void createThumbnailFrom(Context c, String path, String fileName){
		try {
			Bitmap bmp = BitmapFactory.decodeFile(path+fileName);
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			// Uses the shorter side, so the thumbnail is a square cut from the top-left corner.
			int tam = w<h?w:h;
			Resources r = c.getResources();
			float newWidth = 100;
			float newHeight = 100;
			float scaleWidth = newWidth/tam;
			float scaleHeight = newHeight/tam;
			// The scale factor is passed as a dp value, so it is multiplied by the screen density.
			// A 400 × 300 image gives tam 300 and a factor of 100/300; at density 2.0 the scale is
			// about 0.667, so the 300 px square becomes 200 × 200 px, that is 100 dp.
			float px =	TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scaleWidth, r.getDisplayMetrics());
			float py = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scaleHeight, r.getDisplayMetrics());
		// create a matrix for the manipulation
			Matrix matrix = new Matrix();
	
			// resize the bit map
			matrix.postScale(px, py);
	
			// recreate the new Bitmap
			Bitmap resizedbitmap = Bitmap.createBitmap(
					bmp, 0, 0, tam, tam, matrix, false);
			FileOutputStream out = new FileOutputStream(ResourcesMemes.getPathThumbnails(c)+fileName);
			resizedbitmap.compress(Bitmap.CompressFormat.PNG, Downloader.getCalidadThumbs(c), out);
			out.flush();
			out.close();
			bmp.recycle();
			resizedbitmap.recycle();
			
		}catch(Exception e){
			// Any failure, such as decodeFile returning null for an unreadable file, leaves no
			// thumbnail and is only printed.
			e.printStackTrace();
		}
	}
	private static int getCalidadVinetas(Context c){
		
		// Stored as a string preference; a non-numeric value makes parseInt throw.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(c).getString("calidad_vinetas", "75"));
		
	}
	private static int getCalidadThumbs(Context c){
		
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(c).getString("calidad_thumbs", "50"));
		
	}
	private static void showErrorMessage(Context c, String msg){
		Downloader.showToast(c, msg);
	}
	private static void showToast(Context c, String msg) {
		Toast.makeText(c, msg, Toast.LENGTH_SHORT)
				.show();
		
	}
	/**
	 * Drops the first three characters when the name is longer than three: abcmeme.png becomes
	 * meme.png, while abc stays abc.
	 */
	public static String newFileName(String fileName) {
		String newName= fileName;
		if (fileName.length()>3){
			newName=fileName.substring(3);
		}
		return newName;
	}
}
