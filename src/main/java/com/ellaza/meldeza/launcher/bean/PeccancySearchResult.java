/*
 * Response wrapper whose status is text even though its codes are numbers, so compare it with "0",
 * "1" or "6" as strings. lists stays null until setLists runs, so check it before iterating.
 */
package com.ellaza.meldeza.launcher.bean;

import java.util.ArrayList;

/**
 * Answer of the violation query: status 0 = records follow, 1 and 6 = vehicle data wrong.
 */
public class PeccancySearchResult {
	private String status;
	private String message;
	private ArrayList<PeccancySearchBean> lists;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ArrayList<PeccancySearchBean> getLists() {
		return lists;
	}

	public void setLists(ArrayList<PeccancySearchBean> lists) {
		this.lists = lists;
	}
}
