/*
 * Builds directory paths for images, thumbnails and favourites under the external storage root.
 * The "destino_imagenes" preference picks the location: "sdinterna" (also the default) uses the
 * root, and any other value tries an "external_sd" subfolder. The folder names live in static
 * fields that getPathImages and getPathFavImages fill in from the app name. getPathThumbnails
 * reads folder_t without setting it, so one of those two must have run first in the process.
 */
package com.belravex.blog.memedirectory.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.belravex.blog.memedirectory.R;

import java.io.File;

public class ResourcesMemes {
	public static String COMPANY="/com.belravex/";
	private static Context mContext;
	private static String folder;
	private static String folder_t;
	private static String folder_fav;
	
	private static String getInternalPathImages(){
		return Environment.getExternalStorageDirectory().toString()+folder;
	}
	
	private static String getExternalPathImages(){
		// mkdirs creates the "external_sd" branch if it can. If the directory still does not exist
		// afterwards, the matching internal path is returned instead.
		String ruta = Environment.getExternalStorageDirectory().toString()+"/external_sd"+folder;
		File mediaStorageDir = new File(ruta);
		mediaStorageDir.mkdirs();
		if (!mediaStorageDir.exists())
			ruta = getInternalPathImages();
		
		return ruta;
	}
	
	private static String getInternalFavPathImages(){
		// Unlike the internal image and thumbnail paths, this one also creates its directory.
		String ruta = Environment.getExternalStorageDirectory().toString()+folder_fav;
		File mediaStorageDir = new File(ruta);
		mediaStorageDir.mkdirs();
		
		return ruta;
	}
	
	private static String getExternalFavPathImages(){
		String ruta = Environment.getExternalStorageDirectory().toString()+"/external_sd"+folder_fav;
		File mediaStorageDir = new File(ruta);
		mediaStorageDir.mkdirs();
		if (!mediaStorageDir.exists())
			ruta = getInternalFavPathImages();
		
		return ruta;
	}
	
	private static String getInternalPathThumbnails(){
		return Environment.getExternalStorageDirectory().toString()+folder_t;
	}
	
	private static String getExternalPathThumbnails(){
		String ruta = Environment.getExternalStorageDirectory().toString()+"/external_sd"+folder_t;
		File mediaStorageDir = new File(ruta);
		mediaStorageDir.mkdirs();
		if (!mediaStorageDir.exists())
			ruta = getInternalPathThumbnails();
		
		return ruta;
	}


	
	public static String getPathImages(Context c){
		mContext = c;
		String donde = "";
		// With an app name "Name", folder becomes "/com.belravex/Name/" and folder_t becomes
		// "/com.belravex/Name/.thumbnails/". Both end in a slash so that callers can append a file
		// name directly.
		folder=COMPANY+mContext.getString(R.string.app_name)+"/";
		folder_t=COMPANY+mContext.getString(R.string.app_name)+"/.thumbnails/";
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
        String destino = settings.getString("destino_imagenes","sdinterna");
        
        // Only the exact string "sdinterna" selects the internal path.
        if (destino.equals("sdinterna"))
        	donde = getInternalPathImages();
        else
        	donde = getExternalPathImages();
		
		return donde;
	}
	
	public static String getPathThumbnails(Context c){
		mContext = c;
		String donde = "";
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
        String destino = settings.getString("destino_imagenes","sdinterna");
        
        if (destino.equals("sdinterna"))
        	donde = getInternalPathThumbnails();
        else
        	donde = getExternalPathThumbnails();

		return donde;
	}
	
	public static String getPathFavImages(Context c){
		mContext = c;
		String donde = "";
		folder=COMPANY+mContext.getString(R.string.app_name)+"/";
		folder_t=COMPANY+mContext.getString(R.string.app_name)+"/.thumbnails/";
		// The favourites folder sits beside the main one rather than inside it, for example
		// "/com.belravex/Name fav/".
		folder_fav=COMPANY+mContext.getString(R.string.app_name)+" fav/";
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
        String destino = settings.getString("destino_imagenes","sdinterna");
        
        if (destino.equals("sdinterna"))
        	donde = getInternalFavPathImages();
        else
        	donde = getExternalFavPathImages();
		
		return donde;
	}
	
	private static String oculto(Context c){
		boolean oc=PreferenceManager.getDefaultSharedPreferences(c).getBoolean("mostrargaleria", true);
		return oc?".":"";
	}
}
