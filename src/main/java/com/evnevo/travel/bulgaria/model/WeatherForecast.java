package com.evnevo.travel.bulgaria.model;

import android.graphics.Bitmap;

import java.util.Date;

/**
 * The forecast for one day. Missing numbers are Integer.MAX_VALUE or Double.MAX_VALUE and missing
 * text is null, as the task that fills it sets them.
 */
public final class WeatherForecast {

	private Date date;
	private int temperature;
	private double windSpeed;
	private String windDirectionDesc;
	private int windDirectionDegrees;
	private int pressure;
	private double precipitationMm;
	private int humidity;
	private String description;
	private int minTemperature;
	private int maxTemperature;
	private Bitmap icon;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * The temperature.
	 */
	public int getTemperature() {
		return temperature;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	/**
	 * The wind speed.
	 */
	public double getWindSpeed() {
		return windSpeed;
	}

	public void setWindSpeed(double windSpeed) {
		this.windSpeed = windSpeed;
	}

	/**
	 * The wind direction.
	 */
	public String getWindDirectionDesc() {
		return windDirectionDesc;
	}

	public void setWindDirectionDesc(String windDirectionDesc) {
		this.windDirectionDesc = windDirectionDesc;
	}

	public void setWindDirectionDegrees(int windDirectionDegrees) {
		this.windDirectionDegrees = windDirectionDegrees;
	}

	public void setPressure(int pressure) {
		this.pressure = pressure;
	}

	/**
	 * The precipitation in millimetres.
	 */
	public double getPrecipitationMm() {
		return precipitationMm;
	}

	public void setPrecipitationMm(double precipitationMm) {
		this.precipitationMm = precipitationMm;
	}

	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The lowest temperature.
	 */
	public int getMinTemperature() {
		return minTemperature;
	}

	public void setMinTemperature(int minTemperature) {
		this.minTemperature = minTemperature;
	}

	/**
	 * The highest temperature.
	 */
	public int getMaxTemperature() {
		return maxTemperature;
	}

	public void setMaxTemperature(int maxTemperature) {
		this.maxTemperature = maxTemperature;
	}

	/**
	 * The weather icon.
	 */
	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
}
