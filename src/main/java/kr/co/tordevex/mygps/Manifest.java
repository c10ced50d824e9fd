/*
 * Defines the app-specific MAPS_RECEIVE permission name as a string constant.
 */
package kr.co.tordevex.mygps;

public final class Manifest
{
	public static final class permission 
	{
		public static final String MAPS_RECEIVE="kr.co.tordevex.mygps.permission.MAPS_RECEIVE";
	}

}
