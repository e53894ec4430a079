package com.norvino.network.json;

import com.google.gson.annotations.Expose;

/**
 * Gson model for a store or content category. pid is the parent category's id, 0 for a top-level one.
 * Two categories are equal when their ids are.
 */
public class Category {

	@Expose
	private int categoryId;
	@Expose
	private int pid;
	@Expose
	private String name;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getPid() {
		return pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int hashCode() {
		return categoryId;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Category && ((Category) obj).categoryId == categoryId;
	}

}
