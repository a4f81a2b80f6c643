/*
 * Holds an immutable latitude/longitude pair in degrees, normalised in the constructor so that
 * equal positions compare equal. The class provides value equality, a hash consistent with it,
 * ordering by longitude then latitude, and a hemisphere-lettered text form.
 */
package zz.android.lib.geodesy;

import java.io.Serializable;

@SuppressWarnings("serial")
public final class LatLng implements Serializable, Comparable {
	private double latitude;
	private double longitude;

	/**
	 * Latitude is first wrapped into [−180, 180), then folded into [−90, 90], flipping longitude
	 * by 180 when folded; for example, latitude 100 becomes 80 with the longitude shifted by 180.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;

		// scale to -180 .. +180
		this.latitude += 180.0d;
		this.latitude %= 360.0d;
		if (this.latitude < 0.0d)
			this.latitude += 360.0d;
		this.latitude -= 180.0d;

		// now -90 .. +90
		if (this.latitude > 90.0d) {
			this.latitude = 180.0d - this.latitude;
			this.longitude += 180.0d;
		} else if (this.latitude < -90.0d) {
			this.latitude = -180.0d - this.latitude;
			this.longitude += 180.0d;
		}

		// wrap longitude to -180 .. +180
		this.longitude += 180.0d;
		this.longitude %= 360.0d;
		// Using <= maps −180 to +180, so longitude ends in (−180, 180]; for example, 190 becomes
		// −170.
		if (this.longitude <= 0.0d)
			this.longitude += 360.0d;
		this.longitude -= 180.0d;
	}

	public final double getLatitude() {
		return latitude;
	}

	public final double getLongitude() {
		return longitude;
	}

	@Override
	public final int hashCode() {
		// Built only from the two fields that equals compares, so equal points give equal hashes.
		return ((int)(longitude * latitude * 1000000 + 1021)) * 1000033;
	}

	@Override
	public final boolean equals(Object obj) {
		if (!(obj instanceof LatLng))
			return false;

		LatLng other = (LatLng)obj;
		// Exact double comparison: 0.0 and −0.0 are equal, while NaN never equals anything.
		return ((longitude == other.longitude) && (latitude == other.latitude));
	}

	@Override
	public final int compareTo(Object other) {
		// Any argument that is not a LatLng throws ClassCastException from this cast.
		LatLng o = (LatLng)other;
		if (longitude < o.longitude)
			return -1;
		if (longitude > o.longitude)
			return 1;
		if (latitude < o.latitude)
			return -1;
		return (latitude > o.latitude) ? 1 : 0;
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer();
		// Prints absolute values with hemisphere letters, each followed by ';': (−33.9, 18.4)
		// gives "33.9S;18.4E;", and zero is printed as N or E.
		sb	.append(Math.abs(latitude))
			.append((latitude >= 0.0d) ? 'N' : 'S')
			.append(';')
			.append(Math.abs(longitude))
			.append((longitude >= 0.0d) ? 'E' : 'W')
			.append(';');
		return sb.toString();
	}

}
