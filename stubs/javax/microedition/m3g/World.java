package javax.microedition.m3g;

/*
 * Stand-in for the JSR-184 (M3G) renderer, which MicroEmulator does not have. It keeps only what
 * the game reads back and draws nothing.
 */
public class World extends Group {
	private Camera activeCamera;

	public Camera getActiveCamera() {
		return activeCamera;
	}

	/**
	 * Null is kept here; M3G throws NullPointerException.
	 */
	public void setActiveCamera(Camera camera) {
		activeCamera = camera;
	}
}
