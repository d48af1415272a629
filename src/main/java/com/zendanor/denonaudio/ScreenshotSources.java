/*
 * Two empty nested classes with no fields or behaviour.
 */
package com.zendanor.denonaudio;

/**
 * The two source classes DENONApplication hands to the screenshot tool.
 */
public class ScreenshotSources {

	public static class Primary {
	}

	public static class Secondary {
	}
}
