/*
 * Supplies the DRM code that goes into each registration block; the midlet argument is not read.
 */
package app.drm;

import javax.microedition.midlet.MIDlet;

/**
 * 返回固定的DRM码
 *
 */
public class DrmInfo {
	static public String getDrmCode(MIDlet midlet) {
		return new String("test");
	}
}
