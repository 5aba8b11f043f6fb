/*
 * Pairs a page with its view and position for the host's page list. destroy tears down the page
 * unless a one-time keep flag is set.
 */
package com.ellaza.android.model;

import android.view.View;

public class PageObject {
	private View view;

	private BasePage page;
	
	private int position;
	
	/**
	 * Not set by the constructor, so it is 0 until setIndex is called.
	 */
	private int index;
	
	private boolean notDestroy;
	
	public PageObject(int position, View view, BasePage page) {
		this.position = position;
		this.view = view;
		this.page = page;
	}

	public View getView() {
		return view;
	}

	public BasePage getPage() {
		return page;
	}
	
	public int getPosition() {
		return position;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setNotDestroy(boolean not) {
		notDestroy = not;
	}
	
	/**
	 * notDestroy protects only one call: the first destroy clears the flag, and a second destroy
	 * calls onDestroy and drops the view and page.
	 */
	public void destroy() {
		if (notDestroy) {
			notDestroy = false;
		} else {
			page.onDestroy();
			view = null;
			page =  null;
		}
	}
	
}
