package javax.microedition.m3g;

/*
 * Stand-in for the JSR-184 (M3G) renderer, which MicroEmulator does not have. It keeps only what
 * the game reads back and draws nothing.
 */
public class AnimationTrack extends Object3D {
	/**
	 * M3G gives null until a controller is set; here one always exists.
	 */
	private AnimationController controller = new AnimationController();

	public AnimationController getController() {
		return controller;
	}
}
