/*
 * Pairs a category id with its title. When unset, the id is 0 and the title null.
 */
package com.net.sordy.bean;

/**
 * 分类标题
 */
public class TitleInfo {

	private int id;// 分类id
	private String title;// 分类名

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
