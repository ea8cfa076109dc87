/*
 * Holds a category with an optional limit and level, both 0 when not given.
 */
package com.lordalin.chinchon.model;

import com.lordalin.chinchon.enums.Category;

public class Rank {
	
	public Category category;
	public int limit;
	public int level;
	
	public Rank(Category category){
		this.category = category;
	}
	
	public Rank(Category category, int limit){
		this.category = category;
		this.limit = limit;
	}
	
	public Rank(Category category, int limit, int level){
		this.category = category;
		this.limit = limit;
		this.level = level;
	}
	
	/**
	 * Prints only the category; limit and level are left out.
	 */
	public String toString(){
		return category.toString();
	}
}
