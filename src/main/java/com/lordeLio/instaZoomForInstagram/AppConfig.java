/*
 * Holds the app-wide DEBUG flag, fixed at compile time to true.
 */
package com.lordeLio.instaZoomForInstagram;

public class AppConfig {
	
	public static final boolean DEBUG = true;
}
