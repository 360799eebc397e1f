package javax.microedition.m3g;

/*
 * Stand-in for the JSR-184 (M3G) renderer, which MicroEmulator does not have. It keeps only what
 * the game reads back and draws nothing.
 */
public class Image2D extends Object3D {
	public static final int RGBA = 100;

	/**
	 * Arguments ignored; M3G rejects a null image or unknown format.
	 */
	public Image2D(int format, Object image) {
	}
}
