/*
 * Plain holder for one day's values, all kept as strings exactly as received, so temperatures must
 * be parsed before any arithmetic or comparison.
 */
package com.ellaza.meldeza.launcher.model;

/**
 * One day of the weather forecast; dayWeather is a weather code.
 */
public class Forecast {
	private String dayWeather;
	/**
	 * Day and night temperatures are separate fields, and either stays null until its setter is
	 * called.
	 */
	private String dayTemperature;
	private String nightTemperature;

	public String getDayWeather() {
		return dayWeather;
	}

	public void setDayWeather(String dayWeather) {
		this.dayWeather = dayWeather;
	}

	public String getDayTemperature() {
		return dayTemperature;
	}

	public void setDayTemperature(String dayTemperature) {
		this.dayTemperature = dayTemperature;
	}

	public String getNightTemperature() {
		return nightTemperature;
	}

	public void setNightTemperature(String nightTemperature) {
		this.nightTemperature = nightTemperature;
	}
}
