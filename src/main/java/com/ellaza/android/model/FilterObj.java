/*
 * Carries the arguments that travel with page navigation in ActivityInterface: a flag, an action,
 * a position, a list of objects, a string key and a tag. Pages receive it through setFilterObj.
 */
package com.ellaza.android.model;

import java.util.ArrayList;

public class FilterObj {

	private int flag;
	
	private int action;
	
	private int position;

	/**
	 * Stays null until setObjs is called, so getObjs can return null.
	 */
	private ArrayList<Object> objs;
	
	private String key;
	private Object tag;
	
	
	public FilterObj(int flag) {
		this.flag = flag;
	}
	
	public FilterObj() {
		
	}
	public String getKey(){
		return key;
	}
	public void setKey(String key){
		this.key = key;
	}
	
	public void setAction(int action) {
		this.action = action;
	}
	
	public int getAction() {
		return action;
	}
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public ArrayList<Object> getObjs() {
		return objs;
	}

	public void setObjs(ArrayList<Object> objs) {
		this.objs = objs;
	}

	/**
	 * setFlag and setTag return this so calls can be chained, as in new
	 * FilterObj().setFlag(1).setTag(x).
	 */
	public FilterObj setFlag(int flag) {
		this.flag = flag;
		return this;
	}
	
	public int getFlag() {
		return flag;
	}

	public FilterObj setTag(Object tag) {
		this.tag = tag;
		return this;
	}
	
	public Object getTag() {
		return tag;
	}

	/**
	 * Empty, so calling it releases nothing.
	 */
	public void destroy() {
	}

}
