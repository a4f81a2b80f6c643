package com.evnevo.travel.bulgaria.model;

/**
 * A point of interest as the service describes it.
 */
public final class Place {

	private int id;
	private String name;
	/** Distance from the search point in kilometres. */
	private double distance;
	private String address;
	private String postCode;
	private String city;
	private String country;
	private String teaserDesc;
	private double latitude;
	private double longitude;
	/** The details text. */
	private String details;
	/** The thumbnail as a base64 string, read back as the image. */
	private String base64Thumbnail;
	private int applicationId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	/**
	 * Same value as {@link #setDistance(double)}.
	 */
	public void setDistanceKm(double distanceKm) {
		this.distance = distanceKm;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setTeaserDesc(String teaserDesc) {
		this.teaserDesc = teaserDesc;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	/**
	 * The value given to {@link #setDetails(String)}.
	 */
	public String getDetails() {
		return details;
	}

	public void setBase64Thumbnail(String base64Thumbnail) {
		this.base64Thumbnail = base64Thumbnail;
	}

	/**
	 * The base64 thumbnail given to {@link #setBase64Thumbnail(String)}.
	 */
	public String getBase64Thumbnail() {
		return base64Thumbnail;
	}

	public void setApplicationId(int applicationId) {
		this.applicationId = applicationId;
	}
}
