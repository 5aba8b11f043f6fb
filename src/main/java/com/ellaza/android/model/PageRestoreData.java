/*
 * Holds state a page saves and gets back through getRestoreData and onRestoreData. The fields are
 * a flag, a position, a data type and a table of values keyed by integer.
 */
package com.ellaza.android.model;

import java.util.Hashtable;

public class PageRestoreData {
	
	private int flag;
	
	private int position;
	
	/**
	 * -1 marks that no data type was set.
	 */
	private int dataType = -1;
	
	public PageRestoreData() {
	}
	
	public PageRestoreData(int flag, int position) {
		this.flag = flag;
		this.position = position;
	}
	
	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getFlag() {
		return flag;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getPosition() {
		return position;
	}
	
	public void setDataType(int type) {
		dataType = type;
	}
	
	public int getDataType() {
		return dataType;
	}

	/**
	 * Hashtable rejects null keys and values, so addData with null data throws
	 * NullPointerException.
	 */
	private Hashtable<Integer, Object> datas = new Hashtable<Integer, Object>();

	public Hashtable<Integer, Object> getDatas() {
		return datas;
	}

	public void setDatas(Hashtable<Integer, Object> datas) {
		this.datas = datas;
	}
	
	public void addData(int key, Object data) {
		datas.put(key, data);
	}
	
	/**
	 * Returns null when the key is missing; because Hashtable holds no null values, a null result
	 * always means absent.
	 */
	public Object getData(int key) {
		if (datas.containsKey(key)) {
			return datas.get(key);
		} else {
			return null;
		}
	}
}
