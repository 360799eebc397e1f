package javax.microedition.m3g;

/*
 * Stand-in for the JSR-184 (M3G) renderer, which MicroEmulator does not have. It keeps only what
 * the game reads back and draws nothing.
 */
public class CompositingMode extends Object3D {
	public static final int ALPHA = 64;
	public static final int ALPHA_ADD = 65;

	/**
	 * Ignored here; M3G throws IllegalArgumentException for an unknown mode.
	 */
	public void setBlending(int mode) {
	}
}
