/*
 * Plain stand-in for Google Play services' ConnectionResult (no registry serves that era's
 * library): the result code the app compares with.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
