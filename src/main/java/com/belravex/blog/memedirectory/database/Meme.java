/*
 * Plain data holder for one stored meme: an int id plus name, image URL and parsing URL strings,
 * accessed through getters and setters. The database helper's addMeme ignores the id, so the
 * three-argument constructor, which leaves id at 0, is enough for inserts.
 */
package com.belravex.blog.memedirectory.database;

public class Meme {
	
	//private variables
	
	int id;
	/**
	 * The id matches the table's INTEGER PRIMARY KEY, and getMeme, updateMeme and deleteMeme
	 * select rows by it.
	 */
	String name;
	String imageUrl;
	String parsingUrl;
	
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	// Empty constructor

	public Meme() {

	}
	// constructor
	public Meme(int id, String name, String imageUrl, String parsingUrl) {
		this.id = id;
		this.name = name;
		this.imageUrl = imageUrl;
		this.parsingUrl = parsingUrl;
	}
	 
	// constructor
	public Meme(String name, String imageUrl, String parsingUrl) {
		this.name = name;
		this.imageUrl = imageUrl;
		this.parsingUrl = parsingUrl;
	}
	// getting name
	public String getName() {
		return this.name;
	}
	 
	// setting name
	public void setName(String name) {
		this.name = name;
	}
	public String getParsingUrl() {
		return parsingUrl;
	}

	public void setParsingUrl(String parsingUrl) {
		this.parsingUrl = parsingUrl;
	}

	public int getId() {
		return this.id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
}
