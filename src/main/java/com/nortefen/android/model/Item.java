/*
 * Holds one entry's title, image and link URLs, count, type and description, all set together by
 * the constructor.
 */
package com.nortefen.android.model;

/**
 * An entry of a detail or embed view.
 */
public class Item {
	public String title;
	public String image_url;
	public String url;
	public int count;
	public String type;
	public String description;

	public Item(String title, String image_url, String url, int count, String type, String description) {
		this.title = title;
		this.image_url = image_url;
		this.url = url;
		this.count = count;
		this.type = type;
		this.description = description;
	}
}
