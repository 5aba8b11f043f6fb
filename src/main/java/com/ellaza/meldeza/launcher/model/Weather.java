/*
 * Nested holder for one place's report: location name, current conditions, a list of daily
 * forecasts, living indices, the publish date and air quality. Each JSON object level has its own
 * static inner class, so the nesting of the classes mirrors the nesting of the data, and a reader
 * walks down through getters. Every leaf value is a String and every field stays null until set,
 * so each level must be null-checked.
 */
package com.ellaza.meldeza.launcher.model;

import java.util.List;

/**
 * The weather of one place (one element of the weather service's data array); field names are the JSON keys. weather and windDirection are codes (see Configs).
 */
public class Weather {
	private Location location;
	private CurrentWeather currentWeather;
	private List<Forecast> forecast;
	private Index index;
	private String publishDate;
	private WeatherAir weatherAir;

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public CurrentWeather getCurrentWeather() {
		return currentWeather;
	}

	public void setCurrentWeather(CurrentWeather currentWeather) {
		this.currentWeather = currentWeather;
	}

	/**
	 * Returns the stored list itself, not a copy; each element is one Forecast day.
	 */
	public List<Forecast> getForecast() {
		return forecast;
	}

	public void setForecast(List<Forecast> forecast) {
		this.forecast = forecast;
	}

	public Index getIndex() {
		return index;
	}

	public void setIndex(Index index) {
		this.index = index;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public WeatherAir getWeatherAir() {
		return weatherAir;
	}

	public void setWeatherAir(WeatherAir weatherAir) {
		this.weatherAir = weatherAir;
	}

	public static class Location {
		private String adminname;

		public String getAdminname() {
			return adminname;
		}

		public void setAdminname(String adminname) {
			this.adminname = adminname;
		}
	}

	public static class CurrentWeather {
		private String weather;
		private String temperature;
		private String windDirection;
		private String windPower;

		public String getWeather() {
			return weather;
		}

		public void setWeather(String weather) {
			this.weather = weather;
		}

		public String getTemperature() {
			return temperature;
		}

		public void setTemperature(String temperature) {
			this.temperature = temperature;
		}

		public String getWindDirection() {
			return windDirection;
		}

		public void setWindDirection(String windDirection) {
			this.windDirection = windDirection;
		}

		public String getWindPower() {
			return windPower;
		}

		public void setWindPower(String windPower) {
			this.windPower = windPower;
		}
	}

	/**
	 * Adds one level between the report and its list, so reaching an index takes
	 * getIndex().getIndices(), and either level may be null.
	 */
	public static class Index {
		private List<Indices> indices;

		public List<Indices> getIndices() {
			return indices;
		}

		public void setIndices(List<Indices> indices) {
			this.indices = indices;
		}
	}

	/**
	 * Carries only the pm25 value, as a string.
	 */
	public static class WeatherAir {
		private String pm25;

		public String getPm25() {
			return pm25;
		}

		public void setPm25(String pm25) {
			this.pm25 = pm25;
		}
	}
}
