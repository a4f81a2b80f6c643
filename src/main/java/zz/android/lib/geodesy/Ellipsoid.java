/*
 * Holds the size and shape constants of a reference ellipsoid used by the geodesic code and offers
 * fixed named instances. Each named ellipsoid except SPHERE is built from its semi-major axis and
 * inverse flattening, with the minor axis derived from them. Instances are immutable because the
 * constructor is private and every field is final.
 */
package zz.android.lib.geodesy;

import java.io.Serializable;

@SuppressWarnings("serial")
public final class Ellipsoid implements Serializable {
	private final double semiMajorAxis;
	private final double semiMinorAxis;
	private final double flattening;
	private final double inverseFlattening;
	
	public static final Ellipsoid WGS84 = fromInverseFlattening(6378137, 298.257223563);
	public static final Ellipsoid GRS80 = fromInverseFlattening(6378137, 298.257222101);
	public static final Ellipsoid GRS67 = fromInverseFlattening(6378160,      298.25);
	public static final Ellipsoid ANS = fromInverseFlattening(6378160,      298.25);
	public static final Ellipsoid WGS72 = fromInverseFlattening(6378135,      298.26);
	public static final Ellipsoid CLARKE_1858 = fromInverseFlattening(6378293.645,  294.26);
	public static final Ellipsoid CLARKE_1880 = fromInverseFlattening(6378249.145,  293.465);
	/**
	 * A sphere has equal axes and zero flattening, so its inverse flattening is set to positive
	 * infinity instead of being computed.
	 */
	public static final Ellipsoid SPHERE     = new Ellipsoid(6371000, 6371000, 0, Double.POSITIVE_INFINITY);
	
	private Ellipsoid(double semiMajorAxis, double semiMinorAxis, double flattening, double inverseFlattening) {
		this.semiMajorAxis = semiMajorAxis;
		this.semiMinorAxis = semiMinorAxis;
		this.flattening = flattening;
		this.inverseFlattening = inverseFlattening;
	}

	/**
	 * Derives f = 1/invF and b = a(1 − f); for WGS84, f is about 0.0033528 and b about 6356752.3
	 * m.
	 */
	private static Ellipsoid fromInverseFlattening(double semiMajorAxis, double inverseFlattening) {
		double flattening = 1 / inverseFlattening;
		double semiMinorAxis = semiMajorAxis * (1 - flattening);
		
		return new Ellipsoid(semiMajorAxis, semiMinorAxis, flattening, inverseFlattening);
	}
	
	public final double getSemiMajorAxis() {
		return semiMajorAxis;
	}
	
	public final double getSemiMinorAxis() {
		return semiMinorAxis;
	}
	
	public final double getFlattening() {
		return flattening;
	}
	
}
