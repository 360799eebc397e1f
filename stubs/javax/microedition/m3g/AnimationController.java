package javax.microedition.m3g;

/*
 * Stand-in for the JSR-184 (M3G) renderer, which MicroEmulator does not have. It keeps only what
 * the game reads back and draws nothing.
 */
public class AnimationController extends Object3D {
	/**
	 * Ignored here; M3G throws IllegalArgumentException when start exceeds end.
	 */
	public void setActiveInterval(int start, int end) {
	}

	public void setPosition(float sequenceTime, int worldTime) {
	}
}
