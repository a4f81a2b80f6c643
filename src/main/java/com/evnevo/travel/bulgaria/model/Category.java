package com.evnevo.travel.bulgaria.model;

import java.util.List;

/**
 * A place category with its sub categories.
 */
public final class Category {

	private int id;
	private String name;
	/** The id of the parent category, as the service sends it. */
	private int parentId;
	/** The sub categories; null when there are none. */
	private List items;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setItems(List items) {
		this.items = items;
	}
}
