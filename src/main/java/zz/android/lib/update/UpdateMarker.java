/*
 * Marker interface with no methods or constants.
 */
package zz.android.lib.update;

public interface UpdateMarker
{
}
