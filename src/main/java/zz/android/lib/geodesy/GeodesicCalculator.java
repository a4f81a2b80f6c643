/*
 * Computes the point 1000 m from a start position along an initial bearing on a given ellipsoid,
 * using Vincenty's iterative direct solution. The latitude is moved to the auxiliary sphere, the
 * angular distance is refined in a loop until it settles, and the result is mapped back to a
 * latitude and a longitude offset. The returned LatLng normalises the final coordinates.
 */
package zz.android.lib.geodesy;

public final class GeodesicCalculator {
	private final double twoPi = 2.0d * Math.PI;
	
	public GeodesicCalculator() {
	}
	
	// point 1000 m away from the origin along the given bearing (in degrees)
	public static LatLng destination(Ellipsoid ellipsoid, LatLng origin, double direction) {
		double A = ellipsoid.getSemiMajorAxis();
		double B = ellipsoid.getSemiMinorAxis();
		double a2 = A * A;
		double b2 = B * B;
		double f = ellipsoid.getFlattening();
		
		// [1] calculate "reduced latitude"
		double tanU1 = Math.tan(origin.getLatitude() * 0.017453292519943295) * (1 - f);
		// Derives cos U1 and sin U1 from the tangent alone, without calling atan, so no angle is
		// formed.
		double cosU1 = 1 / Math.sqrt(1 + tanU1 * tanU1);
		double sinU1 = tanU1 * cosU1;
		
		// [2] calculate angular distance
		double alpha1 = 0.017453292519943295 * direction;		// initial bearing
		double cosAlpha1 = Math.cos(alpha1);
		double sinAlpha1 = Math.sin(alpha1);
		double sigma1 = Math.atan2(tanU1, cosAlpha1);	// angular distance from the equator
		
		// The sine of the azimuth at the equator crossing is the same anywhere along the geodesic,
		// so it is computed once.
		double sinAlpha = cosU1 * sinAlpha1;			// constant "alpha"
		double sinSquaredAlpha = sinAlpha * sinAlpha;
		double cosSquaredAlpha = 1 - sinSquaredAlpha;
		// u² grows with the ellipsoid's eccentricity, and A1 and A2 are the series coefficients
		// that correct arc length for it; on the sphere, u² is 0, A1 is 1 and A2 is 0.
		double uSquared = cosSquaredAlpha * (a2 - b2) / b2;		// u^2
		double A1 = 1 + uSquared / 16384 * (4096 + uSquared * (-768 + uSquared * (320 - 175 * uSquared)));		// helper variables
		double A2 = uSquared / 1024 * (256 + uSquared * (-128 + uSquared * (74 - 47 * uSquared)));
		// The first guess for sigma is the distance divided by b·A1, in radians; sigma_initial
		// keeps that value for every later update.
		double sigmaPrime = 1000.0 / (B * A1);	// fixed distance of 1000 m
		double sigma_initial = sigmaPrime;
		double sigma = sigmaPrime;  // angular distance
		
		double sigmaActual;
		do {
			double twoSigmaM = 2 * sigma1 + sigma;
			double cosTwoSigmaM = Math.cos(twoSigmaM);
			double sinSigma = Math.sin(sigma);
			
			// break into terms
			double A3 = A2 / 6 * cosTwoSigmaM;
			double A4 = (-3 + 4 * cosTwoSigmaM * cosTwoSigmaM) * ((-3 + 4 * sinSigma * sinSigma) * A3);
			double cosSigma = Math.cos(sigma);
			double A5 = cosSigma * (-1 + 2 * cosTwoSigmaM * cosTwoSigmaM);
			
			// calculate new sigma (so far)
			sigmaActual = sigma_initial + A2 * sinSigma * (cosTwoSigmaM + A2 / 4 * (A5 - A4));
			
			// The loop repeats until successive sigma values differ by under 1e-13 radians, then
			// keeps the latest value.
			if (Math.abs(sigmaActual - sigma) < 1e-13) {
				sigma = sigmaActual;
				break;
			}
			else
				sigma = sigmaActual;
		}
		while (true);
		
		// [3] calculate final points
		double twoSigmaM = 2 * sigma1 + sigma;
		double cosTwoSigmaM = Math.cos(twoSigmaM);
		double cosSigma = Math.cos(sigma);
		double sinSigma = Math.sin(sigma);
		
		// The destination latitude on the ellipsoid, using the converged sigma and the factor (1 −
		// f) to leave the auxiliary sphere.
		double lat2 = Math.atan2(sinU1 * cosSigma + cosU1 * sinSigma * cosAlpha1, (1 - f) * Math.sqrt(sinSquaredAlpha + Math.pow(sinU1 * sinSigma - cosU1 * cosSigma * cosAlpha1, 2.0d)));
		
		double lambda = Math.atan2(sinSigma * sinAlpha1, cosU1 * cosSigma - sinU1 * sinSigma * cosAlpha1);
		double C = f / 16 * cosSquaredAlpha * (4 + f * (4 - 3 * cosSquaredAlpha));
		
		// final bearing, not used
		Math.atan2(sinAlpha, (-sinU1 * sinSigma + cosU1 * cosSigma * cosAlpha1));
		
		// The longitude difference on the sphere, lambda, is corrected by the C term to give the
		// difference L on the ellipsoid.
		double L = lambda - (1 - C) * f * sinAlpha * (sigma + C * sinSigma * (cosTwoSigmaM + C * cosSigma * (-1 + 2 * cosTwoSigmaM * cosTwoSigmaM)));
		
		// Converts back to degrees and adds the origin longitude; the LatLng constructor wraps any
		// result that leaves the valid range.
		return new LatLng(lat2 / 0.017453292519943295, L / 0.017453292519943295 + origin.getLongitude());
	}
}
