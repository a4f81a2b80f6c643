/*
 * Two fixed integer constants, named as layout resource identifiers.
 */
package zz.android.lib;

public final class ResourceIds {
	public final static int locationLayoutId = 2130903072;
	public final static int updateInformationLayoutId = 2130903110;
}
