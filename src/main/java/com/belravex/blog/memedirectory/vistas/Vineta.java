/*
 * Holds one meme entry: its name, image URL, tags, rating, local file name and detail URL. Setting
 * the image URL derives the local file name from the URL's last path segment, passed through
 * Downloader.newFileName. The download state is read from disk rather than from the stored flag.
 */
package com.belravex.blog.memedirectory.vistas;

import android.content.Context;

import com.belravex.blog.memedirectory.utils.Downloader;
import com.belravex.blog.memedirectory.utils.ResourcesMemes;

import java.io.File;

public class Vineta {

	private String nombre;
	private String url;
	private String tags;
	private String rating;
	private String fileName;
	private String urlVinetaDetalles;
	private Boolean downloaded = false;

	public Vineta(){
	}

	/**
	 * This constructor stores the URL directly, so fileName stays null until setImgUrl or
	 * setFileName is called.
	 */
	public Vineta(String nombre,String img){
		this.nombre=nombre;
		this.url=img;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getImgUrl() {
		return url;
	}

	public void setImgUrl(String url) {
		this.url = url;
		// For "a/b/c.png" the last element is "c.png". String.split drops trailing empty strings,
		// so "a/b/" gives "b".
		String[] aux = url.split("/");

		setFileName(aux[aux.length-1]);
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public Boolean getDownloaded(Context mContext) {
		// This returns true only when both the image and its thumbnail exist, and the downloaded
		// field is not consulted. getPathImages runs before getPathThumbnails here, which sets the
		// thumbnail folder that the second call needs.
		File imagen = new File(ResourcesMemes.getPathImages(mContext)+fileName);
		File thumbnail = new File(ResourcesMemes.getPathThumbnails(mContext)+fileName);
		if (imagen.exists() && thumbnail.exists())
			return true;

		return false;
	}

	public void setDownloaded(Boolean downloaded) {
		this.downloaded = downloaded;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String name) {
		this.fileName = Downloader.newFileName(name);
	}

	public String getUrlVinetaDetalles() {
		return urlVinetaDetalles;
	}

	public void setUrlVinetaDetalles(String urlVinetaDetalles) {
		this.urlVinetaDetalles = urlVinetaDetalles;
	}
}
