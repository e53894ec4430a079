/*
 * One text row of a simple list; the no-argument constructor leaves itemText null.
 */
package com.bradeno.list.utils;

/**
 * List row object
 *
 */
public class SimpleItem {

	public String itemText;

	public SimpleItem() {
	}

	public SimpleItem(String item) {
		this.itemText = item;
	}
}
