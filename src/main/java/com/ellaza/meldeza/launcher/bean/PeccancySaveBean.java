/*
 * Serializable record of a plate, its violation count and a save date; strings default to empty
 * and the count to -1, so an unset bean differs from one holding 0.
 */
package com.ellaza.meldeza.launcher.bean;

import java.io.Serializable;

/**
 * 违章保存bean
 * 
 */
public class PeccancySaveBean implements Serializable {
	/**
	 * 车牌
	 */
	private String carID = "";
	/**
	 * 违章数量
	 */
	private int peccancyNum = -1;
	/**
	 * 保存日期
	 */
	private String saveDate = "";
	/**
	 * Changing this value makes copies serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public String getCarID() {
		return carID;
	}

	public void setCarID(String carID) {
		this.carID = carID;
	}

	public int getPeccancyNum() {
		return peccancyNum;
	}

	public void setPeccancyNum(int peccancyNum) {
		this.peccancyNum = peccancyNum;
	}

	public String getSaveDate() {
		return saveDate;
	}

	public void setSaveDate(String saveDate) {
		this.saveDate = saveDate;
	}

}
