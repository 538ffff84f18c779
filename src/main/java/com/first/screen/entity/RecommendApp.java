package com.first.screen.entity;

/**
 * A recommended app as one item of the recommend grid shows it: its name and its icon's URL.
 */
public class RecommendApp {

	/**
	 * Both fields are fixed once constructed; there are no setters.
	 */
	private String name;
	private String iconUrl;

	public RecommendApp(String name, String iconUrl) {
		this.name = name;
		this.iconUrl = iconUrl;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
