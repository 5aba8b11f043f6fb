/*
 * Holds one guidance update, filled field by field through setters with no checks between fields.
 * Distances, times, speeds and the camera distance are kept as strings exactly as received, so a
 * reader must parse them before comparing. Only icon and percentToCurrPoint are ints.
 */
package com.ellaza.meldeza.launcher.model;

/**
 * One guidance node sent by the navigation app (notifyGuideNodeInfo); icon is the turn icon index, limitSpeed the speed limit in km/h.
 */
public class NaviGuidInfo {
	private String name;
	private String nextName;
	private String distanceToCurrPoint;
	private String direction;
	/**
	 * Defaults to 0 when never set, so an unset icon reads the same as icon index 0.
	 */
	private int icon;
	private String remainDistance;
	private String remainTime;
	private String currSpeed;
	private String cameraDistance;
	/**
	 * An int that defaults to 0 until set; nothing here limits its range, so any bound a view
	 * needs must be applied by the caller.
	 */
	private int percentToCurrPoint;
	/**
	 * Kept as text like the other speeds, so a null value must be handled before parsing it to a
	 * number.
	 */
	private String limitSpeed;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNextName() {
		return nextName;
	}

	public void setNextName(String nextName) {
		this.nextName = nextName;
	}

	public String getDistanceToCurrPoint() {
		return distanceToCurrPoint;
	}

	public void setDistanceToCurrPoint(String distanceToCurrPoint) {
		this.distanceToCurrPoint = distanceToCurrPoint;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getRemainDistance() {
		return remainDistance;
	}

	public void setRemainDistance(String remainDistance) {
		this.remainDistance = remainDistance;
	}

	public String getRemainTime() {
		return remainTime;
	}

	public void setRemainTime(String remainTime) {
		this.remainTime = remainTime;
	}

	public String getCurrSpeed() {
		return currSpeed;
	}

	public void setCurrSpeed(String currSpeed) {
		this.currSpeed = currSpeed;
	}

	public String getCameraDistance() {
		return cameraDistance;
	}

	public void setCameraDistance(String cameraDistance) {
		this.cameraDistance = cameraDistance;
	}

	public int getPercentToCurrPoint() {
		return percentToCurrPoint;
	}

	public void setPercentToCurrPoint(int percentToCurrPoint) {
		this.percentToCurrPoint = percentToCurrPoint;
	}

	public String getLimitSpeed() {
		return limitSpeed;
	}

	public void setLimitSpeed(String limitSpeed) {
		this.limitSpeed = limitSpeed;
	}
}
