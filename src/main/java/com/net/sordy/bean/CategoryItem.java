/*
 * Serializable, so a category can be passed in an Intent extra. Only its id can be read.
 */
package com.net.sordy.bean;

import java.io.Serializable;

/**
 * 分类菜单项(由Intent的"category_menu"传入)
 */
public class CategoryItem implements Serializable {

	private int id;// 分类id

	public int getId() {
		return id;
	}
}
