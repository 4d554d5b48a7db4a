// Stand-in for the AppFlood ad SDK's server settings: no ad server here, so all are empty.
package com.appflood.c;

public class b {
	public static String i = "";
	public static String m = "";
	public static String p = "";
}
